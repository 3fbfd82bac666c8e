/*
 * Sends text messages through the platform SmsManager and opens WhatsApp URLs. sendSms rejects
 * blank input, cuts the number down with normalizePhone, gets a manager from getSmsManager and
 * sends one or several parts. It reports the outcome as a string instead of throwing. openWhatsApp
 * tries WhatsApp, then WhatsApp Business, then any handler, launching from the application context
 * and only logging failures.
 */
package com.renvovel.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.SmsManager
import android.util.Log

object SmsHelper {

    private const val TAG = "SmsHelper"

    /**
     * Split-safe SMS dispatch using SmsManager.
     * Uses sendMultipartTextMessage when the message divides into more than one part.
     * Returns "success" or an error description.
     */
    fun sendSms(context: Context, phone: String, message: String): String {
        if (phone.isBlank() || message.isBlank()) {
            Log.e(TAG, "sendSms: phone or message is blank")
            return "Phone or message is blank"
        }
        val cleanPhone = normalizePhone(phone)
        Log.d(TAG, "sendSms → phone: $cleanPhone | msgLen: ${message.length}")

        return try {
            val smsManager = getSmsManager(context)
                ?: return "SmsManager is null (No SIM or Permission denied)".also {
                    Log.e(TAG, "sendSms: SmsManager is null")
                }
            val parts = smsManager.divideMessage(message)
            // divideMessage splits the text by the SMS per-part size limit. A single part goes
            // through sendTextMessage, and more than one goes through sendMultipartTextMessage. No
            // sent or delivery callbacks are registered, because both intent arguments are null.
            if (parts.size == 1) {
                smsManager.sendTextMessage(cleanPhone, null, message, null, null)
            } else {
                smsManager.sendMultipartTextMessage(cleanPhone, null, parts, null, null)
            }
            Log.d(TAG, "SMS dispatched to $cleanPhone (${parts.size} part(s)) ✓")
            "success"
        } catch (e: Exception) {
            // Any exception from sending becomes the returned string, for example a missing
            // SEND_SMS permission gives "SecurityException: ...".
            val failure = "${e.javaClass.simpleName}: ${e.message}"
            Log.e(TAG, "SMS send FAILED for $cleanPhone: $failure")
            failure
        }
    }

    /**
     * Safely retrieve SmsManager; handles differences in Android versions.
     */
    private fun getSmsManager(context: Context) =
        try {
            // On API 31 and above the manager comes from getSystemService; older versions use the
            // deprecated getDefault.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(SmsManager::class.java)
            } else {
                @Suppress("DEPRECATION")
                SmsManager.getDefault()
            }
        } catch (e: Exception) {
            Log.e(TAG, "getSmsManager failed: ${e.message}")
            null
        }

    /** Strip all non-digit chars, then take the last 10 digits. */
    private fun normalizePhone(p: String): String {
        val d = p.replace(Regex("[^0-9]"), "")
        // Example: "+1 (555) 012-3456" gives the digits "15550123456", and its last ten are
        // "5550123456". Shorter digit strings such as "1234" are kept whole, and input with no
        // digits becomes an empty string.
        return if (d.length >= 10) d.substring(d.length - 10) else d
    }

    // ── WhatsApp helpers ────────────────────────────────────────────────────
    /**
     * Delivers a WhatsApp URL intent, preferring WhatsApp, then WhatsApp Business,
     * then any app that handles the URL.
     * On Android 10+ (SDK 29) a warning is logged when the app lacks the
     * "Display over other apps" permission.
     */
    fun openWhatsApp(context: Context, url: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The check only logs a warning, and the launch below still runs without the
                // permission.
                if (!Settings.canDrawOverlays(context)) {
                    Log.w(TAG, "WhatsApp Auto-Open blocked: 'Display over other apps' permission not granted.")
                }
            }

            val uri = Uri.parse(url)
            // Because activities are started from the application context rather than from an
            // activity, each intent carries FLAG_ACTIVITY_NEW_TASK.
            val appContext = context.applicationContext

            val waIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                `package` = "com.whatsapp"
            }

            val w4bIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                `package` = "com.whatsapp.w4b"
            }

            when {
                // resolveActivity returns null when no installed activity matches the
                // package-restricted intent, so the next branch is tried.
                waIntent.resolveActivity(appContext.packageManager) != null -> {
                    appContext.startActivity(waIntent)
                }
                w4bIntent.resolveActivity(appContext.packageManager) != null -> {
                    appContext.startActivity(w4bIntent)
                }
                else -> {
                    // Fallback: Let OS decide
                    val genericIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    appContext.startActivity(genericIntent)
                }
            }
            Log.d(TAG, "WhatsApp intent dispatched: $url")
        } catch (e: Exception) {
            // Errors are logged and swallowed, including the case where no app handles the URL, so
            // the caller gets no result.
            Log.e(TAG, "Failed to open WhatsApp URL: ${e.message}")
        }
    }
}
