/*
 * Wraps one private SharedPreferences file as typed properties for connection settings, cached
 * JSON payloads, feature toggles, subscription data and daily send data. Every getter reads the
 * store on each access and returns a fixed default when the key is absent. Every setter writes
 * through its own core-ktx edit block, which applies the change without a blocking commit.
 * Computed flags derive from the stored properties, and clear wipes the whole file so later reads
 * fall back to their defaults.
 */
package com.renvovel.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import java.util.UUID

class PrefsManager(context: Context) {

    /**
     * MODE_PRIVATE keeps the file readable only by this app, and every instance built from any
     * Context shares the same named file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "renvovel_prefs"
        // These key strings are public so other code can address the same entries. Renaming one
        // leaves any value already stored under the old string unreadable.
        const val KEY_SERVER_URL = "server_url"
        const val KEY_API_KEY = "api_key"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_USER_NAME = "user_name"
        const val KEY_CACHED_TEMPLATES = "cached_templates_json"
        const val KEY_BUSINESS_NAME = "business_name"
        const val KEY_QUEUED_EVENTS = "queued_events_json"
        const val KEY_SMS_ENABLED = "sms_enabled"
        const val KEY_WA_ENABLED = "wa_enabled"
        const val KEY_INCOMING = "incoming_enabled"
        const val KEY_OUTGOING = "outgoing_enabled"
        const val KEY_MISSED = "missed_enabled"
        const val KEY_FILTER_24H = "filter_24h_enabled"
        const val KEY_PLAN_NAME = "plan_name"
        const val KEY_SMS_REMAINING = "sms_remaining"
        const val KEY_SUB_STATUS = "sub_status"
        const val KEY_END_DATE = "end_date"
        const val KEY_SENT_TODAY = "sent_today"
        const val KEY_LAST_DATE = "last_date"
        const val KEY_FIRST_RUN = "first_run"
    }

    var serverUrl: String
        get() = prefs.getString(KEY_SERVER_URL, "https://server.example") ?: "https://server.example"
        set(v) = prefs.edit { putString(KEY_SERVER_URL, v.trimEnd('/')) }

    /**
     * The setter trims surrounding whitespace, so " abc\n" is stored as "abc". An empty result
     * counts as not configured in isConfigured.
     */
    var apiKey: String
        get() = prefs.getString(KEY_API_KEY, "") ?: ""
        set(v) = prefs.edit { putString(KEY_API_KEY, v.trim()) }

    // Generated once and persisted on first access
    var deviceId: String
        get() {
            // Reading this property can write: the first read, or the first read after clear,
            // stores a fresh random UUID.
            var id = prefs.getString(KEY_DEVICE_ID, "")
            if (id.isNullOrEmpty()) {
                id = UUID.randomUUID().toString()
                prefs.edit { putString(KEY_DEVICE_ID, id) }
            }
            // By this point id holds either the stored non-empty value or the UUID just generated.
            return id!!
        }
        set(v) = prefs.edit { putString(KEY_DEVICE_ID, v) }

    var userName: String
        get() = prefs.getString(KEY_USER_NAME, "") ?: ""
        set(v) = prefs.edit { putString(KEY_USER_NAME, v) }

    /**
     * Stored as raw JSON text. The "[]" default gives a parser an empty array when nothing is
     * cached.
     */
    var cachedTemplatesJson: String
        get() = prefs.getString(KEY_CACHED_TEMPLATES, "[]") ?: "[]"
        set(v) = prefs.edit { putString(KEY_CACHED_TEMPLATES, v) }

    var businessName: String
        get() = prefs.getString(KEY_BUSINESS_NAME, "Business") ?: "Business"
        set(v) = prefs.edit { putString(KEY_BUSINESS_NAME, v) }

    var queuedEventsJson: String
        get() = prefs.getString(KEY_QUEUED_EVENTS, "[]") ?: "[]"
        set(v) = prefs.edit { putString(KEY_QUEUED_EVENTS, v) }

    // Feature toggles
    var sendSmsEnabled: Boolean
        get() = prefs.getBoolean(KEY_SMS_ENABLED, true)
        set(v) = prefs.edit { putBoolean(KEY_SMS_ENABLED, v) }

    var sendWhatsAppEnabled: Boolean
        get() = prefs.getBoolean(KEY_WA_ENABLED, true)
        set(v) = prefs.edit { putBoolean(KEY_WA_ENABLED, v) }

    var incomingEnabled: Boolean
        get() = prefs.getBoolean(KEY_INCOMING, true)
        set(v) = prefs.edit { putBoolean(KEY_INCOMING, v) }

    var outgoingEnabled: Boolean
        get() = prefs.getBoolean(KEY_OUTGOING, true)
        set(v) = prefs.edit { putBoolean(KEY_OUTGOING, v) }

    var missedEnabled: Boolean
        get() = prefs.getBoolean(KEY_MISSED, true)
        set(v) = prefs.edit { putBoolean(KEY_MISSED, v) }

    /**
     * Unlike the other toggles, this one defaults to off.
     */
    var filter24hEnabled: Boolean
        get() = prefs.getBoolean(KEY_FILTER_24H, false)
        set(v) = prefs.edit { putBoolean(KEY_FILTER_24H, v) }

    // Subscription data
    var planName: String
        get() = prefs.getString(KEY_PLAN_NAME, "") ?: ""
        set(v) = prefs.edit { putString(KEY_PLAN_NAME, v) }

    /**
     * A missing key reads as -1, the unlimited sentinel. isUnlimited is therefore true until a
     * count is stored, and storing 0 makes it false.
     */
    var smsRemaining: Int
        get() = prefs.getInt(KEY_SMS_REMAINING, -1)
        set(v) = prefs.edit { putInt(KEY_SMS_REMAINING, v) }

    var subscriptionStatus: String
        get() = prefs.getString(KEY_SUB_STATUS, "unknown") ?: "unknown"
        set(v) = prefs.edit { putString(KEY_SUB_STATUS, v) }

    var subscriptionEndDate: String
        get() = prefs.getString(KEY_END_DATE, "") ?: ""
        set(v) = prefs.edit { putString(KEY_END_DATE, v) }

    // Send stats
    var totalSentToday: Int
        get() = prefs.getInt(KEY_SENT_TODAY, 0)
        set(v) = prefs.edit { putInt(KEY_SENT_TODAY, v) }

    /**
     * Stored independently of totalSentToday. This class never compares the two or resets the
     * count.
     */
    var lastSentDate: String
        get() = prefs.getString(KEY_LAST_DATE, "") ?: ""
        set(v) = prefs.edit { putString(KEY_LAST_DATE, v) }

    // Flow state
    var isFirstRun: Boolean
        get() = prefs.getBoolean(KEY_FIRST_RUN, true)
        set(v) = prefs.edit { putBoolean(KEY_FIRST_RUN, v) }

    // Convenience computed flags
    val isConfigured: Boolean
        get() = serverUrl.isNotEmpty() && apiKey.isNotEmpty()

    val isUnlimited: Boolean
        get() = smsRemaining == -1

    /**
     * Removes every key, including deviceId and isFirstRun, so the next reads regenerate the id
     * and report a first run again.
     */
    fun clear() = prefs.edit { clear() }
}
