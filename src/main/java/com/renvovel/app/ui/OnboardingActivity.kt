/*
 * Shows three slides in a ViewPager2 before the first login. The Next button steps through them,
 * and on the last slide it records that onboarding was seen and opens LoginActivity. MainActivity
 * sends a first run here, so that saved flag is what keeps the slides from showing again. The
 * slides list drives both the adapter and the last-slide check.
 */
package com.renvovel.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.renvovel.app.R
import com.renvovel.app.data.PrefsManager
import com.renvovel.app.databinding.ItemOnboardingBinding

class OnboardingActivity : AppCompatActivity() {

    /**
     * icon is a drawable resource id, passed to setImageResource.
     */
    private data class Slide(val icon: Int, val title: String, val desc: String)

    private val slides = listOf(
        Slide(R.drawable.ic_onboarding_welcome, "Welcome", "Answer every call with a message from your business."),
        Slide(R.drawable.ic_onboarding_automation, "Automatic", "When a call ends, the SMS and WhatsApp message go out by themselves."),
        Slide(R.drawable.ic_onboarding_analytics, "Track", "See every call and message in the call log.")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = SlidesAdapter()
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // With three slides the indices run from 0 to 2. Next moves 0 to 1 and 1 to 2, and
            // only at 2 does it finish onboarding.
            if (viewPager.currentItem < slides.size - 1) {
                viewPager.currentItem += 1
            } else {
                // The flag must be saved before leaving, because MainActivity checks isFirstRun
                // first and would otherwise show the slides again.
                PrefsManager(this).isFirstRun = false
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }

    inner class SlidesAdapter : RecyclerView.Adapter<SlidesAdapter.SlideHolder>() {

        inner class SlideHolder(val binding: ItemOnboardingBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SlideHolder(ItemOnboardingBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: SlideHolder, position: Int) {
            val slide = slides[position]
            holder.binding.ivSlideIcon.setImageResource(slide.icon)
            holder.binding.tvSlideTitle.text = slide.title
            holder.binding.tvSlideDesc.text = slide.desc
        }

        override fun getItemCount(): Int = slides.size
    }
}
