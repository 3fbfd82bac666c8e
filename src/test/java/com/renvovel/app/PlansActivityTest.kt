/*
 * Drives the plans screen against the stub and plays the checkout's part. A Buy click creates an
 * order on the stub and starts Razorpay's checkout activity. The test then calls the activity's
 * payment callbacks itself, with a PaymentData whose signature it chooses. A signature made by
 * stub.sign must activate the plan and send the invoice by SMS and WhatsApp. A forged signature, a
 * payment error and an unknown API key must each end in their toast, with the plan unchanged.
 */
package com.renvovel.app

import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.razorpay.PaymentData
import com.renvovel.app.ui.PlansActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlansActivityTest : AppTestSupport() {

    /** What the checkout hands back for a paid order: only a test makes one. */
    private class Paid(val order: String, val payment: String, val sign: String) : PaymentData() {
        override fun getOrderId() = order
        override fun getPaymentId() = payment
        override fun getSignature() = sign
    }

    /**
     * Set by openScreen and read by buy's wait, so openScreen must run before buy.
     */
    private lateinit var activity: PlansActivity

    private fun openScreen(): List<View> {
        activity = Robolectric.buildActivity(PlansActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvPlans)
        waitFor("plans listed") { list.adapter != null }
        // Laying the list out 6000 pixels tall makes RecyclerView bind a holder for every row; a
        // row left off screen would give null and fail the !! below.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 6000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun buy(row: View) {
        row.findViewById<View>(R.id.btnBuy).performClick()
        // Ends when the spinner is hidden or the stub holds an order, so it covers both a refused
        // and an accepted order request.
        waitFor("order answer") { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE || stub.orders.isNotEmpty() }
    }

    @Test
    fun aPaidPlanIsVerifiedByTheServerAndInvoiced() {
        val account = signUp()
        val rows = openScreen()
        // The stub offers four plans, but only the first three are expected on screen.
        assertEquals(listOf("Starter", "Business", "Lifetime"), rows.map { it.text(R.id.tvPlanName) })
        // A price of 999.0 over 365 days is expected to read as ₹999 per 1 Year.
        assertEquals("₹999 per 1 Year", rows[1].text(R.id.tvPlanPrice).trim())
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.tvRecommended).visibility)
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.tvRecommended).visibility)

        buy(rows[1])
        val order = stub.orders.single()
        assertEquals("Business", order.plan.name)
        waitFor("checkout opened") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        activity.onPaymentSuccess("pay_1", Paid(order.id, "pay_1", stub.sign(order.id, "pay_1")))
        waitFor("payment verified") { ShadowToast.getTextOfLatestToast() == "✅ Payment Successful! Plan activated." }
        // The plan's SMS limit replaces the trial's 50 rather than adding to it.
        assertEquals("Business" to 5000, account.planName to account.smsRemaining)
        val sms = shadowOf(app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        assertEquals("9876543210", sms.destinationAddress)
        assertTrue(sms.text.contains("Business"))
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://wa.me/919876543210?text=Payment"))
    }

    @Test
    fun aBadSignatureOrARefusedOrderIsShown() {
        val account = signUp()
        val rows = openScreen()
        buy(rows[0])
        val order = stub.orders.single()
        activity.onPaymentSuccess("pay_1", Paid(order.id, "pay_1", "forged"))
        waitFor("verification failure") { ShadowToast.getTextOfLatestToast() == "Payment Verification Failed." }
        assertEquals("Free Trial", account.planName)
        assertNull(shadowOf(app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams)

        activity.onPaymentError(2, "Payment cancelled by user", null)
        assertEquals("Payment failed: Payment cancelled by user", ShadowToast.getTextOfLatestToast())

        prefs.apiKey = "not-a-key"
        // stub.orders still holds the first, unverified order, so buy's wait ends at once; the
        // toast wait below is what waits for the refusal.
        buy(rows[0])
        waitFor("order refusal") { ShadowToast.getTextOfLatestToast() == "Failed to create order: Invalid API key" }
    }
}
