/*
 * Hosts the safety feature in a single container, showing either the full safety screen or
 * onboarding. onCreate inflates the layout and calls chooseInitialFragment, which decides from a
 * stored flag and the application core's context. setFragment then reuses any fragment already
 * held under the tag or builds a new one, and swaps it into the container.
 */
package com.lorvirex.earthquake.usecases.safety.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.lorvirex.earthquake.R.id as ViewIds
import app.binding.SafetyBinding
import app.preferences.PreferenceStore
import app.ui.SafetyFragment
import app.ui.SafetyOnboardFragment
import com.lorvirex.earthquake.core.ApplicationCore
import app.preferences.PreferenceKey

class SafetyActivity : AppCompatActivity() {
    private lateinit var binding: SafetyBinding

    private fun setFragment(fragmentTag: String) {
        if (isDestroyed || isFinishing) {
            return
        }
        // An unknown tag leaves fragment null, and the method returns without starting a
        // transaction.
        var fragment: Fragment? = null
        if (fragmentTag == "SafetyFragment") {
            // A reused fragment keeps the arguments it was first built with.
            fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
            if (fragment == null) {
                fragment = SafetyFragment().apply {
                    // The call-911 flag is forwarded from the launching intent; with no extras the
                    // stored value is null.
                    arguments = bundleOf(
                        "com.lorvirex.earthquake.CALL_911_PARAMETER" to intent.extras?.getBoolean(
                            "com.lorvirex.earthquake.CALL_911_PARAMETER"
                        )
                    )
                }
            }
        } else if (fragmentTag == "SafetyOnboard") {
            fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
            if (fragment == null) {
                fragment = SafetyOnboardFragment()
            }
        }
        if (fragment == null) {
            return
        }
        with(supportFragmentManager.beginTransaction()) {
            replace(ViewIds.SAFETY_CONTAINER, fragment, fragmentTag)
            commit()
        }
    }

    /**
     * The full safety screen needs both the stored flag, which defaults to false, and the application
     * core having its context. Otherwise onboarding is shown.
     */
    private fun chooseInitialFragment() {
        if (PreferenceStore.getBoolean(
                PreferenceKey.SAFETY_ENABLED,
                false
            ) && ApplicationCore.context != null
        ) {
            setFragment("SafetyFragment")
        } else {
            setFragment("SafetyOnboard")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SafetyBinding.inflate(layoutInflater)
        // The content view is set before the fragment transaction so the container exists when it
        // runs.
        setContentView(binding.root)
        chooseInitialFragment()
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    companion object {
    }
}
