/*
 * Shows the home settings screen from an XML preference resource and connects its cards and rows
 * to demo activities, a detail activity or web pages by setting each preference's intent, so the
 * preference framework launches that intent on tap. onCreatePreferences inflates the resource and
 * binds the intents once. onResume skips its first call and, on each later one, inflates again and
 * rebinds, so the screen is rebuilt whenever the user comes back. The only shared state is the
 * resume flag.
 */
package com.lorvirex.earthquake.usecases.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences.SwitchDetailActivity
import com.lorvirex.earthquake.usecases.settings.preferences.MaterialCardWithActionButtonPreference
import com.lorvirex.earthquake.usecases.tutorial.EasDemoActivity
import com.lorvirex.earthquake.usecases.tutorial.EewDemoActivity
import app.preferences.PreferenceKey
import java.util.Objects

class HomePreferencesScreen internal constructor() : PreferenceFragmentCompat() {
    override fun onCreatePreferences(
        savedInstanceState: android.os.Bundle?,
        rootKey: String?
    ) {
        Objects.toString(savedInstanceState)
        this.setPreferencesFromResource(R.xml.home_preferences, rootKey)
        this.bindPreferenceIntents()
    }

    override fun onResume() {
        super.onResume()

        // The first resume directly follows onCreatePreferences, so only later resumes reload
        if (hasResumedOnce.not()) {
            hasResumedOnce = true
            return
        }
        // Inflating again replaces the hierarchy with new Preference objects that carry no
        // intents, so binding must follow. A null rootKey inflates from the resource's root.
        this.setPreferencesFromResource(R.xml.home_preferences, null)
        this.bindPreferenceIntents()
    }

    /**
     * Binding stops at the first key that is not found, because each ?: return skips every later
     * preference. A missing eew_preference therefore leaves all seven preferences without intents.
     * The last preference has no return because nothing follows it.
     */
    private fun bindPreferenceIntents() {
        val eewDemoIntent = Intent(requireContext(), EewDemoActivity::class.java)
        val eewDemoPreference: MaterialCardWithActionButtonPreference? =
            findPreference("eew_preference")
        eewDemoPreference?.apply {
            intent = eewDemoIntent
        } ?: return
        val easDemoIntent = Intent(requireContext(), EasDemoActivity::class.java)
        val easDemoPreference: MaterialCardWithActionButtonPreference? =
            findPreference("eas_preference")
        easDemoPreference?.apply {
            intent = easDemoIntent
        } ?: return
        val detailActivityIntent =
            Intent(
                requireContext(),
                SwitchDetailActivity::class.java
            )
        // Passes the key string of NON_CRITICAL_ALERTS_ENABLED to SwitchDetailActivity under this
        // extra name, so the name must match what that activity reads.
        detailActivityIntent.putExtra(
            "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA",
            PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key
        )

        val detailPreferences: MaterialCardWithActionButtonPreference? =
            findPreference("eew_non_critical_preference")
        detailPreferences?.apply {
            intent = detailActivityIntent
        } ?: return
        // ACTION_VIEW with a web URI lets the system pick an app, such as a browser, to open the
        // page.
        val twitterNotificationsIntent =
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://social.example/alerts")
            }
        val twitterNotificationsPreference: Preference? =
            findPreference("twitter_notifications_preference")
        twitterNotificationsPreference?.apply {
            intent = twitterNotificationsIntent
        } ?: return
        val telegramNotificationsIntent =
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://chat.example/alerts")
            }
        val telegramNotificationsPreference: Preference? =
            findPreference("telegram_notifications_preference")
        telegramNotificationsPreference?.apply {
            intent = telegramNotificationsIntent
        } ?: return
        val aboutSaselIntent =
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("http://cires.org.mx/talnovik_n.php")
            }
        val aboutSaselPreference: Preference? =
            findPreference("about_talnovik_preference")
        aboutSaselPreference?.apply {
            intent = aboutSaselIntent
        } ?: return
        val aboutSasslaIntent =
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://alerts.example")
            }
        val aboutSasslaPreference: Preference? =
            findPreference("about_sassla_preference")
        aboutSasslaPreference?.apply {
            intent = aboutSasslaIntent
        }
    }

    /**
     * Held only in memory, so a recreated fragment starts at false again. That fits, because its
     * new onCreatePreferences has just inflated and bound the screen.
     */
    private var hasResumedOnce = false
    companion object
}
