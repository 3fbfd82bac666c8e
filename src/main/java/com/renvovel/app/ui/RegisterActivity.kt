/*
 * Creates an account from five form fields. The fields are checked on the device first, and then
 * ApiService.register runs on an IO thread. On success the returned API key and the entered name
 * are saved, and MainActivity opens as the only screen of a new task. On failure the server's
 * message is shown and the form stays filled.
 */
package com.renvovel.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renvovel.app.R
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterActivity : AppCompatActivity() {

    private lateinit var prefs: PrefsManager
    private lateinit var apiService: ApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        supportActionBar?.title = "Sign Up"

        prefs = PrefsManager(this)
        apiService = ApiService(prefs)

        findViewById<TextView>(R.id.tvLogin).setOnClickListener { finish() }
        val btnRegister = findViewById<Button>(R.id.btnRegister)
        btnRegister.setOnClickListener {
            // A Kotlin List destructures into at most five components, which matches the five
            // fields in this order. Every value is trimmed, the password included.
            val (name, email, mobile, password, confirm) = listOf(
                R.id.etName, R.id.etEmail, R.id.etMobile, R.id.etPassword, R.id.etConfirmPassword
            ).map { findViewById<EditText>(it).text.toString().trim() }

            // The confirmation is left out of this check. An empty confirmation with a filled
            // password is caught by the match check below.
            if (listOf(name, email, mobile, password).any { it.isEmpty() }) {
                Toast.makeText(this, "All fields are required", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (password != confirm) {
                Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The button is disabled during the request so a second tap cannot register twice. It
            // is enabled again on both outcomes.
            btnRegister.isEnabled = false
            lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) { apiService.register(name, email, mobile, password) }
                btnRegister.isEnabled = true
                if (result.success) {
                    prefs.apiKey = result.apiKey
                    // The name typed in the form is stored, not one returned by the server.
                    prefs.userName = name
                    // NEW_TASK with CLEAR_TASK removes this screen and the LoginActivity beneath
                    // it, so Back from the main screen leaves the app instead of returning to a
                    // form.
                    startActivity(Intent(this@RegisterActivity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                } else {
                    Toast.makeText(this@RegisterActivity, result.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
