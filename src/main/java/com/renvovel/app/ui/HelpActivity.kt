/*
 * Help screen whose three buttons hand the support contact in the companion object to other apps:
 * the phone dialer, a WhatsApp chat and a web page.
 */
package com.renvovel.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvovel.app.databinding.ActivityHelpBinding
import com.renvovel.app.util.SmsHelper

class HelpActivity : AppCompatActivity() {

    companion object {
        // The support contact that SmsProcessor's trial watermark names.
        const val SUPPORT_PHONE = "+910000000000"
        const val SUPPORT_SITE = "https://sample.example"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.title = "Help"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.btnCallSupport.setOnClickListener {
            // ACTION_DIAL only fills the dialer with the number and the user still places the
            // call, so no call permission is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$SUPPORT_PHONE")))
        }
        binding.btnWaSupport.setOnClickListener {
            // The chat address takes the number without its leading plus sign, which removePrefix
            // drops.
            SmsHelper.openWhatsApp(this, "https://wa.me/${SUPPORT_PHONE.removePrefix("+")}")
        }
        binding.otherService.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_SITE)))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
