/*
 * Shows a premium upsell screen that closes itself when premium is already active. The user can
 * dismiss it with one button or by tapping the content. The other button pulses continuously and
 * is bound to a purchase only after the store reports the product as available. All of this runs
 * from onResume, so returning to the screen after buying closes it.
 */
package com.lorvirex.earthquake.usecases.premium

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.appcompat.app.AppCompatActivity
import logging.ErrorLogger
import app.binding.ScrollButtonsBinding
import androidx.core.view.WindowCompat
import premium.StoreProviderSession

class DonationActivity : AppCompatActivity() {
    companion object {
        private const val PREMIUM_PRODUCT_ID = "sassla_premium_yearly_01_2023"
    }

    private lateinit var binding: ScrollButtonsBinding

    /**
     * Runs on every resume, so listeners and the animation are set up again each time. The premium
     * check comes first, so nothing is set up when the screen is about to close.
     */
    private fun setupViews() {
        if (StoreProviderSession.isPremiumActive()) {
            finish()
            return
        }

        binding.btnPickFile.setOnClickListener { view -> finish() }
        binding.content.setOnClickListener { view -> finish() }

        try {
            // Scales from 1x to 1.2x on both axes, pivoting on the button's own center.
            val scaleAnimation = ScaleAnimation(
                1f,
                1.2f,
                1f,
                1.2f,
                1,
                0.5f,
                1,
                0.5f,
            ).apply {
                // Grows for 1000 ms, then reverses, indefinitely, giving a pulse of about two
                // seconds.
                duration = 1000L
                repeatCount = Animation.INFINITE
                repeatMode = Animation.REVERSE
            }
            // Posting waits until the button is attached and laid out before the animation starts.
            binding.btnSignIn.post {
                binding.btnSignIn.startAnimation(scaleAnimation)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        try {
            // Until this callback delivers an available product, the pulsing button has no
            // purchase action. If the product is unavailable or null, it stays that way.
            StoreProviderSession.queryProductInfo(PREMIUM_PRODUCT_ID) { available, product ->
                if (!available || product == null) return@queryProductInfo
                binding.btnSignIn.setOnClickListener { view ->
                    StoreProviderSession.launchPurchase(this, product, "DonationActivity")
                }
            }
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.logException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScrollButtonsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets the layout draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    override fun onResume() {
        super.onResume()
        setupViews()
    }
}
