/*
 * Shows a swipeable onboarding pager with a dot indicator and a continue button that makes sure a
 * Firebase user exists before opening MenuActivity. onCreate inflates the binding, turns on
 * edge-to-edge drawing, registers an insets listener, wires the pager and buttons, then records
 * the tutorial as not complete. The continue flow reuses a signed-in user or signs in anonymously.
 * On success or failure it forwards this activity's intent action, data and extras to the menu,
 * then finishes.
 */
package com.lorvirex.earthquake.usecases.onboarding

import onboarding.OnboardingPagerAdapter
import analytics.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.binding.PagerDotsBinding
import com.lorvirex.earthquake.R.string as StringRes
import com.google.firebase.auth.FirebaseAuth
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity

class OnboardActivity : AppCompatActivity() {

    private lateinit var binding: PagerDotsBinding
    private lateinit var pagerAdapter: OnboardingPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PagerDotsBinding.inflate(layoutInflater)
        // The binding must be assigned before the setup calls below, because both read its views
        // and a lateinit read before assignment throws.
        setContentView(binding.rootView)
        // Edge to edge configuration
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Insets configuration
        setUpWindowInsets()
        setUpPagerAndButtons()
        // Track event
        AnalyticsTracker.trackTutorialState(complete = false)
        AnalyticsTracker.trackScreen(screenName = "OnboardActivity")
    }

    // MARK: - Setup Pager and Buttons

    private fun setUpPagerAndButtons() {
        // The adapter gets the activity's supportFragmentManager, so the pager's fragments belong
        // to this activity.
        pagerAdapter = OnboardingPagerAdapter(this.supportFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        binding.dotsIndicator.setViewPager(binding.viewPager)

        // Setup -Continue- button
        binding.actionButton.setOnClickListener {
            // Ignore further clicks while continuing
            binding.actionButton.setOnClickListener { }
            // An already signed-in user, anonymous or not, skips sign-in entirely.
            if (FirebaseAuth.getInstance().currentUser != null) {
                navigateToMenu()
                finish()
            } else {
                // Passing the activity scopes the listener to it, so the callback is dropped if
                // the activity stops before sign-in completes.
                FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(this) {
                        if (it.isSuccessful) {
                            navigateToMenu()
                            finish()
                        } else {
                            // On failure the menu still opens after the toast, so it can start
                            // with no current Firebase user.
                            val message = resources.getString(StringRes.signInError)
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                            navigateToMenu() // Allow user to continue
                            finish()
                        }
                    }
            }

        }

        // Setup legal label
        binding.titleText.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse("https://company.example/legal")
            startActivity(browserIntent)
        }
    }

    // MARK: - Setup Edge to Edge layout

    private fun setUpWindowInsets() {
        // The top padding is set on pagerContainer alone, leaving the root view's own insets
        // untouched.
        ViewCompat.setOnApplyWindowInsetsListener(binding.pagerContainer, ::applyInsetsPadding)
    }

    private fun applyInsetsPadding(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Only the top system-bar inset is used; left, right and bottom padding are forced to 0.
        val topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        view.setPadding(0, topInset, 0, 0)
        // Returning CONSUMED stops the insets from reaching child views, so they do not pad
        // themselves a second time.
        return WindowInsetsCompat.CONSUMED
    }

    // MARK: - Funcs

    private fun navigateToMenu() {
        // Copying action, data and extras hands whatever launched onboarding on to the menu, so it
        // can act on the same request.
        Intent(this, MenuActivity::class.java).also { intent ->
            intent.action = this.intent.action
            intent.data = this.intent.data
            val extras = this.intent.extras
            // A bare launch intent can have null extras, so they are only copied when present.
            if (extras != null) {
                intent.putExtras(extras)
            }
            startActivity(intent)
        }
    }

    companion object

}
