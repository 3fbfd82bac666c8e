/*
 * Shows the plans fetched from ApiService, minus any named "Advertiser", and sells the chosen one
 * through Razorpay Checkout, with the activity itself as the payment result listener. onCreate
 * wires views and calls loadPlans, which binds a fresh PlansAdapter; a buy tap calls
 * startRazorpayCheckout, which stores selectedPlanId, asks the server for an order and opens
 * checkout. Razorpay then calls onPaymentSuccess or onPaymentError. Success verifies the payment
 * against selectedPlanId, then sends the invoice by SMS, may open WhatsApp and reloads the list.
 * The progress bar stays visible from the start of checkout until one of these callbacks hides it.
 */
package com.renvovel.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.renvovel.app.R
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import com.renvovel.app.util.SmsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PlansActivity : AppCompatActivity(), PaymentResultWithDataListener {

    lateinit var prefs: PrefsManager
    lateinit var apiService: ApiService

    private lateinit var rvPlans: RecyclerView
    lateinit var progressBar: View

    /**
     * Written just before the order is requested and read by onPaymentSuccess for verification; it
     * holds 0 until a plan's buy button has been tapped.
     */
    var selectedPlanId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)
        
        supportActionBar?.title = "Upgrade Plan"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        prefs      = PrefsManager(this)
        apiService = ApiService(prefs)

        rvPlans     = findViewById(R.id.rvPlans)
        progressBar = findViewById(R.id.progressBar)

        rvPlans.layoutManager = LinearLayoutManager(this)
        
        // Pre-load razorpay checkout
        Checkout.preload(applicationContext)

        loadPlans()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Fetches on the IO dispatcher and binds the result on the main thread; each call installs a
     * new adapter, so a reload after payment rebinds every row.
     */
    private fun loadPlans() {
        progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val plans = withContext(Dispatchers.IO) { apiService.getPlans() }
            
            // Filter out Advertiser plan
            val filteredPlans = plans.filter { it.name != "Advertiser" }
            
            progressBar.visibility = View.GONE
            
            val adapter = PlansAdapter(filteredPlans) { plan ->
                startRazorpayCheckout(plan)
            }
            rvPlans.adapter = adapter
        }
    }

    /**
     * The plan id is stored before the network call so the asynchronous success callback knows
     * which plan to verify. If order creation fails, the spinner is hidden and the server's
     * message is shown; on success the spinner is left visible while checkout is open.
     */
    internal fun startRazorpayCheckout(plan: ApiService.Plan) {
        progressBar.visibility = View.VISIBLE
        selectedPlanId = plan.id
        lifecycleScope.launch {
            val payOrderResult = withContext(Dispatchers.IO) { apiService.createRazorpayOrder(plan.id) }
            
            if (!payOrderResult.success) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@PlansActivity, "Failed to create order: ${payOrderResult.message}", Toast.LENGTH_SHORT).show()
                return@launch
            }
            
            // Any exception from building the options or opening checkout is caught here, so no
            // payment callback fires and the spinner must be hidden in this block.
            try {
                val checkout = Checkout()
                checkout.setKeyID(payOrderResult.keyId)
                
                val options = JSONObject().apply {
                    put("name", "SMS Pro")
                    put("description", "Subscription: ${plan.name}")
                    put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.jpg")
                    put("order_id", payOrderResult.orderId)
                    put("theme.color", "#6366f1")
                    put("currency", "INR")
                    // The amount comes from the server's order result, not from plan.price, so the
                    // charged amount and the price shown in the list are set separately.
                    put("amount", payOrderResult.amount)
                    
                    put("prefill", JSONObject())
                }
                checkout.open(this@PlansActivity, options)
            } catch (e: Exception) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@PlansActivity, "Error starting Razorpay checkout", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Null fields in the payment data become empty strings before being sent for verification,
     * along with the plan id stored when checkout began.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, data: PaymentData?) {
        if (data == null) return
        val paymentId = data.paymentId ?: ""
        val orderId   = data.orderId   ?: ""
        val signature = data.signature ?: ""
        
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                apiService.verifyRazorpayPayment(selectedPlanId, paymentId, orderId, signature)
            }
            progressBar.visibility = View.GONE
            if (result.success) {
                Toast.makeText(this@PlansActivity, "✅ Payment Successful! Plan activated.", Toast.LENGTH_LONG).show()
                
                // Send SMS invoice
                if (result.invoicePhone.isNotEmpty() && result.invoiceSms.isNotEmpty()) {
                    // Sending the SMS runs on the IO dispatcher; the coroutine waits for it before
                    // the WhatsApp step and the reload.
                    withContext(Dispatchers.IO) {
                        SmsHelper.sendSms(this@PlansActivity, result.invoicePhone, result.invoiceSms)
                    }
                }
                
                // Open WhatsApp Invoice if URL provided
                if (result.invoiceWaUrl.isNotEmpty()) {
                    SmsHelper.openWhatsApp(this@PlansActivity, result.invoiceWaUrl)
                }
                
                // Refresh plans to reflect upgraded status
                loadPlans()
            } else {
                Toast.makeText(this@PlansActivity, "Payment Verification Failed.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Hides the spinner left visible since checkout started and shows the response text as
     * received.
     */
    override fun onPaymentError(code: Int, response: String?, data: PaymentData?) {
        progressBar.visibility = View.GONE
        Toast.makeText(this, "Payment failed: $response", Toast.LENGTH_LONG).show()
    }

    inner class PlansAdapter(
        private val plans: List<ApiService.Plan>,
        private val onBuyClicked: (ApiService.Plan) -> Unit
    ) : RecyclerView.Adapter<PlansAdapter.PlanViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_plan, parent, false)
            return PlanViewHolder(view)
        }

        override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
            val plan = plans[position]
            holder.tvPlanName.text = plan.name
            
            // Format price like "₹63 per 1 Year"
            val years = plan.durationDays / 365
            // Integer division decides the case: 730 days gives 2 and "per 2 Years", 400 days
            // gives 1 and "per 1 Year", 3650 days gives 10 and no suffix, and 30 days gives 0 and
            // "per 30 days".
            val durationText = when {
                years > 1 && years != 10 -> "per $years Years"
                years == 1 -> "per 1 Year"
                years == 10 -> ""
                else -> "per ${plan.durationDays} days"
            }
            // toInt() cuts off any fractional part, so a price of 63.9 would show as "₹63".
            holder.tvPlanPrice.text = "₹${plan.price.toInt()} $durationText"
            holder.tvPlanDesc.text = plan.description

            // Mark the second plan as recommended when there are at least two plans
            if (position == 1 && plans.size >= 2) {
                holder.tvRecommended.visibility = View.VISIBLE
                holder.itemView.setBackgroundResource(R.drawable.bg_recommended_plan_outline)
            } else {
                holder.tvRecommended.visibility = View.GONE
                holder.itemView.background = null
            }

            // The listener is set again on every bind so that a reused button buys the plan now
            // shown in its row.
            holder.btnBuy.setOnClickListener { onBuyClicked(plan) }
        }

        override fun getItemCount(): Int = plans.size

        /**
         * Each view is looked up once when a row is inflated and then reused for every bind of
         * that holder.
         */
        inner class PlanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val planBorder: View = view.findViewById(R.id.planBorder)
            val tvRecommended: TextView = view.findViewById(R.id.tvRecommended)
            val tvPlanName: TextView = view.findViewById(R.id.tvPlanName)
            val tvPlanPrice: TextView = view.findViewById(R.id.tvPlanPrice)
            val tvPlanDesc: TextView = view.findViewById(R.id.tvPlanDesc)
            val btnBuy: Button = view.findViewById(R.id.btnBuy)
        }
    }
}
