/*
 * Wraps the server's HTTP API in blocking methods, one per endpoint, each building an OkHttp
 * request from values held in PrefsManager, running it on one shared client and turning the JSON
 * reply into a nested result class, a list or a flag. Most methods first check prefs, either the
 * configured flag or a non-empty API key, and return a fixed fallback without any network call
 * when that check fails. Several methods write results back into prefs (the business name,
 * subscription fields and the raw templates JSON), and getBranding and getTemplates read those
 * values back when a later call fails. The calls and their parsing sit inside try blocks that
 * catch Exception and return a failure value. login and register return the server's key in
 * AuthResult without storing it.
 */
package com.renvovel.app.data

import android.util.Log
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads the server URL, API key and device id from prefs at the time of each call rather than
 * copying them at construction. Every request goes through the single client below.
 */
class ApiService(private val prefs: PrefsManager) {

    companion object {
        /**
         * Used by the log lines in saveCall and checkSubscription; register logs under its own
         * "Network" tag instead.
         */
        private const val TAG = "ApiService"
    }

    /**
     * Connect and read each time out after 15 seconds, so a stalled server fails a call after
     * roughly that long per phase. One client lets every method share its connection pool.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** Fetch branding info (business name) */
    fun getBranding(): String {
        // Skips the network entirely and returns the literal default without touching the cached
        // name.
        if (!prefs.isConfigured) return "Business"

        val request = Request.Builder()
            .url("${prefs.serverUrl}/api/get_branding.php?api_key=${prefs.apiKey}")
            .get()
            .header("Accept", "application/json")
            .build()

        return try {
            // execute() blocks the calling thread until the reply arrives. On Android a call from
            // the main thread throws, and the catch below turns that into the fallback. use closes
            // the response even when parsing throws.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                // The HTTP status code isn't checked. Any body is parsed, a missing body becomes
                // "{}" and so yields "Business", and a non-JSON error page throws into the catch.
                val json = JSONObject(body)
                val name = json.optString("app_name", "Business")
                // Stored so the catch branch can return the last name that was fetched
                // successfully.
                prefs.businessName = name
                name
            }
        } catch (_: Exception) {
            // On any failure, returns whatever prefs currently holds, which is the last stored
            // name or the prefs default.
            prefs.businessName
        }
    }

    /** Register new user */
    fun register(name: String, email: String, phone: String, pass: String): AuthResult {
        // Sends the entered details with the device id from prefs.
        val formBody = FormBody.Builder()
            .add("name", name)
            .add("email", email)
            .add("phone", phone)
            .add("password", pass)
            .add("device_id", prefs.deviceId)
            .build()

        // register sends no api_key, so it runs without the isConfigured check and uses the
        // built-in base URL when no server URL is stored.
        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val request = Request.Builder()
            .url("$baseUrl/api/register.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                val json = JSONObject(body)
                // A missing status reads as "" and takes the failure branch. A missing message
                // becomes "Unknown error" in either branch.
                val status = json.optString("status")
                val message = json.optString("message", "Unknown error")
                if (status == "success") {
                    // apiKey is "" if the reply says success but omits api_key, so callers must
                    // check it as well as success.
                    AuthResult(success = true, message = message, apiKey = json.optString("api_key"))
                } else {
                    AuthResult(success = false, message = message)
                }
            }
        } catch (e: Exception) {
            // Logs only when the exception has a message.
            e.message?.let { Log.d("Network", it) }
            // If the exception has no message, the text reads "Network Error: null".
            AuthResult(success = false, message = "Network Error: ${e.message}")
        }
    }

    /** Login and get API key */
    fun login(email: String, pass: String): AuthResult {
        // Same request shape as register, minus the profile fields.
        val formBody = FormBody.Builder()
            .add("email", email)
            .add("password", pass)
            .add("device_id", prefs.deviceId)
            .build()

        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val request = Request.Builder()
            .url("$baseUrl/api/login.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                val json = JSONObject(body)
                val status = json.optString("status")
                val message = json.optString("message", "Unknown error")
                // Both apiKey and userName come from the reply and are "" when absent.
                if (status == "success") {
                    AuthResult(
                        success = true,
                        message = message,
                        apiKey = json.optString("api_key"),
                        userName = json.optString("name")
                    )
                } else {
                    AuthResult(success = false, message = message)
                }
            }
        } catch (e: Exception) {
            AuthResult(success = false, message = "Network Error: ${e.message}")
        }
    }

    /** Logout on the server */
    fun logout(): Boolean {
        // Reports success when there is no configuration, since there is no key to send.
        if (!prefs.isConfigured) return true
        val formBody = FormBody.Builder()
            .add("api_key", prefs.apiKey)
            .build()

        val request = Request.Builder()
            .url("${prefs.serverUrl}/api/logout.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            // Any HTTP reply counts as true, including error statuses, and the body is never read.
            // Only a thrown exception yields false.
            client.newCall(request).execute().use { true }
        } catch (_: Exception) {
            false
        }
    }

    /** Call save_call.php to log a call and get SMS message */
    fun saveCall(phone: String, callType: String, callerName: String = ""): CallResult {
        if (!prefs.isConfigured) {
            // Returns -1 for smsRemaining, the same value used when the count is unknown.
            return CallResult(false, null, null, "not_configured", -1)
        }

        val formBuilder = FormBody.Builder()
            .add("api_key", prefs.apiKey)
            .add("phone", phone)
            .add("call_type", callType)

        // The name field is left out rather than sent empty when no caller name is known.
        if (callerName.isNotEmpty()) {
            formBuilder.add("name", callerName)
        }

        val formBody = formBuilder.build()

        val request = Request.Builder()
            .url("${prefs.serverUrl}/api/save_call.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                // Logs the full reply body under TAG before parsing.
                Log.d(TAG, "save_call response: $body")

                val json = JSONObject(body)
                // A missing status becomes "error". The status string is passed through so callers
                // can tell server statuses apart from the local "not_configured" and
                // "network_error".
                val status = json.optString("status", "error")
                val success = status == "success"
                // ifEmpty turns a missing or empty field into null, so callers test for null
                // rather than for "".
                val smsMessage = json.optString("sms_message").ifEmpty { null }
                val whatsappUrl = json.optString("whatsapp_url").ifEmpty { null }
                // Gives -1 when the server omits the count.
                val smsRemaining = json.optInt("sms_remaining", -1)

                CallResult(success, smsMessage, whatsappUrl, status, smsRemaining)
            }
        } catch (e: Exception) {
            Log.e(TAG, "save_call failed: ${e.message}")
            // errorDetail is filled only on this path and defaults to "" elsewhere.
            CallResult(false, null, null, "network_error", -1, e.message ?: "Unknown Error")
        }
    }

    /** Check subscription status */
    fun checkSubscription(): SubscriptionResult {
        // Positional order is success, status, planName, smsRemaining, endDate, daysLeft. Prefs
        // are left untouched here.
        if (!prefs.isConfigured) return SubscriptionResult(false, "not_configured", "", -1, "", 0)

        val request = Request.Builder()
            .url("${prefs.serverUrl}/api/check_subscription.php?api_key=${prefs.apiKey}")
            .get()
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                Log.d(TAG, "check_subscription response: $body")

                val json = JSONObject(body)
                val status = json.optString("status", "error")
                val isUnlimited = json.optBoolean("is_unlimited", false)
                // Unlimited plans store -1 whatever count is sent. For example,
                // {"is_unlimited":true,"sms_remaining":50} gives -1, while a limited plan that
                // omits the count gives 0.
                val smsRemaining = if (isUnlimited) -1 else json.optInt("sms_remaining", 0)
                val endDate = json.optString("end_date", "")
                val planName = json.optString("plan_name", "")
                val daysLeft = json.optInt("days_left", 0)

                // Cache subscription info in prefs
                prefs.subscriptionStatus = status
                // These writes happen for every parsed reply, including expired or error statuses,
                // but not on the not-configured or exception paths, so prefs then keep their
                // earlier values. daysLeft is not cached.
                prefs.smsRemaining = smsRemaining
                prefs.subscriptionEndDate = endDate
                prefs.planName = planName

                // success is true only for the exact status "active". A reply of "expired" returns
                // false but has already updated prefs.
                SubscriptionResult(
                    success = (status == "active"),
                    status = status,
                    planName = planName,
                    smsRemaining = smsRemaining,
                    endDate = endDate,
                    daysLeft = daysLeft
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "check_subscription failed: ${e.message}")
            // The status carries the exception message after a "network_error: " prefix, so an
            // exact comparison with "network_error", as works for saveCall, won't match here.
            SubscriptionResult(false, "network_error: ${e.message}", "", -1, "", 0)
        }
    }

    /** Fetch SMS Templates */
    fun getTemplates(): List<Template> {
        // Checks only the key, not isConfigured, and falls back to the built-in base URL when no
        // server URL is stored.
        if (prefs.apiKey.isEmpty()) return emptyList()

        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val url = "$baseUrl/api/get_templates.php?api_key=${prefs.apiKey}"

        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{\"status\":\"error\",\"data\":[]}"
                val json = JSONObject(body)
                val status = json.optString("status")
                
                // A non-success status returns an empty list without consulting the cache. Only a
                // thrown exception reaches the cached copy.
                if (status == "success") {
                    // Success: update local cache
                    prefs.cachedTemplatesJson = body
                    
                    val list = mutableListOf<Template>()
                    val dataArr = json.optJSONArray("data")
                    if (dataArr != null) {
                        // getJSONObject throws if an element isn't an object. By then the body is
                        // already cached, so the fallback re-parses the same text, collects the
                        // elements before the bad one and stops. For example, data [obj, 5]
                        // returns a list holding just obj.
                        for (i in 0 until dataArr.length()) {
                            val obj = dataArr.getJSONObject(i)
                            list.add(Template(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                triggerEvent = obj.optString("trigger_event"),
                                content = obj.optString("content"),
                                status = obj.optInt("status")
                            ))
                        }
                    }
                    list
                } else {
                    emptyList()
                }
            }
        } catch (e: Exception) {
            // On failure, fall back to the cached templates
            val list = mutableListOf<Template>()
            try {
                // If the cached text isn't valid JSON, the inner catch leaves the list empty.
                val json = JSONObject(prefs.cachedTemplatesJson)
                val dataArr = json.optJSONArray("data")
                if (dataArr != null) {
                    for (i in 0 until dataArr.length()) {
                        val obj = dataArr.getJSONObject(i)
                        list.add(Template(
                            id = obj.optInt("id"),
                            name = obj.optString("name"),
                            triggerEvent = obj.optString("trigger_event"),
                            content = obj.optString("content"),
                            status = obj.optInt("status")
                        ))
                    }
                }
            } catch (_: Exception) {}
            list
        }
    }

    /** Update Template Status or Content */
    fun updateTemplate(id: Int, content: String, status: Int): Boolean {
        // Without a key, returns false and sends nothing.
        if (prefs.apiKey.isEmpty()) return false

        // id and status are sent as decimal strings.
        val formBody = FormBody.Builder()
            .add("api_key", prefs.apiKey)
            .add("template_id", id.toString())
            .add("content", content)
            .add("status", status.toString())
            .build()

        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val request = Request.Builder()
            .url("$baseUrl/api/update_template.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                // True only when the reply parses and its status is exactly "success". An
                // unparsable body throws into the catch.
                JSONObject(body).optString("status") == "success"
            }
        } catch (_: Exception) {
            false
        }
    }

    /** Create New Template */
    fun createTemplate(name: String, triggerEvent: String, content: String): Boolean {
        if (prefs.apiKey.isEmpty()) return false

        // Every new template is sent with status "1", the same integer field that updateTemplate
        // sets.
        val formBody = FormBody.Builder()
            .add("api_key", prefs.apiKey)
            .add("name", name)
            .add("trigger_event", triggerEvent)
            .add("content", content)
            .add("status", "1")
            .build()

        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val request = Request.Builder()
            .url("$baseUrl/api/create_template.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                JSONObject(body).optString("status") == "success"
            }
        } catch (_: Exception) {
            false
        }
    }

    /** Fetch subscription plans */
    fun getPlans(): List<Plan> {
        // Sends no api_key and has no precondition, so it runs before login.
        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val url = "$baseUrl/api/get_plans.php"

        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                val json = JSONObject(body)
                val list = mutableListOf<Plan>()
                // Any status other than "success" leaves the list empty.
                if (json.optString("status") == "success") {
                    val arr = json.optJSONArray("data")
                    if (arr != null) {
                        for (i in 0 until arr.length()) {
                            val obj = arr.getJSONObject(i)
                            // Missing numeric fields default to 0, and price to 0.0.
                            list.add(Plan(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                description = obj.optString("description"),
                                smsLimit = obj.optInt("sms_limit"),
                                durationDays = obj.optInt("duration_days"),
                                price = obj.optDouble("price", 0.0)
                            ))
                        }
                    }
                }
                list
            }
        } catch (e: Exception) {
            // A network failure returns the same empty list as a server with no plans.
            emptyList()
        }
    }

    /** Create Razorpay Order */
    fun createRazorpayOrder(planId: Int): RazorpayOrderResult {
        // message is filled only on failure paths, and the other fields keep their defaults there.
        if (prefs.apiKey.isEmpty()) return RazorpayOrderResult(false, message = "No API Key")

        val formBody = FormBody.Builder()
            .add("api_key", prefs.apiKey)
            .add("plan_id", planId.toString())
            .build()

        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val request = Request.Builder()
            .url("$baseUrl/api/app_razorpay_order.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                val json = JSONObject(body)
                if (json.optString("status") == "success") {
                    // amount is read as an integer in whatever unit the server returns.
                    RazorpayOrderResult(
                        success = true,
                        orderId = json.optString("order_id"),
                        amount = json.optInt("amount"),
                        keyId = json.optString("key_id")
                    )
                } else {
                    RazorpayOrderResult(false, message = json.optString("message", "Unknown error"))
                }
            }
        } catch (e: Exception) {
            // Returns the raw exception message, without the "Network Error" prefix that the auth
            // methods add.
            RazorpayOrderResult(false, message = e.message ?: "Network error")
        }
    }

    /** Verify Razorpay Payment */
    fun verifyRazorpayPayment(
        planId: Int, 
        paymentId: String, 
        orderId: String, 
        signature: String
    ): PaymentVerifyResult {
        if (prefs.apiKey.isEmpty()) return PaymentVerifyResult(false)

        // Forwards the payment, order and signature strings exactly as passed, alongside the plan
        // id. This method doesn't check them itself.
        val formBody = FormBody.Builder()
            .add("api_key", prefs.apiKey)
            .add("plan_id", planId.toString())
            .add("rzp_payment_id", paymentId)
            .add("rzp_order_id", orderId)
            .add("rzp_signature", signature)
            .build()

        val baseUrl = if (prefs.serverUrl.isNullOrEmpty()) "https://api.example" else prefs.serverUrl
        val request = Request.Builder()
            .url("$baseUrl/api/app_razorpay_verify.php")
            .post(formBody)
            .header("Accept", "application/json")
            .build()

        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: "{}"
                val json = JSONObject(body)
                // The invoice fields are read whatever the status and are "" when absent.
                PaymentVerifyResult(
                    success = json.optString("status") == "success",
                    invoiceSms = json.optString("invoice_sms"),
                    invoiceWaUrl = json.optString("invoice_wa_url"),
                    invoicePhone = json.optString("invoice_phone")
                )
            }
        } catch (e: Exception) {
            // Any exception reads as a failed verification with empty invoice fields.
            PaymentVerifyResult(false)
        }
    }

    /**
     * apiKey and userName stay "" on failure. register never sets userName.
     */
    data class AuthResult(
        val success: Boolean,
        val message: String,
        val apiKey: String = "",
        val userName: String = ""
    )

    /**
     * status holds the server's status, "not_configured" or "network_error". smsRemaining is -1
     * when unknown.
     */
    data class CallResult(
        val success: Boolean,
        val smsMessage: String?,
        val whatsappUrl: String?,
        val status: String,
        val smsRemaining: Int,
        val errorDetail: String = ""
    )

    /**
     * smsRemaining of -1 means either an unlimited plan or no data. Check status to tell which.
     */
    data class SubscriptionResult(
        val success: Boolean,
        val status: String,
        val planName: String,
        val smsRemaining: Int,
        val endDate: String,
        val daysLeft: Int
    )

    /**
     * Fields come from optInt and optString, so missing values read as 0 or "".
     */
    data class Template(
        val id: Int,
        val name: String,
        val triggerEvent: String,
        val content: String,
        val status: Int
    )

    /**
     * Built only from successful get_plans replies. Missing numbers read as 0.
     */
    data class Plan(
        val id: Int,
        val name: String,
        val description: String,
        val smsLimit: Int,
        val durationDays: Int,
        val price: Double
    )

    /**
     * On success message is "". On failure orderId, amount and keyId keep their defaults.
     */
    data class RazorpayOrderResult(
        val success: Boolean,
        val orderId: String = "",
        val amount: Int = 0,
        val keyId: String = "",
        val message: String = ""
    )

    /**
     * Built with all invoice fields "" when the key is missing or the call throws.
     */
    data class PaymentVerifyResult(
        val success: Boolean,
        val invoiceSms: String = "",
        val invoiceWaUrl: String = "",
        val invoicePhone: String = ""
    )
}
