/*
 * Drives CallProcessService directly through Robolectric's service controller. One test starts it
 * with a call, checks the server record, SMS, WhatsApp intent and log, and then expects the
 * service to stop itself. Another overlaps two calls, holding the older one on a socket that never
 * answers, to show the service stays up until the older call ends and that the failed call is
 * queued. The last starts it with no call and expects only the foreground notification.
 */
package com.renvovel.app

import android.content.Intent
import android.telephony.SmsManager
import com.renvovel.app.service.CallProcessService
import com.renvovel.app.util.LogStore
import com.renvovel.app.util.QueueStore
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallProcessServiceTest : AppTestSupport() {

    @Test
    fun startedWithACallItSendsTheServersMessageUnderItsForegroundNotification() {
        signUp()
        // The placeholders are filled with the EXTRA_NAME value, Ravi, and with the business name
        // given at sign-up, which produces the text checked below.
        api.createTemplate("Thanks", "incoming", "Thank you {{name}} for calling {{business_name}}")
        val intent = Intent(app, CallProcessService::class.java)
            .putExtra(CallProcessService.EXTRA_PHONE, "9000044444")
            .putExtra(CallProcessService.EXTRA_CALL_TYPE, "incoming")
            .putExtra(CallProcessService.EXTRA_NAME, "Ravi")
        val service = Robolectric.buildService(CallProcessService::class.java, intent).create().startCommand(0, 1).get()

        assertEquals("Monitoring calls...",
            shadowOf(service).lastForegroundNotification.extras.getString("android.text"))
        // The call is handled in the background, so the test waits for the log entry before
        // checking the results.
        waitFor("call log entry") { LogStore.getAll(app).isNotEmpty() }
        assertEquals("incoming" to "Ravi", stub.calls.single().let { it.callType to it.name })
        val sms = shadowOf(app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        assertEquals("9000044444" to "Thank you Ravi for calling Sharma Sweets", sms.destinationAddress to sms.text)
        // The WhatsApp message goes out by starting an activity whose data address holds the
        // number and the message text.
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://wa.me/9000044444?text=Thank"))
        assertEquals("sent", LogStore.getAll(app).single().smsStatus)
        // The service stops only after the call's work is done, so the stop is awaited as well.
        waitFor("the service to stop itself") { shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun overlappingCallsKeepTheServiceUntilTheOlderEndsAndAnUnreachableCallIsQueued() {
        signUp()
        api.createTemplate("Thanks", "incoming", "Thanks for calling")
        fun call(phone: String, type: String) = Intent(app, CallProcessService::class.java)
            .putExtra(CallProcessService.EXTRA_PHONE, phone).putExtra(CallProcessService.EXTRA_CALL_TYPE, type)
        // The older call's server answers only when the test lets it, and then not at all.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        prefs.serverUrl = "http://127.0.0.1:${silent.localPort}"
        val controller = Robolectric.buildService(CallProcessService::class.java).create()
        controller.withIntent(call("9000011111", "missed")).startCommand(0, 1)
        // accept() returns once the service connects, which shows the older call's request is
        // under way. Nothing is ever written to that connection, so the request hangs.
        val older = silent.accept()
        // The address changes only after the older request has connected, so only the newer call
        // goes to the stub.
        prefs.serverUrl = stub.url
        controller.withIntent(call("9000022222", "incoming")).startCommand(0, 2)
        // Each sent SMS lowers the account's remaining count by one. Reaching 49 shows the newer
        // call finished while the older one still hangs.
        waitFor("the newer call") { prefs.smsRemaining == 49 }
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)

        // Closing both sockets makes the older request fail as if the server were unreachable.
        // Only after that, with no call left, may the service stop.
        older.close()
        silent.close()
        waitFor("the older call") { shadowOf(controller.get()).isStoppedBySelf }
        // Only the failed older call is queued; the newer one reached the server.
        assertEquals(listOf("9000011111" to "missed"), QueueStore.getAll(app).map { it.phone to it.type })
    }

    @Test
    fun startedWithoutACallItOnlyMonitors() {
        signUp()
        val service = Robolectric.buildService(CallProcessService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        assertTrue(stub.calls.isEmpty())
        // Without a call there is nothing to finish, so the service keeps running.
        assertFalse(shadowOf(service).isStoppedBySelf)
    }
}
