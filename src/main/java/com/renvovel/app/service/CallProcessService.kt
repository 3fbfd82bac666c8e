/*
 * Runs as a foreground service that takes one start command per call, carrying the phone, call
 * type and an optional name, and handles each call in its own IO coroutine. processCall sends the
 * call to the server and branches on the returned status. On success it may send an SMS and open
 * WhatsApp, then notifies, logs and updates daily counters. On a network error it queues the call
 * and tries an offline SMS from a matching active template. A counter shared by onStartCommand and
 * each coroutine's completion, both on the main thread, decides when the service stops itself.
 */
package com.renvovel.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.renvovel.app.R
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import com.renvovel.app.util.LogStore
import com.renvovel.app.util.NotificationHelper
import com.renvovel.app.util.QueueStore
import com.renvovel.app.util.SmsHelper
import com.renvovel.app.util.SmsProcessor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CallProcessService : Service() {

    companion object {
        const val CHANNEL_SERVICE = "renvovel_service"
        const val NOTIF_ID_SERVICE       = 1001
        const val EXTRA_PHONE            = "extra_phone"
        const val EXTRA_CALL_TYPE        = "extra_call_type"
        const val EXTRA_NAME             = "extra_name"
        const val TAG = "CallProcessService"
    }

    /**
     * The IO dispatcher keeps network and storage work off the main thread, and SupervisorJob
     * stops one failing call from cancelling the others in this scope; onDestroy cancels it all.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Calls still being processed and the newest call's start id, touched on the main thread only. */
    private var running = 0
    private var newestCallStartId = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        // Channels are created first because the persistent notification posted here needs its
        // channel to exist.
        startForeground(NOTIF_ID_SERVICE, buildPersistentNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start without a phone or call type, including a null intent, returns before running is
        // raised, so it never takes part in the stop count.
        val phone    = intent?.getStringExtra(EXTRA_PHONE) ?: return START_NOT_STICKY
        val callType = intent.getStringExtra(EXTRA_CALL_TYPE) ?: return START_NOT_STICKY
        // A missing name becomes an empty string, which is passed on to the server and to the
        // offline template filler.
        val name     = intent.getStringExtra(EXTRA_NAME) ?: ""

        Log.d(TAG, "Processing: phone=$phone type=$callType name=$name")

        // Example: calls with start ids 4 and 5 raise running to 2. When the first finishes,
        // running drops to 1 and nothing stops. When the second finishes, it drops to 0 and
        // stopSelf(5) is called.
        running++
        newestCallStartId = startId
        scope.launch {
            processCall(phone, callType, name)
            // Back on the main thread, the service stops once no call is still being processed,
            // and stopSelf(newestCallStartId) still keeps it for a later start command.
            withContext(Dispatchers.Main) { if (--running == 0) stopSelf(newestCallStartId) }
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY
    }

    private suspend fun processCall(phone: String, callType: String, name: String) {
        // Fresh preference and API objects are built for each call, so they are not shared between
        // concurrent coroutines.
        val prefs = PrefsManager(this)
        val api   = ApiService(prefs)

        val result = api.saveCall(phone, callType, name)
        // The same short timestamp is used for both the online and the offline log entries.
        val now = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
            .format(Date())

        when (result.status) {
            "success" -> {
                var smsSent = false
                var waSent  = false

                if (prefs.sendSmsEnabled && !result.smsMessage.isNullOrEmpty()) {
                    val sendResult = SmsHelper.sendSms(this, phone, result.smsMessage)
                    // Only the exact string "success" counts as sent; any other result leaves
                    // smsSent false.
                    smsSent = (sendResult == "success")
                    Log.d(TAG, "SMS send result: $sendResult")
                }

                if (prefs.sendWhatsAppEnabled && !result.whatsappUrl.isNullOrEmpty()) {
                    SmsHelper.openWhatsApp(this, result.whatsappUrl)
                    // WhatsApp counts as sent once the URL is handed to openWhatsApp, with no
                    // result checked.
                    waSent = true
                    Log.d(TAG, "WhatsApp URL opened: ${result.whatsappUrl}")
                }

                // Notification
                val statusParts = mutableListOf<String>()
                if (smsSent) statusParts.add("SMS ✓")
                if (waSent)  statusParts.add("WhatsApp ✓")
                // Example: with both sent, the body reads "SMS ✓ · WhatsApp ✓"; with neither, the
                // statusLine is empty and "Message queued" is shown.
                val statusLine = statusParts.joinToString(" · ")
                NotificationHelper.show(this, "[$callType] $phone",
                    if (statusLine.isEmpty()) "Message queued" else statusLine)

                // ── Write to LogStore ──────────────────────────────────
                LogStore.add(this, LogStore.Entry(
                    phone      = phone,
                    callType   = callType,
                    smsStatus  = if (smsSent) "sent" else "skipped",
                    waStatus   = if (waSent)  "opened" else "skipped",
                    timestamp  = now,
                    message    = result.smsMessage ?: ""
                ))

                // Update today's count
                val today  = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                // When the stored date is not today, the counter restarts at 0 before the
                // increment, so the first success of a new day gives 1. Every success counts, even
                // when nothing was sent.
                if (prefs.lastSentDate != today) {
                    prefs.totalSentToday = 0
                    prefs.lastSentDate   = today
                }
                prefs.totalSentToday++

                // Cache the remaining SMS count when the server reports it
                if (result.smsRemaining >= 0) {
                    // A negative value means the server gave no count, so the cached value is
                    // kept.
                    prefs.smsRemaining = result.smsRemaining
                }
            }

            "no_template" -> {
                NotificationHelper.show(this, "No Template Found",
                    "Create a template for '$callType' calls.")
            }

            "limit_exceeded" -> {
                NotificationHelper.show(this, "SMS Limit Reached",
                    "Upgrade your plan for more SMS.")
            }

            "expired" -> {
                NotificationHelper.show(this, "Subscription Expired",
                    "Please renew your plan.")
            }

            "network_error" -> {
                Log.d(TAG, "Network failed. Attempting offline automation...")
                // Try to process locally
                val templates = api.getTemplates()
                // Find matching template (must be active and match trigger)
                val template = templates.find { it.triggerEvent == callType && it.status == 1 }
                
                // The offline path sends SMS only, never WhatsApp. If the SMS fails, nothing is
                // shown or logged. The call is queued either way for later sync.
                QueueStore.add(this, phone, callType, name)
                if (template != null && prefs.sendSmsEnabled) {
                    // Fill in the template locally
                    val finalMessage = SmsProcessor.process(this, template.content, phone, name)
                    
                    val smsResult = SmsHelper.sendSms(this, phone, finalMessage)
                    
                    if (smsResult == "success") {
                        Log.d(TAG, "Offline SMS Sent Successfully")
                        NotificationHelper.show(this, "[$callType] $phone", "SMS Sent (Offline) ✓")
                        
                        // Log this offline action
                         LogStore.add(this, LogStore.Entry(
                            phone      = phone,
                            callType   = callType,
                            smsStatus  = "sent (offline)",
                            waStatus   = "skipped (offline)",
                            timestamp  = now,
                            message    = finalMessage
                        ))
                    }
                } else {
                    NotificationHelper.show(this, "Network Error", "Could not reach server. Automation paused.")
                }
            }

            else -> {
                // Any unlisted status is shown as the notification body exactly as the server
                // returned it.
                NotificationHelper.show(this, "Error ($callType)", result.status)
            }
        }
    }

    override fun onDestroy() {
        // Cancelling drops calls still in flight, so their withContext step never runs.
        scope.cancel()
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        val nm = getSystemService(NotificationManager::class.java)
        // Each channel is created only when it is absent, so a channel that already exists is left
        // as it is.
        if (nm.getNotificationChannel(CHANNEL_SERVICE) == null) {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_SERVICE, "Call Monitor", NotificationManager.IMPORTANCE_LOW)
                    .apply { description = "Persistent service to detect calls" }
            )
        }
        // The events channel is what NotificationHelper.show posts to, so it must exist before any
        // call is processed.
        if (nm.getNotificationChannel(NotificationHelper.CHANNEL_EVENTS) == null) {
            nm.createNotificationChannel(
                NotificationChannel(NotificationHelper.CHANNEL_EVENTS, "SMS Events", NotificationManager.IMPORTANCE_DEFAULT)
                    .apply { description = "Notifications for sent SMS and WhatsApp" }
            )
        }
    }

    private fun buildPersistentNotification(): Notification {
        // Low priority and ongoing, so the notification stays quiet and cannot be swiped away
        // while the service runs in the foreground.
        return NotificationCompat.Builder(this, CHANNEL_SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("RenvoVel Active")
            .setContentText("Monitoring calls...")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }
}
