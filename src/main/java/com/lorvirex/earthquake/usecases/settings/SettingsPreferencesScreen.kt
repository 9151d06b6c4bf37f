package com.lorvirex.earthquake.usecases.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.preferences.PreferenceKey
import com.lorvirex.earthquake.R.string as StringRes
import com.lorvirex.earthquake.R.xml as XmlResourceIds
import analytics.ScreenViewEvent
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.settings.detail.SettingsDetailActivity
import com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences.SwitchDetailActivity
import com.lorvirex.earthquake.usecases.settings.preferences.MaterialCardWithActionButtonPreference
import com.lorvirex.earthquake.usecases.tutorial.EasDemoActivity
import com.lorvirex.earthquake.usecases.tutorial.EewDemoActivity

/**
 * Root settings list; each preference opens its target through the intent attached in
 * bindPreferences.
 */
class SettingsPreferencesScreen : PreferenceFragmentCompat() {

    /**
     * Set by the first resume, which directly follows onCreatePreferences, so the list is not
     * built twice on start.
     */
    private var initialResumeDone = false

    private fun bindPreferences() {
        // The remaining preferences are only bound while the three card preferences exist
        (findPreference<MaterialCardWithActionButtonPreference>("eew_preference") ?: return).intent =
            Intent(requireActivity(), EewDemoActivity::class.java)

        (findPreference<MaterialCardWithActionButtonPreference>("eas_preference") ?: return).intent =
            Intent(requireActivity(), EasDemoActivity::class.java)

        (findPreference<MaterialCardWithActionButtonPreference>("eew_non_critical_preference") ?: return).intent =
            Intent(requireActivity(), SwitchDetailActivity::class.java)
                .putExtra(
                    "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA",
                    PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key
                )

        // The source extra tells the premium screen which preference led there.
        findPreference<Preference>(PreferenceKey.ALWAYS_ON_ENABLED.key)?.intent =
            Intent(requireActivity(), PremiumActivity::class.java)
                .putExtra("source", PreferenceKey.ALWAYS_ON_ENABLED.key)

        findPreference<Preference>("eew")?.intent =
            Intent(requireActivity(), SettingsDetailActivity::class.java)
                .putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", "eew")

        findPreference<Preference>("accessibility")?.intent =
            Intent(requireActivity(), SettingsDetailActivity::class.java)
                .putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", "accessibility")

        findPreference<Preference>("notifications")?.intent =
            Intent(requireActivity(), SettingsDetailActivity::class.java)
                .putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", "notifications")

        findPreference<Preference>("rate_app")?.intent =
            Intent(Intent.ACTION_VIEW).apply {
                this.data = Uri.parse("https://appgallery.cloud.huawei.com/ag/n/app/APPGALLERY_APP_ID")
            }

        findPreference<Preference>("terms")?.intent = Intent(Intent.ACTION_VIEW).apply {
            this.data = Uri.parse("https://vendor.example/legal")
        }

        // The chooser makes the system always show the app picker instead of using a remembered
        // default share target.
        findPreference<Preference>("share_app")?.intent =
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply {
                    this.type = "text/plain"

                    this.putExtra(
                        Intent.EXTRA_TEXT,
                        requireActivity().resources.getString(StringRes.SHARE_APP_TEXT)
                    )
                },
                requireActivity().resources.getString(StringRes.SHARE_APP_TITLE)
            )

        findPreference<Preference>("author")?.intent = Intent(Intent.ACTION_VIEW).apply {
            this.data = Uri.parse("https://vendor.example/acerca")
        }
    }

    override fun onResume() {
        super.onResume()
        if (initialResumeDone) {
            // Later resumes rebuild the list from XML, so values changed on detail screens show
            // up, and intents must be bound again because the rebuilt preferences have none.
            setPreferencesFromResource(XmlResourceIds.ROOT_PREFERENCES, null)
            bindPreferences()
        } else {
            initialResumeDone = true
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Logs a screen view each time the preferences are created, including after the fragment
        // is recreated.
        V1().p(ScreenViewEvent())
        setPreferencesFromResource(XmlResourceIds.ROOT_PREFERENCES, rootKey)
        bindPreferences()
    }

    companion object
}
