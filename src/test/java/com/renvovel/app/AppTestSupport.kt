/*
 * Base class for the Robolectric tests. Before each test it clears the store singletons, starts
 * BusinessServerStub, marks the device as able to send SMS, and points a fresh PrefsManager and
 * ApiService at the stub with onboarding already done. Helpers then sign a user up and play
 * phone-state broadcasts through the main looper, while waitFor polls until background work shows
 * its result. The stub is stopped after each test.
 */
package com.renvovel.app

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import com.renvovel.app.util.BlacklistStore
import com.renvovel.app.util.ContactLogStore
import com.renvovel.stubs.BusinessServerStub
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Starts the server stand-in of stubs/ and leaves the app configured as a user who signed up. */
abstract class AppTestSupport {

    lateinit var stub: BusinessServerStub
    lateinit var app: Application
    lateinit var prefs: PrefsManager
    lateinit var api: ApiService

    @Before
    fun startStub() {
        // The stores are process-wide singletons; each Robolectric test has a new Application.
        listOf(BlacklistStore::class.java, ContactLogStore::class.java).forEach {
            // This relies on each store class having a static field named instance. If that field
            // is renamed, getDeclaredField throws here and every test fails.
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        stub = BusinessServerStub().start()
        app = RuntimeEnvironment.getApplication()
        // A phone: SmsManager refuses to send on a device without SMS.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        prefs = PrefsManager(app)
        prefs.serverUrl = stub.url
        prefs.isFirstRun = false
        api = ApiService(prefs)
    }

    @After
    fun stopStub() = stub.stop()

    /**
     * Registers through the app's own ApiService and saves the key as a successful sign-up would.
     * It returns the stub's record for that key so tests can change the remaining SMS or the end
     * date, and the !! fails the test if the stub holds no such record.
     */
    fun signUp(): BusinessServerStub.Account {
        val result = api.register("Sharma Sweets", "shop@example.com", "+91 98765 43210", "secret1")
        assertTrue(result.message, result.success)
        prefs.apiKey = result.apiKey
        return stub.account(result.apiKey)!!
    }

    /**
     * The incoming-number extra is added only when a number is given, as with the bare state
     * broadcasts that follow an outgoing-call broadcast.
     */
    fun state(state: String, number: String? = null) = broadcast(
        Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state)
            .apply { if (number != null) putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number) })

    /**
     * Idling the main looper runs the receivers, and anything they post, before this method
     * returns.
     */
    fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Going from ringing straight to idle, with no offhook in between, is the sequence that ends
     * up recorded as a missed call.
     */
    fun missedCall(number: String) {
        state(TelephonyManager.EXTRA_STATE_RINGING, number)
        state(TelephonyManager.EXTRA_STATE_IDLE, number)
    }

    /** Runs the main looper until the app's background work makes [done] true. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs any callbacks posted during the last pass, after done() turned true.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
