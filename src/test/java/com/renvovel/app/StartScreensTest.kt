/*
 * Follows a new user from the first launch to the main screen, then back through logout and login.
 * Each next screen is opened from the intent the previous one started, with the stub answering.
 * The shared settings decide the route: isFirstRun sends MainActivity to the slides, and an empty
 * apiKey sends it to login. The other two tests check the refusals of login and sign-up, both
 * those made on the device and those worded by the stub.
 */
package com.renvovel.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renvovel.app.service.CallProcessService
import com.renvovel.app.ui.LoginActivity
import com.renvovel.app.ui.MainActivity
import com.renvovel.app.ui.OnboardingActivity
import com.renvovel.app.ui.PlansActivity
import com.renvovel.app.ui.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartScreensTest : AppTestSupport() {

    /** Opens the screen that [from] started, as Android would. */
    private fun next(from: Activity): Activity {
        // Takes the started intent off the queue; with none left, the line below fails.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun <T : Activity> open(screen: Class<T>) = Robolectric.buildActivity(screen).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aNewUserGoesThroughTheSlidesSignsUpSeesTheTrialLogsOutAndLogsIn() {
        // Forces the first-run route, so MainActivity starts the slides instead of login.
        prefs.isFirstRun = true
        val slides = next(open(MainActivity::class.java))
        assertTrue(slides is OnboardingActivity)
        // Three Next clicks go through the slides; the last one clears isFirstRun and starts
        // login.
        repeat(3) { slides.click(R.id.btnNext) }
        assertFalse(prefs.isFirstRun)

        val firstLogin = next(slides)
        firstLogin.click(R.id.tvRegister)
        val register = next(firstLogin)
        listOf(R.id.etName to "Sharma Sweets", R.id.etEmail to "shop@example.com", R.id.etMobile to "9876543210",
            R.id.etPassword to "secret1", R.id.etConfirmPassword to "secret1").forEach { (id, text) -> register.type(id, text) }
        register.click(R.id.btnRegister)
        // Sign-up answers later, so this waits for the next screen before checking the key the
        // stub issued.
        waitFor("sign up") { shadowOf(register).peekNextStartedActivity() != null }
        assertEquals(stub.accounts.single().apiKey, prefs.apiKey)

        val main = next(register)
        waitFor("subscription shown") { main.text(R.id.tvSubStatus).isNotEmpty() }
        // Built from check_subscription: a new account is active on Free Trial with 50 SMS.
        assertEquals("Free Trial (active) · 50 SMS left", main.text(R.id.tvSubStatus))
        // The business name comes back from get_branding as app_name.
        assertEquals("Sharma Sweets", main.text(R.id.tvConfigStatus))
        assertEquals("Sent today: 0", main.text(R.id.tvSentToday))
        assertEquals(CallProcessService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains("android.permission.SEND_SMS"))
        main.click(R.id.btnPlans)
        assertEquals(PlansActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        main.click(R.id.btnLogout)
        waitFor("logout") { main.isFinishing }
        // Logout empties the saved key and finishes the main screen, which then starts login.
        assertEquals("", prefs.apiKey)
        val login = next(main)
        login.type(R.id.etEmail, "shop@example.com")
        login.type(R.id.etPassword, "secret1")
        login.click(R.id.btnLogin)
        waitFor("log in") { login.isFinishing }
        // Login stores both the key and the name from the stub's reply.
        assertEquals(stub.accounts.single().apiKey to "Sharma Sweets", prefs.apiKey to prefs.userName)
        assertTrue(next(login) is MainActivity)
    }

    @Test
    fun logInRefusesEmptyFieldsAndShowsTheServersMessage() {
        signUp()
        // An account exists but no key is saved, so MainActivity hands over to login.
        prefs.apiKey = ""
        val login = next(open(MainActivity::class.java))
        login.click(R.id.btnLogin)
        // Refused before any request, so the toast is there at once.
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast())

        login.type(R.id.etEmail, "shop@example.com")
        login.type(R.id.etPassword, "wrong")
        login.click(R.id.btnLogin)
        // The stub's message is shown word for word.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        assertEquals("", prefs.apiKey)
        login.click(R.id.tvRegister)
        assertEquals(RegisterActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun signUpRefusesEmptyFieldsMismatchedPasswordsAndATakenEmail() {
        signUp()
        prefs.apiKey = ""
        val register = open(RegisterActivity::class.java)
        register.click(R.id.btnRegister)
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast())

        listOf(R.id.etName to "Other", R.id.etEmail to "shop@example.com", R.id.etMobile to "9000000000",
            R.id.etPassword to "pass1", R.id.etConfirmPassword to "pass2").forEach { (id, text) -> register.type(id, text) }
        register.click(R.id.btnRegister)
        // Checked on the device: pass2 never reaches the server.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())

        register.type(R.id.etConfirmPassword, "pass1")
        register.click(R.id.btnRegister)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Email already registered" }
        assertEquals(1, stub.accounts.size)
        // A refused sign-up stays on this screen.
        assertNull(shadowOf(register).nextStartedActivity)
    }
}
