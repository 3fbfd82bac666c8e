/*
 * Turns a message template into final text. It substitutes placeholders with the customer name,
 * business name, phone, and the current date and time in the device locale. It then appends a
 * fixed watermark for trial or free plans.
 */
package com.renvovel.app.util

import android.content.Context
import com.renvovel.app.data.PrefsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SmsProcessor {

    /**
     * Replaces message template placeholders with live values and
     * appends the trial watermark when needed.
     */
    fun process(context: Context, template: String, phone: String, customerName: String? = null): String {
        val prefs = PrefsManager(context)
        val now = Date()
        val dateStr = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(now)
        val timeStr = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(now)

        val data = mapOf(
            "{{name}}"          to (customerName?.ifEmpty { null } ?: "Customer"),
            "{{business_name}}" to prefs.businessName,
            "{{phone}}"         to phone,
            "{{date}}"          to dateStr,
            "{{time}}"          to timeStr
        )

        var result = template
        // Keys are replaced in map order, so a value that contains a later key is expanded too: a
        // name of "{{phone}}" ends up as the phone number.
        data.forEach { (key, value) ->
            result = result.replace(key, value)
        }

        // ── APPEND TRIAL WATERMARK IF NEEDED ──────────────────────────────
        // Trial and free plans get the branding watermark appended.
        val status = prefs.subscriptionStatus.lowercase()
        val planName = prefs.planName.lowercase()
        // The match is a lowercase substring test, so a plan named "Free Starter" counts as a
        // trial.
        val isTrial = status.contains("trial") || planName.contains("trial") || planName.contains("free")

        if (isTrial) {
            val watermark = "\n\nSAMPLE CO\nsample.example\n+910000000000"
            // trim strips leading and trailing whitespace, so the watermark follows exactly one
            // blank line.
            result = result.trim() + watermark
        }

        return result
    }
}
