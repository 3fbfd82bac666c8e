/*
 * Edits the server address, the API key and six on/off settings stored in PrefsManager. Each
 * switch id is paired with a bound property reference, so one map both fills the switches from
 * stored values and writes them back, and a new setting needs only one map entry. Nothing is
 * stored until Save is pressed, so leaving by Up discards the edits.
 */
package com.renvovel.app.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renvovel.app.R
import com.renvovel.app.data.PrefsManager
import kotlin.reflect.KMutableProperty0

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportActionBar?.title = getString(R.string.title_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val prefs = PrefsManager(this)
        val etServerUrl = findViewById<EditText>(R.id.etServerUrl)
        val etApiKey = findViewById<EditText>(R.id.etApiKey)
        etServerUrl.setText(prefs.serverUrl)
        etApiKey.setText(prefs.apiKey)

        val switches: Map<Int, KMutableProperty0<Boolean>> = mapOf(
            R.id.switchSms to prefs::sendSmsEnabled,
            R.id.switchWa to prefs::sendWhatsAppEnabled,
            R.id.switchIncoming to prefs::incomingEnabled,
            R.id.switchOutgoing to prefs::outgoingEnabled,
            R.id.switchMissed to prefs::missedEnabled,
            R.id.switchFilter24h to prefs::filter24hEnabled
        )
        switches.forEach { (id, setting) -> findViewById<Switch>(id).isChecked = setting.get() }

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // The address is trimmed, but the key is stored exactly as typed.
            prefs.serverUrl = etServerUrl.text.toString().trim()
            prefs.apiKey = etApiKey.text.toString()
            // Every switch is written on save, whether or not it was changed.
            switches.forEach { (id, setting) -> setting.set(findViewById<Switch>(id).isChecked) }
            Toast.makeText(this, R.string.msg_settings_saved, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
