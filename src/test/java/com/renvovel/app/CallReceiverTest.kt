/*
 * Plays phone-state and outgoing-call broadcasts at the app's call receiver and checks what
 * reaches the stub server, the SMS and WhatsApp sends, notifications, the call log and the offline
 * queue. The tests cover missed, incoming and outgoing calls, the local filters that stop a call
 * before the server, three server refusals, the offline fallback with cached data, and an app
 * without an API key. Background results are awaited with waitFor, while the local filters act
 * during the broadcast itself.
 */
package com.renvovel.app

import android.app.NotificationManager
import android.content.Intent
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import com.renvovel.app.util.BlacklistStore
import com.renvovel.app.util.ContactLogStore
import com.renvovel.app.util.LogStore
import com.renvovel.app.util.QueueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallReceiverTest : AppTestSupport() {

    /**
     * Each posted notification becomes "title: text", the form that the assertions match against.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { "${it.extras.getString("android.title")}: ${it.extras.getString("android.text")}" }

    private fun lastSms() = shadowOf(app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams

    /**
     * Waits for at least count entries, because each call that gets answered adds one entry.
     */
    private fun waitForLog(count: Int = 1) = waitFor("call log entry") { LogStore.getAll(app).size >= count }

    @Test
    fun finishedCallsReachTheServerAndAreAnsweredBySmsAndWhatsApp() {
        val account = signUp()
        api.createTemplate("Thanks", "default", "Hi {{name}}, thanks for calling {{business_name}}")

        // The number keeps its spaces and country code on its way to the server, as the first pair
        // in the assertion below shows.
        missedCall("+91 90000 11111")
        waitForLog()
        // Ringing, then offhook, then idle is an answered incoming call.
        state(TelephonyManager.EXTRA_STATE_RINGING, "9000022222")
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, "9000022222")
        state(TelephonyManager.EXTRA_STATE_IDLE, "9000022222")
        waitForLog(2)
        // Outgoing messages off: a dialled call seen only through the state broadcasts is not an incoming one.
        prefs.outgoingEnabled = false
        // Offhook without a ringing state before it is read as outgoing. With outgoing switched
        // off, this call never reaches the server, as the three-call list below confirms.
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, "9000055555")
        state(TelephonyManager.EXTRA_STATE_IDLE, "9000055555")
        prefs.outgoingEnabled = true
        // The dialled number arrives only in this broadcast; the state broadcasts that follow
        // carry no number.
        broadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "9000033333"))
        state(TelephonyManager.EXTRA_STATE_OFFHOOK)
        state(TelephonyManager.EXTRA_STATE_IDLE)
        waitForLog(3)

        assertEquals(listOf("missed" to "+91 90000 11111", "incoming" to "9000022222", "outgoing" to "9000033333"),
            stub.calls.map { it.callType to it.phone })
        assertEquals("9000033333", lastSms().destinationAddress)
        // The single default template serves all three call types. With no contact name, {{name}}
        // becomes "Customer".
        assertEquals("Hi Customer, thanks for calling Sharma Sweets", lastSms().text)
        val whatsApp = shadowOf(app).nextStartedActivity
        // The message text is percent-encoded in the address: each space becomes %20 and the comma
        // becomes %2C.
        assertEquals("https://wa.me/9000033333?text=Hi%20Customer%2C%20thanks%20for%20calling%20Sharma%20Sweets", whatsApp.dataString)
        assertTrue(notifications().contains("[outgoing] 9000033333: SMS ✓ · WhatsApp ✓"))
        val newest = LogStore.getAll(app).first()
        assertEquals(listOf("9000033333", "outgoing", "sent", "opened"),
            listOf(newest.phone, newest.callType, newest.smsStatus, newest.waStatus))
        // Three messages were sent. The server's count is exact at once, while the app's own copy
        // arrives later and has to be awaited.
        assertEquals(47, account.smsRemaining)
        waitFor("remaining SMS from the server") { prefs.smsRemaining == 47 }
        // Counts the three calls answered today; the switched-off call is not among them.
        assertEquals(3, prefs.totalSentToday)
    }

    @Test
    fun callsThatAreSwitchedOffBlockedOrRecentlyContactedNeverReachTheServer() {
        signUp()
        api.createTemplate("Thanks", "default", "Thanks for calling")

        prefs.missedEnabled = false
        // A switched-off call type produces neither a server call nor a log entry.
        missedCall("9000011111")
        prefs.missedEnabled = true

        // The number is stored with its country code and spaces, yet it still blocks the bare
        // ten-digit number dialled below.
        BlacklistStore.getInstance(app).add("+91 90000 22222")
        missedCall("9000022222")
        // No wait is needed here, because a blocked call is logged during the broadcast itself.
        assertEquals("blocked", LogStore.getAll(app).single().smsStatus)

        prefs.filter24hEnabled = true
        ContactLogStore.getInstance(app).recordSent("9000033333")
        // The number was just recorded as messaged, so the 24-hour filter skips it. Its log entry
        // is the newest, so it comes first.
        missedCall("9000033333")
        assertEquals("skipped (24h filter)", LogStore.getAll(app).first().smsStatus)

        assertTrue(stub.calls.isEmpty())
        assertNull(lastSms())
    }

    @Test
    fun serverRefusalsAreNotifiedAndNothingIsSent() {
        val account = signUp()
        missedCall("9000011111")
        // Each refusal is reported by a notification only after the server has been asked.
        waitFor("no template notice") { "No Template Found: Create a template for 'missed' calls." in notifications() }

        api.createTemplate("Thanks", "missed", "Thanks")
        // Changes to the stub's account take effect on the next call, with no new sign-up.
        account.smsRemaining = 0
        missedCall("9000011111")
        waitFor("limit notice") { "SMS Limit Reached: Upgrade your plan for more SMS." in notifications() }

        // Moving the end date 30 days back makes the subscription expired for the next call.
        account.endDate = account.endDate.minusDays(30)
        missedCall("9000011111")
        waitFor("expiry notice") { "Subscription Expired: Please renew your plan." in notifications() }

        // All three calls reached the server, yet none of them sent anything or wrote a log entry.
        assertEquals(3, stub.calls.size)
        assertNull(lastSms())
        assertTrue(LogStore.getAll(app).isEmpty())
    }

    @Test
    fun unreachableServerSendsTheCachedTemplateOfflineAndQueuesTheCall() {
        signUp()
        api.createTemplate("Missed", "missed", "Sorry we missed you, {{name}} - {{business_name}}")
        // These calls, made while the stub is still up, give the app the template, subscription
        // and branding it uses once the server is gone.
        api.getTemplates()
        api.checkSubscription()
        api.getBranding()
        stub.stop()

        missedCall("9000011111")
        waitForLog()

        // The offline text is the cached template, filled as usual, followed by a blank line and
        // the support lines that HelpActivity's constants also hold.
        assertEquals("Sorry we missed you, Customer - Sharma Sweets\n\nSAMPLE CO\nsample.example\n+910000000000",
            lastSms().text)
        assertEquals("sent (offline)", LogStore.getAll(app).single().smsStatus)
        // The call is queued even though its SMS went out offline.
        assertEquals(listOf("9000011111" to "missed"), QueueStore.getAll(app).map { it.phone to it.type })
        assertTrue("[missed] 9000011111: SMS Sent (Offline) ✓" in notifications())

        // No cached template for an incoming call: nothing is sent, but the call is still queued.
        state(TelephonyManager.EXTRA_STATE_RINGING, "9000022222")
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, "9000022222")
        state(TelephonyManager.EXTRA_STATE_IDLE, "9000022222")
        // The notice is awaited because the failed attempt to reach the server runs in the
        // background.
        waitFor("network notice") { "Network Error: Could not reach server. Automation paused." in notifications() }
        // The queue keeps the calls in the order they arrived.
        assertEquals(listOf("9000011111" to "missed", "9000022222" to "incoming"), QueueStore.getAll(app).map { it.phone to it.type })
    }

    @Test
    fun anAppThatIsNotConfiguredIgnoresCalls() {
        signUp()
        api.createTemplate("Thanks", "default", "Thanks")
        // Clearing the stored key leaves the app unconfigured, so the receiver does nothing: no
        // server call and no notification.
        prefs.apiKey = ""
        missedCall("9000011111")
        assertTrue(stub.calls.isEmpty())
        assertTrue(notifications().isEmpty())
    }
}
