/*
 * Checks the settings, blocked-numbers, call-log and help screens. The settings and blacklist
 * tests then fake a missed call, to show that what the screen saved changes call handling: with
 * missed calls off or the caller blocked, the stub records no call. The log test fills LogStore
 * directly, and the help test only reads the intents each button starts.
 */
package com.renvovel.app

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvovel.app.ui.BlacklistActivity
import com.renvovel.app.ui.HelpActivity
import com.renvovel.app.ui.LogsActivity
import com.renvovel.app.ui.SettingsActivity
import com.renvovel.app.util.LogStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : AppTestSupport() {

    /**
     * Lays the list out 4000 pixels tall so every row gets a bound holder; a longer list would
     * need more height, or the !! fails.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun savedSettingsAreWhatTheCallReceiverObeys() {
        signUp()
        // A template with the default trigger, which the stub's saveCall falls back to for any
        // call type.
        api.createTemplate("Thanks", "default", "Thanks")
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The URL field opens with the saved server URL, and the switches open with their
        // defaults.
        assertEquals(stub.url, screen.findViewById<EditText>(R.id.etServerUrl).text.toString())
        assertTrue(screen.findViewById<Switch>(R.id.switchMissed).isChecked)
        assertFalse(screen.findViewById<Switch>(R.id.switchFilter24h).isChecked)

        screen.findViewById<Switch>(R.id.switchMissed).isChecked = false
        screen.findViewById<Switch>(R.id.switchWa).isChecked = false
        screen.findViewById<Switch>(R.id.switchFilter24h).isChecked = true
        screen.findViewById<EditText>(R.id.etServerUrl).setText("${stub.url}/")
        screen.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast())
        // The order is missed, WhatsApp, 24-hour filter, incoming; incoming stays on because its
        // switch was not touched.
        assertEquals(listOf(false, false, true, true), listOf(prefs.missedEnabled, prefs.sendWhatsAppEnabled,
            prefs.filter24hEnabled, prefs.incomingEnabled))
        assertEquals(stub.url, prefs.serverUrl)

        missedCall("9000011111")
        // With missed calls off, the call never reaches save_call.
        assertTrue(stub.calls.isEmpty())
    }

    @Test
    fun blockedNumbersAreAddedListedDeletedAndSkippedByCalls() {
        signUp()
        val screen = Robolectric.buildActivity(BlacklistActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvBlacklist)
        val empty = screen.findViewById<View>(R.id.tvEmpty)
        assertEquals(View.VISIBLE, empty.visibility)

        screen.findViewById<View>(R.id.btnAdd).performClick()
        assertEquals("Enter a phone number", ShadowToast.getTextOfLatestToast())
        // The same number is entered twice: the first is stored and the second refused.
        listOf("+91 90000 11111", "+91 90000 11111").forEach {
            screen.findViewById<EditText>(R.id.etPhoneNumber).setText(it)
            screen.findViewById<View>(R.id.btnAdd).performClick()
        }
        assertEquals("Number is invalid or already blocked", ShadowToast.getTextOfLatestToast())
        val row = list.rows().single()
        // Stored as digits only: +91 90000 11111 becomes 919000011111.
        assertEquals("919000011111", row.findViewById<TextView>(R.id.tvPhone).text.toString())
        assertEquals(View.GONE, empty.visibility)

        // A ten-digit caller still matches the number stored with 91 in front; the call is logged
        // as blocked and the server is never asked.
        missedCall("9000011111")
        assertEquals("blocked", LogStore.getAll(app).single().smsStatus)
        assertTrue(stub.calls.isEmpty())

        row.findViewById<View>(R.id.btnDelete).performClick()
        assertTrue(list.rows().isEmpty())
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun theCallLogListsNewestFirstAndClears() {
        LogStore.add(app, LogStore.Entry("9000011111", "missed", "sent", "opened", "01/12 10:00", "First"))
        LogStore.add(app, LogStore.Entry("9000022222", "incoming", "blocked", "blocked", "01/12 11:00", "Second"))
        val screen = Robolectric.buildActivity(LogsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        // Each row reads [call type] number · time.
        val rows = list.rows().map { it.findViewById<TextView>(android.R.id.text1).text.toString() }
        // The second entry added, which also has the later time, comes first.
        assertEquals(listOf("[incoming] 9000022222 · 01/12 11:00", "[missed] 9000011111 · 01/12 10:00"), rows)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvEmpty).visibility)

        screen.findViewById<View>(R.id.btnClearLogs).performClick()
        assertTrue(LogStore.getAll(app).isEmpty())
        assertTrue(list.rows().isEmpty())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun helpCallsAndMessagesTheSupportContact() {
        val screen = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val started = listOf(R.id.btnCallSupport, R.id.btnWaSupport, R.id.otherService).map {
            screen.findViewById<View>(it).performClick()
            // A button may start its intent from the application or from the screen, so both are
            // checked; reading an intent removes it, so each click yields its own.
            shadowOf(app).nextStartedActivity ?: shadowOf(screen).nextStartedActivity
        }
        assertEquals(listOf(Intent.ACTION_DIAL to "tel:+910000000000", Intent.ACTION_VIEW to "https://wa.me/910000000000",
            Intent.ACTION_VIEW to "https://sample.example"), started.map { it.action to it.dataString })
    }
}
