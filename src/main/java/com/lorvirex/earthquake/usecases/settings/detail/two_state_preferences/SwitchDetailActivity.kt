package com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import app.binding.ToolbarFrameBinding
import app.preferences.PreferenceKey
import app.resources.ColorResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import switchsettings.SwitchSettingFragment
import edgetoedge.EdgeToEdgeHelper

class SwitchDetailActivity : AppCompatActivity() {
    companion object {
        private const val SETTINGS_DETAIL_TYPE_EXTRA =
            "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA"
    }

    private lateinit var binding: ToolbarFrameBinding

    private val titleText: String
        get() = when(detailType) {
            // These keys must stay in step with the branches of createFragment. An unmatched key
            // shows the generic settings title and no fragment.
            PreferenceKey.TEST_NOTIFICATIONS_ENABLED.key -> resources.getString(StringRes.testNotificationsTitle)
            PreferenceKey.NETWORK_ALERTS_ENABLED.key -> resources.getString(StringRes.networkAlertsTitle)
            PreferenceKey.VOICE_ALERT_ENABLED.key -> resources.getString(StringRes.voiceAlertTitle)
            PreferenceKey.LIGHT_ALERT_ENABLED.key -> resources.getString(StringRes.lightAlertTitle)
            PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key -> resources.getString(StringRes.nonCriticalAlertsTitle)
            PreferenceKey.POP_UP_ALERTS_ENABLED.key -> resources.getString(StringRes.popUpAlertsTitle)
            PreferenceKey.CALLOUTS_ENABLED.key -> resources.getString(StringRes.calloutsTitle)
            PreferenceKey.ALWAYS_ON_ENABLED.key -> resources.getString(StringRes.alwaysOnTitle)
            else -> resources.getString(StringRes.settingsTitle)
        }

    private var detailType: String = ""
        get() = field

    private fun createFragment(): PreferenceFragmentCompat? {
        return when(detailType) {
            PreferenceKey.TEST_NOTIFICATIONS_ENABLED.key -> {
                // Every branch builds the same fragment class. Only the key in the arguments tells
                // the fragment which switch to show.
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                // The fragment reads this extra key, so it must match the key the intent was
                // started with.
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.TEST_NOTIFICATIONS_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.NETWORK_ALERTS_ENABLED.key -> {
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.NETWORK_ALERTS_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.LIGHT_ALERT_ENABLED.key -> {
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.LIGHT_ALERT_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.VOICE_ALERT_ENABLED.key -> {
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.VOICE_ALERT_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key -> {
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.POP_UP_ALERTS_ENABLED.key -> {
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.POP_UP_ALERTS_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.CALLOUTS_ENABLED.key -> {
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.CALLOUTS_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.ALWAYS_ON_ENABLED.key -> {
                val fragment = SwitchSettingFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.ALWAYS_ON_ENABLED.key)
                fragment.arguments = bundle
                fragment
            }
            else -> {
                // Returning null makes setupToolbar stop before any fragment transaction.
                null
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        // No transaction is started once the activity is finishing or destroyed.
        if(isDestroyed || isFinishing) return

        supportFragmentManager.beginTransaction().apply {
            replace(ColorResourceIds.fragmentContainer, fragment)
            commit()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            title = titleText
            setNavigationOnClickListener {
                finish()
            }
        }

        // An unknown type leaves the toolbar titled but the container empty.
        showFragment(createFragment() ?: return)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarFrameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.applyEdgeToEdge(window, false)
        // A missing extra becomes an empty string and falls through to the defaults.
        detailType = intent.extras?.getString(SETTINGS_DETAIL_TYPE_EXTRA, "") ?: ""
        // Unlike the settings detail screen, setup runs only in onCreate. Returning from another
        // screen does not replace the fragment, but recreating the activity runs setup again.
        setupToolbar()
    }
}
