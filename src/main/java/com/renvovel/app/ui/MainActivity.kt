/*
 * Entry screen that first decides whether the user belongs here: a first run goes to onboarding
 * and an unconfigured app goes to login, and both paths finish this activity before any layout is
 * set. For a configured app it wires the buttons to the other screens, starts CallProcessService
 * in the foreground, asks for missing runtime permissions and loads branding and subscription from
 * the server. showStatus refreshes the daily count and the permission summary on each resume and
 * after each permission answer. Logout tells the server, wipes the preferences except two values,
 * stops the service and returns to login.
 */
package com.renvovel.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.renvovel.app.R
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import com.renvovel.app.service.CallProcessService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private lateinit var prefs: PrefsManager
    private lateinit var apiService: ApiService

    /** What the call receiver, SMS sending and caller-name lookup need at run time. */
    private val permissions = listOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.SEND_SMS,
        Manifest.permission.READ_CONTACTS
    ) + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PrefsManager(this)
        // A new user sees the slides once, then logs in; only a configured app shows this screen.
        val next = when {
            prefs.isFirstRun -> OnboardingActivity::class.java
            !prefs.isConfigured -> LoginActivity::class.java
            else -> null
        }
        if (next != null) {
            startActivity(Intent(this, next))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        // apiService is created only on this path, because the redirect above returns before
        // reaching it.
        apiService = ApiService(prefs)

        val screens = mapOf(
            R.id.btnTemplates to TemplatesActivity::class.java,
            R.id.btnPlans to PlansActivity::class.java,
            R.id.btnSettings to SettingsActivity::class.java,
            R.id.btnBlacklist to BlacklistActivity::class.java,
            R.id.btnLogs to LogsActivity::class.java,
            R.id.btnHelp to HelpActivity::class.java
        )
        // Each button opens its screen on top of this one, which stays in the back stack.
        screens.forEach { (id, screen) ->
            findViewById<Button>(id).setOnClickListener { startActivity(Intent(this, screen)) }
        }
        findViewById<Button>(R.id.btnRefreshSub).setOnClickListener { loadAccount() }
        findViewById<Button>(R.id.btnGrantPermissions).setOnClickListener { requestMissingPermissions() }
        findViewById<Button>(R.id.btnLogout).setOnClickListener { logout() }

        // No extras: the service only holds its "monitoring calls" notification.
        ContextCompat.startForegroundService(this, Intent(this, CallProcessService::class.java))
        requestMissingPermissions()
        loadAccount()
    }

    override fun onResume() {
        super.onResume()
        // After a redirect, onCreate has finished without setting the layout, so showStatus would
        // find none of its views.
        if (!isFinishing) showStatus()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Neither the request code nor the results are inspected; the status line is recomputed
        // from the actual permission state.
        showStatus()
    }

    private fun showStatus() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The count belongs to the date stored with it. If that date is not today's in yyyy-MM-dd
        // form, as with a count kept from yesterday, the screen shows 0.
        val sent = if (prefs.lastSentDate == today) prefs.totalSentToday else 0
        findViewById<TextView>(R.id.tvSentToday).text = "Sent today: $sent"
        val missing = missingPermissions()
        findViewById<TextView>(R.id.tvPermStatus).text =
            if (missing.isEmpty()) getString(R.string.msg_all_permissions_granted)
            else "Permissions needed: ${missing.size}"
    }

    private fun missingPermissions() = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }

    private fun requestMissingPermissions() {
        val missing = missingPermissions()
        // Only permissions that are still missing are requested, so once all are granted this does
        // nothing. Request code 1 is never checked later.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(this, missing.toTypedArray(), 1)
    }

    private fun loadAccount() {
        lifecycleScope.launch {
            val (business, sub) = withContext(Dispatchers.IO) {
                // The two requests run one after the other on the IO dispatcher, and the resulting
                // pair is destructured back on the main thread.
                apiService.getBranding() to apiService.checkSubscription()
            }
            findViewById<TextView>(R.id.tvConfigStatus).text = business
            // A remaining count of -1 is shown as "Unlimited SMS". Any other value, such as 47,
            // reads "47 SMS left".
            val sms = if (sub.smsRemaining == -1) "Unlimited SMS" else "${sub.smsRemaining} SMS left"
            findViewById<TextView>(R.id.tvSubStatus).text = "${sub.planName} (${sub.status}) · $sms"
            findViewById<TextView>(R.id.tvEndDate).text = "Ends ${sub.endDate} · ${sub.daysLeft} days left"
        }
    }

    private fun logout() {
        lifecycleScope.launch {
            // The return value is not checked; the local wipe below follows once the call returns.
            withContext(Dispatchers.IO) { apiService.logout() }
            // The server address is where the next login goes and the slides were seen: both
            // survive the wipe.
            val serverUrl = prefs.serverUrl
            prefs.clear()
            prefs.serverUrl = serverUrl
            prefs.isFirstRun = false
            // Stops the monitoring service that onCreate started with startForegroundService.
            stopService(Intent(this@MainActivity, CallProcessService::class.java))
            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            finish()
        }
    }
}
