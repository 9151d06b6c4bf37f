/*
 * TV variant of onboarding: one button that makes sure a Firebase user exists and then opens
 * MenuTvActivity, and the same two analytics events on create. It has no pager, no inset handling,
 * and no legal link. Its menu intent carries nothing from the launching intent.
 */
package com.lorvirex.earthquake.usecases.onboarding

import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.binding.SingleButtonBinding
import com.lorvirex.earthquake.R.string as StringRes
import com.google.firebase.auth.FirebaseAuth
import com.lorvirex.earthquake.usecases.menu.ui.MenuTvActivity

class OnboardTvActivity : AppCompatActivity() {

    private lateinit var binding: SingleButtonBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SingleButtonBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        // Called after setContentView because the listener reads binding.actionButton.
        setUpClickListener()
        // Track event
        AnalyticsTracker.trackTutorialState(complete = false)
        AnalyticsTracker.trackScreen(screenName = "OnboardTvActivity")
    }

    // MARK: - Setup Button

    private fun setUpClickListener() {
        // The first press swaps in an empty listener, so repeated remote presses cannot start a
        // second sign-in or navigation.
        binding.actionButton.setOnClickListener {
            // Ignore further clicks while continuing
            binding.actionButton.setOnClickListener { }
            if (FirebaseAuth.getInstance().currentUser != null) {
                navigateToMenu()
                finish()
            } else {
                // Anonymous sign-in runs only when no user is cached. The activity-scoped listener
                // is dropped if the activity stops first.
                FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(this) {
                        if (it.isSuccessful) {
                            navigateToMenu()
                            finish()
                        } else {
                            // Sign-in failure still leads to the menu, so MenuTvActivity may run
                            // with no Firebase user.
                            val message = resources.getString(StringRes.signInError)
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                            navigateToMenu() // Allow user to continue
                            finish()
                        }
                    }
            }
        }
    }

    // MARK: - Funcs

    private fun navigateToMenu() = startActivity(Intent(this, MenuTvActivity::class.java))

    companion object

}
