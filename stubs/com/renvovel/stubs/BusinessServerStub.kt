/*
 * Stand-in for the business server (the `.php` endpoints under `/api/`) that the app talks to, which can't be had here.
 * Written from the app's callers in data/ApiService.kt: it answers each endpoint that ApiService
 * calls with the fields ApiService reads, keeping accounts, templates, calls and orders in memory.
 * Runs on the JDK's own HTTP server on 127.0.0.1; tests start it in-process, `main` on its own.
 */
package com.renvovel.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class BusinessServerStub(
    /** The payment provider's key secret that orders are signed with: a setting of the stub. */
    val keySecret: String = System.getProperty("stub.keySecret", "stub_key_secret"),
    val keyId: String = "rzp_test_stub"
) {
    class Account(
        val name: String, val email: String, val phone: String, val password: String, val apiKey: String,
        var planName: String, var smsRemaining: Int, var endDate: LocalDate
    ) {
        val unlimited get() = smsRemaining == -1
        val expired get() = endDate.isBefore(LocalDate.now())
    }

    class Template(val id: Int, val apiKey: String, val name: String, val triggerEvent: String,
                   var content: String, var status: Int)

    class Plan(val id: Int, val name: String, val description: String, val smsLimit: Int,
               val durationDays: Int, val price: Double)

    class Call(val apiKey: String, val phone: String, val callType: String, val name: String)

    class Order(val id: String, val apiKey: String, val plan: Plan)

    val accounts = CopyOnWriteArrayList<Account>()
    val templates = CopyOnWriteArrayList<Template>()
    val calls = CopyOnWriteArrayList<Call>()
    val orders = CopyOnWriteArrayList<Order>()
    val plans = listOf(
        Plan(1, "Starter", "500 SMS a month", 500, 30, 199.0),
        Plan(2, "Business", "5000 SMS a year", 5000, 365, 999.0),
        Plan(3, "Lifetime", "Unlimited SMS", -1, 3650, 4999.0),
        Plan(4, "Advertiser", "Bulk campaigns", 100000, 30, 9999.0)
    )

    private val server: HttpServer = HttpServer.create()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(port: Int = 0): BusinessServerStub {
        server.bind(InetSocketAddress("127.0.0.1", port), 0)
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    fun account(apiKey: String): Account? = accounts.find { it.apiKey == apiKey }

    /** The signature the payment provider gives a paid order: HMAC-SHA256 of "order_id|payment_id". */
    fun sign(orderId: String, paymentId: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keySecret.toByteArray(), "HmacSHA256"))
        return mac.doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun handle(exchange: HttpExchange) {
        val params = parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.readBytes().decodeToString())
        val endpoint = exchange.requestURI.path.removePrefix("/api/")
        val reply = try {
            answer(endpoint, params)
        } catch (e: IllegalArgumentException) {
            error(e.message ?: "Bad request")
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parse(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun error(message: String) = JSONObject().put("status", "error").put("message", message)
    private fun success() = JSONObject().put("status", "success")

    private fun answer(endpoint: String, p: Map<String, String>): JSONObject {
        fun arg(name: String) = p[name]?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("Missing $name")
        when (endpoint) {
            "register.php" -> {
                val email = arg("email")
                if (accounts.any { it.email.equals(email, ignoreCase = true) }) return error("Email already registered")
                val account = Account(arg("name"), email, arg("phone"), arg("password"),
                    UUID.randomUUID().toString().replace("-", ""), "Free Trial", 50, LocalDate.now().plusDays(7))
                accounts.add(account)
                return success().put("message", "Account created").put("api_key", account.apiKey)
            }
            "login.php" -> {
                val account = accounts.find { it.email.equals(arg("email"), ignoreCase = true) && it.password == arg("password") }
                    ?: return error("Invalid email or password")
                return success().put("message", "Welcome back").put("api_key", account.apiKey).put("name", account.name)
            }
            "get_plans.php" -> return success().put("data", JSONArray(plans.map {
                JSONObject().put("id", it.id).put("name", it.name).put("description", it.description)
                    .put("sms_limit", it.smsLimit).put("duration_days", it.durationDays).put("price", it.price)
            }))
        }

        val account = account(p["api_key"].orEmpty()) ?: return error("Invalid API key")
        when (endpoint) {
            "logout.php" -> return success()
            "get_branding.php" -> return success().put("app_name", account.name)
            "check_subscription.php" -> {
                val reply = JSONObject().put("status", if (account.expired) "expired" else "active")
                    .put("plan_name", account.planName).put("end_date", account.endDate.toString())
                    .put("days_left", maxOf(0L, ChronoUnit.DAYS.between(LocalDate.now(), account.endDate)))
                return if (account.unlimited) reply.put("is_unlimited", true) else reply.put("sms_remaining", account.smsRemaining)
            }
            "get_templates.php" -> return success().put("data", JSONArray(templates.filter { it.apiKey == account.apiKey }.map {
                JSONObject().put("id", it.id).put("name", it.name).put("trigger_event", it.triggerEvent)
                    .put("content", it.content).put("status", it.status)
            }))
            "create_template.php" -> {
                templates.add(Template(templates.size + 1, account.apiKey, arg("name"), arg("trigger_event"),
                    arg("content"), p["status"]?.toIntOrNull() ?: 1))
                return success()
            }
            "update_template.php" -> {
                val template = templates.find { it.id == p["template_id"]?.toIntOrNull() && it.apiKey == account.apiKey }
                    ?: return error("Template not found")
                template.content = arg("content")
                template.status = arg("status").toInt()
                return success()
            }
            "save_call.php" -> return saveCall(account, arg("phone"), arg("call_type"), p["name"].orEmpty())
            "app_razorpay_order.php" -> {
                val plan = plans.find { it.id == arg("plan_id").toIntOrNull() } ?: return error("Unknown plan")
                val order = Order("order_${UUID.randomUUID().toString().take(12)}", account.apiKey, plan)
                orders.add(order)
                return success().put("order_id", order.id).put("amount", (plan.price * 100).toInt()).put("key_id", keyId)
            }
            "app_razorpay_verify.php" -> {
                val order = orders.find { it.id == arg("rzp_order_id") && it.apiKey == account.apiKey }
                    ?: return error("Unknown order")
                if (order.plan.id.toString() != p["plan_id"] || sign(order.id, arg("rzp_payment_id")) != arg("rzp_signature")) {
                    return error("Signature mismatch")
                }
                orders.remove(order)
                account.planName = order.plan.name
                account.smsRemaining = order.plan.smsLimit
                account.endDate = LocalDate.now().plusDays(order.plan.durationDays.toLong())
                val invoice = "Payment of Rs.${order.plan.price.toInt()} received for ${order.plan.name}, " +
                    "order ${order.id}. Valid till ${account.endDate}. Thank you!"
                return success().put("invoice_sms", invoice).put("invoice_wa_url", waLink(account.phone, invoice))
                    .put("invoice_phone", account.phone)
            }
        }
        return error("Unknown endpoint $endpoint")
    }

    private fun saveCall(account: Account, phone: String, callType: String, name: String): JSONObject {
        calls.add(Call(account.apiKey, phone, callType, name))
        if (account.expired) return JSONObject().put("status", "expired")
        if (account.smsRemaining == 0) return JSONObject().put("status", "limit_exceeded")
        val mine = templates.filter { it.apiKey == account.apiKey && it.status == 1 }
        val template = mine.find { it.triggerEvent == callType } ?: mine.find { it.triggerEvent == "default" }
            ?: return JSONObject().put("status", "no_template")
        if (!account.unlimited) account.smsRemaining -= 1
        val now = Date()
        val message = mapOf(
            "{{name}}" to name.ifEmpty { "Customer" },
            "{{business_name}}" to account.name,
            "{{phone}}" to phone,
            "{{date}}" to SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now),
            "{{time}}" to SimpleDateFormat("hh:mm a", Locale.US).format(now)
        ).entries.fold(template.content) { text, (key, value) -> text.replace(key, value) }
        return success().put("sms_message", message).put("whatsapp_url", waLink(phone, message))
            .put("sms_remaining", account.smsRemaining)
    }

    private fun waLink(phone: String, text: String) =
        "https://wa.me/${phone.filter { it.isDigit() }}?text=${URLEncoder.encode(text, "UTF-8").replace("+", "%20")}"
}

/** Runs the stub on its own: 127.0.0.1, on the port of -Dstub.port (default 8080), until stopped. */
fun main() {
    val stub = BusinessServerStub().start(System.getProperty("stub.port", "8080").toInt())
    println("Business server stub on ${stub.url} (key secret: ${stub.keySecret})")
    Thread.currentThread().join()
}
