/*
 * Signs an existing user in. The email and password go to ApiService.login on an IO thread. On
 * success the returned API key and user name are saved in PrefsManager before MainActivity opens.
 * On failure the screen stays open and shows the server's message, and new users can reach
 * RegisterActivity from here.
 */
package com.renvovel.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import com.renvovel.app.databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var prefs: PrefsManager
    private lateinit var apiService: ApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = "Log In"

        prefs = PrefsManager(this)
        apiService = ApiService(prefs)

        binding.tvRegister.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
        binding.btnLogin.setOnClickListener { login() }
    }

    private fun login() {
        val email = binding.etEmail.text.toString().trim()
        val password = binding.etPassword.text.toString()
        // The email is trimmed, but the password is sent exactly as typed.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Enter your email and password", Toast.LENGTH_SHORT).show()
            return
        }
        // The button stays disabled while the request runs, so repeated taps cannot send several
        // logins. It is enabled again on both outcomes.
        binding.btnLogin.isEnabled = false
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { apiService.login(email, password) }
            binding.btnLogin.isEnabled = true
            if (result.success) {
                // These must be saved before MainActivity starts, because MainActivity reads
                // PrefsManager.isConfigured at start and sends the user back here when it is
                // false.
                prefs.apiKey = result.apiKey
                prefs.userName = result.userName
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                // Finishing removes the login screen, so Back from the main screen does not return
                // here.
                finish()
            } else {
                Toast.makeText(this@LoginActivity, result.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
