/*
 * Tests the templates screen against the stub. The list comes from get_templates, the add dialog
 * creates a template, and a row's content and switch are saved back. Blank dialog fields are
 * refused, and with the server stopped, a list fetched earlier is still shown.
 */
package com.renvovel.app

import android.os.Looper
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renvovel.app.ui.TemplatesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TemplatesActivityTest : AppTestSupport() {

    private fun openScreen(): RecyclerView {
        val activity = Robolectric.buildActivity(TemplatesActivity::class.java).setup().get()
        return activity.findViewById(R.id.rvTemplates)
    }

    private fun RecyclerView.rows(count: Int): List<android.view.View> {
        // The list fills from server answers that come later, so this waits for exactly count
        // rows, not merely for an adapter.
        waitFor("$count templates listed") { adapter != null && adapter!!.itemCount == count }
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        return (0 until count).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun createInDialog(activity: TemplatesActivity, name: String, content: String) {
        activity.findViewById<android.view.View>(R.id.fabAddTemplate).performClick()
        // Runs pending main-thread work so the dialog opened by the button exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etDialogName)!!.setText(name)
        dialog.findViewById<EditText>(R.id.etDialogContent)!!.setText(content)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun templatesAreListedCreatedAndSavedOnTheServer() {
        signUp()
        api.createTemplate("Missed", "missed", "Sorry we missed you")
        val list = openScreen()
        list.rows(1)

        createInDialog(list.context as TemplatesActivity, "Welcome", "Hello {{name}}")
        val row = list.rows(2)[1]
        // The dialog asks only for name and content; the new template is expected with the
        // incoming trigger.
        assertEquals("Welcome" to "incoming", stub.templates[1].let { it.name to it.triggerEvent })
        // The trigger is shown in upper case.
        assertEquals("INCOMING", row.findViewById<TextView>(R.id.tvTriggerEvent).text.toString())

        row.findViewById<EditText>(R.id.etContent).setText("Hello again {{name}}")
        row.findViewById<Switch>(R.id.switchStatus).isChecked = false
        row.findViewById<android.view.View>(R.id.btnSave).performClick()
        waitFor("saved toast") { ShadowToast.getTextOfLatestToast() == "Template saved." }
        // A switched-off row is saved with status 0.
        assertEquals("Hello again {{name}}" to 0, stub.templates[1].let { it.content to it.status })
    }

    @Test
    fun anEmptyFieldCreatesNothing() {
        signUp()
        val list = openScreen()
        list.rows(0)
        createInDialog(list.context as TemplatesActivity, "Welcome", "  ")
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast())
        // A refused entry leaves the dialog open and sends nothing to the stub.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(stub.templates.isEmpty())
    }

    @Test
    fun anUnreachableServerListsTheLastCachedList() {
        signUp()
        api.createTemplate("Missed", "missed", "Sorry we missed you")
        // Fetched once while the server is up, so there is a list to fall back on after stop.
        api.getTemplates()
        stub.stop()
        val row = openScreen().rows(1)[0]
        assertEquals("Missed", row.findViewById<TextView>(R.id.tvTemplateName).text.toString())
    }
}
