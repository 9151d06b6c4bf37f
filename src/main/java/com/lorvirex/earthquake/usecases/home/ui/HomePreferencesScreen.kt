/*
 * Shows the app preference screen from XML and gives four link preferences ACTION_VIEW intents, so
 * that tapping one opens its URI. The first onResume only sets a flag. Every later resume rebuilds
 * the whole hierarchy from the top and rebinds the links.
 */
package com.lorvirex.earthquake.usecases.home.ui

import android.content.Intent
import android.os.Bundle
import androidx.core.net.toUri
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.lorvirex.earthquake.R.xml as XmlResourceIds
import java.util.Objects

class HomePreferencesScreen: PreferenceFragmentCompat() {

    /**
     * False until the first onResume, which lets that resume skip a reload because
     * onCreatePreferences has just loaded the screen.
     */
    private var resumed = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Objects.toString(savedInstanceState)
        setPreferencesFromResource(XmlResourceIds.app_preferences, rootKey)
        bindExternalLinks()
    }

    override fun onResume() {
        super.onResume()
        if (!resumed) {
            resumed = true
        } else {
            // Rebuilds from the top level (null root) rather than the original rootKey. The new
            // Preference objects have no intents, so the links are bound again.
            setPreferencesFromResource(XmlResourceIds.app_preferences, null)
            bindExternalLinks()
        }
    }

    // Stops at the first preference that is missing; later links stay unbound.
    private fun bindExternalLinks() {

        // A preference with an intent launches it when clicked. A missing key makes the elvis
        // branch return.
        findPreference<Preference>("twitter_notifications_preference")?.apply {

            intent = Intent(Intent.ACTION_VIEW).apply {
                data = "https://x.com/ExampleAlerts".toUri()
            }
        } ?: return

        findPreference<Preference>("telegram_notifications_preference")?.apply {

            intent = Intent(Intent.ACTION_VIEW).apply {
                data = "https://t.me/ExampleAlerts".toUri()
            }
        } ?: return

        findPreference<Preference>("about_talnovik_preference")?.apply {

            intent = Intent(Intent.ACTION_VIEW).apply {
                data = "http://cires.org.mx/talnovik_n.php".toUri()
            }
        } ?: return

        // As the last lookup, this one needs no early return when the key is missing.
        findPreference<Preference>("about_sassla_preference")?.apply {

            intent = Intent(Intent.ACTION_VIEW).apply {
                data = "https://alerts.example".toUri()
            }
        }
    }

    companion object
}
