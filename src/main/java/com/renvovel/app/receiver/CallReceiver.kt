/*
 * Listens for outgoing-call and phone-state broadcasts and turns each finished call into a missed,
 * outgoing or incoming event, which it reports to the server before sending follow-up messages.
 * Call progress lives in three atomic fields of the companion object, so what one broadcast writes
 * is read by the next receiver instance in the same process. onReceive moves these fields through
 * RINGING, OFFHOOK and IDLE. At IDLE it picks the call type, checks that type's preference, looks
 * up the contact name, calls triggerProcessing and then reset. triggerProcessing applies the
 * blocklist and 24-hour filter inline, then uses goAsync and an IO coroutine for the API call, SMS
 * or WhatsApp, notification and log entry.
 */
package com.renvovel.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import com.renvovel.app.util.BlacklistStore
import com.renvovel.app.util.ContactHelper
import com.renvovel.app.util.ContactLogStore
import com.renvovel.app.util.LogStore
import com.renvovel.app.util.NotificationHelper
import com.renvovel.app.util.QueueStore
import com.renvovel.app.util.SmsHelper
import com.renvovel.app.util.SmsProcessor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CallReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "CallReceiver"
        
        // Call types
        private const val TYPE_INCOMING = 0
        private const val TYPE_OUTGOING = 1
        
        // Tracking for call states
        // Using companion object to persist across receiver instances
        private val lastState = AtomicInteger(TelephonyManager.CALL_STATE_IDLE)
        /**
         * Holds an empty string, never null, while no number is known. The IDLE branch uses that
         * emptiness to decide whether to fall back to the number in the broadcast.
         */
        private val lastNumber = AtomicReference("")
        private val lastType = AtomicInteger(TYPE_INCOMING)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Check if app is configured
        val prefs = PrefsManager(context)
        // Every broadcast is dropped until setup is done, including the ones that would update the
        // trackers. A call that starts before configuration is therefore never reported.
        if (!prefs.isConfigured) {
            Log.d(TAG, "App not configured, skipping.")
            return
        }

        when (intent.action) {
            Intent.ACTION_NEW_OUTGOING_CALL -> {
                // With outgoing tracking off, nothing is recorded here. The OFFHOOK branch then
                // still marks a call that starts from IDLE as outgoing, and the IDLE branch drops
                // it through the outgoingEnabled check.
                if (prefs.outgoingEnabled) {
                    val number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
                    if (number != null) {
                        lastState.set(TelephonyManager.CALL_STATE_OFFHOOK)
                        lastNumber.set(number)
                        lastType.set(TYPE_OUTGOING)
                        Log.d(TAG, "Outgoing call started: $number")
                    }
                }
            }
            
            TelephonyManager.ACTION_PHONE_STATE_CHANGED -> {
                val stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                // Falls back to the tracked number because the number extra may be absent. So
                // numberFromState is the tracked number whenever the intent has none.
                val numberFromState = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) ?: lastNumber.get()
                
                Log.d(TAG, "Phone state: $stateStr | number: $numberFromState | lastState: ${lastState.get()}")

                when (stateStr) {
                    TelephonyManager.EXTRA_STATE_RINGING -> {
                        // Call is arriving
                        lastState.set(TelephonyManager.CALL_STATE_RINGING)
                        lastNumber.set(numberFromState ?: "")
                        lastType.set(TYPE_INCOMING)
                    }

                    // OFFHOOK after an outgoing-call broadcast finds lastState already OFFHOOK.
                    // Neither branch runs, so TYPE_OUTGOING is kept.
                    TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                        // Call connected (either answered or outgoing connected)
                        // If lastState was RINGING, it means we answered it; from IDLE it is an
                        // outgoing call that no outgoing-call broadcast has tracked
                        if (lastState.get() == TelephonyManager.CALL_STATE_RINGING) {
                            lastType.set(TYPE_INCOMING)
                        } else if (lastState.get() == TelephonyManager.CALL_STATE_IDLE) {
                            lastType.set(TYPE_OUTGOING)
                        }
                        lastState.set(TelephonyManager.CALL_STATE_OFFHOOK)
                    }

                    TelephonyManager.EXTRA_STATE_IDLE -> {
                        // Call ended (or missed call)
                        if (lastState.get() == TelephonyManager.CALL_STATE_IDLE) {
                            // An IDLE with no tracked call, or one arriving after reset, leaves
                            // the trackers untouched and reports nothing.
                            return // Already handled or no call
                        }

                        // Prefers the number tracked earlier and only falls back to the IDLE
                        // broadcast's own number.
                        val finalNumber = lastNumber.get().ifEmpty { numberFromState ?: "" }
                        if (finalNumber.isEmpty()) {
                            // Only the state is cleared here; lastType keeps its value until the
                            // next RINGING, OFFHOOK-from-IDLE or outgoing-call broadcast
                            // overwrites it.
                            lastState.set(TelephonyManager.CALL_STATE_IDLE)
                            return
                        }

                        // Branch order matters. A ringing call that never went OFFHOOK is missed.
                        // Anything else typed outgoing is outgoing. Whatever remains is an
                        // answered incoming call (lastState OFFHOOK, type incoming). For example,
                        // RINGING then OFFHOOK then IDLE reaches the else branch.
                        val callType = when {
                            // Rang but never offhook, and now idle -> MISSED
                            lastState.get() == TelephonyManager.CALL_STATE_RINGING && lastType.get() == TYPE_INCOMING -> {
                                // A disabled type still goes through reset, so the next IDLE is
                                // ignored and the old number does not leak into the next call.
                                if (!prefs.missedEnabled) { reset(); return }
                                "missed"
                            }
                            // Was an outgoing call that ended
                            lastType.get() == TYPE_OUTGOING -> {
                                if (!prefs.outgoingEnabled) { reset(); return }
                                "outgoing"
                            }
                            // Was an incoming call that we answered and then ended
                            else -> {
                                if (!prefs.incomingEnabled) { reset(); return }
                                "incoming"
                            }
                        }

                        Log.d(TAG, "Call ended → type=$callType, phone=$finalNumber")

                        // Look up caller name from contacts
                        val callerName = ContactHelper.lookupName(context, finalNumber)

                        // Trigger processing (API + SMS + WhatsApp)
                        triggerProcessing(context, finalNumber, callType, callerName)
                        reset()
                    }
                }
            }
        }
    }

    /**
     * Runs the blocklist and the 24-hour check on the calling thread and returns early for either.
     * Only after both pass does it go async, so a skipped call never reaches the API.
     */
    private fun triggerProcessing(context: Context, phone: String, callType: String, name: String) {
        Log.d(TAG, "triggerProcessing: phone=$phone, type=$callType")
        val prefs = PrefsManager(context)
        // Checked before the 24-hour filter, so a blocked number is logged as "blocked" even when
        // it was also contacted recently.
        if (BlacklistStore.getInstance(context).isBlocked(phone)) {
            Log.d(TAG, "Blacklist: Skipping $phone (Number is blocked)")
            val now = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
                .format(Date())
            LogStore.add(context, LogStore.Entry(
                phone = phone, callType = callType,
                smsStatus = "blocked", waStatus = "blocked",
                timestamp = now,
                message = "Number is in the block list"
            ))
            return
        }

        // 24h Common Filter check
        if (prefs.filter24hEnabled) {
            // Consulted only while the filter is on. recordSent below is also called only while it
            // is on, so the filter counts only sends made with it enabled.
            if (!ContactLogStore.getInstance(context).canSendWithin24h(phone)) {
                Log.d(TAG, "24h Filter: Skipping $phone (already contacted within 24h)")
                val now = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date())
                LogStore.add(context, LogStore.Entry(
                    phone = phone, callType = callType,
                    smsStatus = "skipped (24h filter)", waStatus = "skipped",
                    timestamp = now,
                    message = "Blocked by 24 Hour Common Filter"
                ))
                return
            }
        }
        
        // Lets the broadcast outlive onReceive while the coroutine runs. The finally block calls
        // finish on every path, including exceptions.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiService(prefs)
                val response = api.saveCall(phone, callType, name)
                val nowStr = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date())
                
                Log.d(TAG, "API saveCall response: ${response.status}, smsMsg: ${response.smsMessage}")
                
                when (response.status) {
                    "success" -> {
                        var smsSent = false
                        var waSent = false

                        // SMS needs both the user setting and a non-empty server message. smsSent
                        // becomes true only when SmsHelper returns exactly "success".
                        if (prefs.sendSmsEnabled && !response.smsMessage.isNullOrEmpty()) {
                            val smsStatus = SmsHelper.sendSms(context, phone, response.smsMessage)
                            smsSent = (smsStatus == "success")
                            Log.d(TAG, "Automatic SMS Send Result: $smsStatus")
                            if (smsSent && prefs.filter24hEnabled) {
                                ContactLogStore.getInstance(context).recordSent(phone)
                            }
                        }
                        if (prefs.sendWhatsAppEnabled && !response.whatsappUrl.isNullOrEmpty()) {
                            SmsHelper.openWhatsApp(context, response.whatsappUrl)
                            // Counted as sent as soon as the URL is handed to openWhatsApp. When
                            // both channels fire, recordSent is called twice for the same number.
                            waSent = true
                            Log.d(TAG, "WhatsApp URL opened: ${response.whatsappUrl}")
                            if (prefs.filter24hEnabled) {
                                ContactLogStore.getInstance(context).recordSent(phone)
                            }
                        }
                        
                        // Send notification
                        val parts = mutableListOf<String>()
                        if (smsSent) parts.add("SMS ✓")
                        if (waSent) parts.add("WhatsApp ✓")
                        // The body is "Message queued" when neither channel was marked sent, for
                        // example with both settings off.
                        NotificationHelper.show(
                            context,
                            "[$callType] $phone",
                            if (parts.isEmpty()) "Message queued" else parts.joinToString(" · ")
                        )

                        // Log the result
                        LogStore.add(
                            context, LogStore.Entry(
                                phone      = phone,
                                callType   = callType,
                                smsStatus  = if (smsSent) "sent" else "skipped",
                                waStatus   = if (waSent)  "opened" else "skipped",
                                timestamp  = nowStr,
                                message    = response.smsMessage ?: ""
                            )
                        )

                        // Update local daily total
                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val today = sdf.format(Date())
                        // Rolls the counter over when the stored date differs from today, then
                        // adds one. So the first success of a new day leaves totalSentToday at 1.
                        // The counter goes up once per "success" response, even if no message went
                        // out.
                        if (prefs.lastSentDate != today) {
                            prefs.totalSentToday = 0
                            prefs.lastSentDate = today
                        }
                        prefs.totalSentToday += 1
                        // Sync exact remaining limit from server
                        if (response.smsRemaining >= 0) {
                            prefs.smsRemaining = response.smsRemaining
                        }
                    }
                    "no_template" -> {
                        NotificationHelper.show(
                            context, "No Template Found",
                            "Create a template for '$callType' calls."
                        )
                    }
                    "limit_exceeded" -> {
                        NotificationHelper.show(
                            context, "SMS Limit Reached",
                            "Upgrade your plan for more SMS."
                        )
                    }
                    "expired" -> {
                        NotificationHelper.show(
                            context, "Subscription Expired",
                            "Please renew your plan."
                        )
                    }
                    "network_error" -> {
                        // Offline fallback: try to send SMS locally using cached template
                        Log.d(TAG, "Network failed. Attempting offline automation...")
                        val cachedTemplates = api.getTemplates()
                        // Takes the first template whose triggerEvent equals the call-type string
                        // ("missed", "outgoing" or "incoming") and whose status is 1.
                        val template = cachedTemplates.find { it.triggerEvent == callType && it.status == 1 }
                        
                        // A missing template or SMS disabled leads to the "Network Error" notice.
                        // A failed offline send gives no notification or log entry. The call is
                        // queued either way, so the server can be told about it later.
                        QueueStore.add(context, phone, callType, name)
                        if (template != null && prefs.sendSmsEnabled) {
                            // The message is whatever SmsProcessor.process builds from the
                            // template content, the phone number and the contact name.
                            val processedMsg = SmsProcessor.process(context, template.content, phone, name)
                            val smsStatus = SmsHelper.sendSms(context, phone, processedMsg)
                            // Only a successful offline send is logged.
                            if (smsStatus == "success") {
                                Log.d(TAG, "Offline SMS Sent Successfully")
                                NotificationHelper.show(context, "[$callType] $phone", "SMS Sent (Offline) ✓")
                                LogStore.add(context, LogStore.Entry(
                                    phone = phone, callType = callType,
                                    smsStatus = "sent (offline)", waStatus = "skipped (offline)",
                                    timestamp = nowStr, message = processedMsg
                                 ))
                            }
                        } else {
                            NotificationHelper.show(
                                context, "Network Error",
                                "Could not reach server. Automation paused."
                            )
                        }
                    }
                    else -> {
                        // Any other status string is shown unchanged as the notification body,
                        // with the call type in the title.
                        NotificationHelper.show(
                            context, "Error ($callType)", response.status
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from the API, SMS or logging steps is only written to logcat. No
                // notification or LogStore entry is made for it.
                Log.e(TAG, "triggerProcessing Error: ${e.message}")
            } finally {
                pendingResult.finish()
            }
        }
    }

    /**
     * Restores the same baseline as the companion initial values. onReceive calls it after every
     * handled or preference-skipped call end.
     */
    private fun reset() {
        lastState.set(TelephonyManager.CALL_STATE_IDLE)
        lastNumber.set("")
        lastType.set(TYPE_INCOMING)
    }
}
