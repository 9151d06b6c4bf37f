/*
 * Shows one preference detail screen, picked by a detail-type key in the fragment arguments, and
 * wires that screen's extras. onCreatePreferences sets the data store and then inflates one of
 * eight XML screens. Some screens get summary providers, an intent, switches that need premium
 * before they can be turned on, or test buttons that send a sample alert, a pop-up or queued
 * audio. onResume rebuilds the same screen on each resume after the first. Each rebuild replaces
 * the preference objects, so the setup helpers run again and attach new listeners.
 */
package app.settings

import app.alarm.AlertPlayer
import app.alertmanager.EqwAlertManager
import analytics.ScreenViewEvent
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.audio.ApplicationAudioRequest
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.settings.detail.SettingsDetailActivity
import com.lorvirex.earthquake.usecases.settings.preferences.MaterialSwitchDetailPreference
import com.lorvirex.earthquake.util.talnovik.model.Esdeca
import app.notification.NotificationDispatcher
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import premium.StoreProviderSession
import com.lorvirex.earthquake.R.string as StringRes
import com.lorvirex.earthquake.R.xml as XmlRes
import app.talnovik.stations.StationRegistry

// Shows the detail settings screen selected by the fragment arguments.
class SwitchSettingFragment : PreferenceFragmentCompat() {
    // The first onResume() call is skipped because onCreatePreferences() has already shown
    // the detail screen; every later call shows it again.
    private var hasResumedOnce = false

    /**
     * The rootKey parameter, here named detailType, is ignored. The screen comes only from the
     * arguments read by showDetailForExtra.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(bundle: Bundle?, detailType: String?) {
        // The data store is set before any screen is inflated. Preferences attached later that
        // have no data store of their own then read and write through ScreenViewEvent instead of
        // the default shared preferences.
        preferenceManager.preferenceDataStore = ScreenViewEvent()

        showDetailForExtra()
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreatePreferences, which has just built the screen, so it
        // only sets the flag.
        if(!hasResumedOnce)
            hasResumedOnce = true
        else
            showDetailForExtra()
    }

    private fun showDetailForExtra()
    {
        val bundle = arguments
        // If there are no arguments, no key, or a key that matches none of the branches, nothing
        // is inflated. The fragment then keeps whatever screen it already had, or none.
        if(bundle != null)
        {
            val settingsDetailKey = bundle.getString("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA")
            if(settingsDetailKey != null) {
                if(settingsDetailKey == PreferenceKey.TEST_NOTIFICATIONS_ENABLED.key) {
                    // A null rootKey inflates the whole XML as the root and replaces any earlier
                    // screen. The test-notification and network-alert screens need no further
                    // setup.
                    setPreferencesFromResource(XmlRes.test_notifications_settings, null)
                }
                else if(settingsDetailKey == PreferenceKey.NETWORK_ALERTS_ENABLED.key) {
                    setPreferencesFromResource(XmlRes.network_alerts_settings, null)
                }
                else if(settingsDetailKey == PreferenceKey.LIGHT_ALERT_ENABLED.key) {
                    setPreferencesFromResource(XmlRes.light_alert_settings, null)
                    setupLightAlertMode()
                }
                else if(settingsDetailKey == PreferenceKey.VOICE_ALERT_ENABLED.key) {
                    setPreferencesFromResource(XmlRes.voice_alert_settings, null)
                    setupVoiceAlerts()
                }
                else if(settingsDetailKey == PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key) {
                    setPreferencesFromResource(XmlRes.non_critical_alerts_settings, null)
                    setupMinorEarthquakeSound()
                }
                else if(settingsDetailKey == PreferenceKey.POP_UP_ALERTS_ENABLED.key) {
                    setPreferencesFromResource(XmlRes.pop_up_alerts_settings, null)
                    setupPopUpAlerts()
                }
                else if(settingsDetailKey == PreferenceKey.CALLOUTS_ENABLED.key) {
                    setPreferencesFromResource(XmlRes.callouts_settings, null)
                    setupCallouts()
                }
                else if(settingsDetailKey == PreferenceKey.ALWAYS_ON_ENABLED.key) {
                    setPreferencesFromResource(XmlRes.always_on_settings, null)
                    setupAlwaysOn()
                }
            }
        }
    }

    private fun setupLightAlertMode() {
        // Each setup helper looks up its preferences by key and returns early if the inflated XML
        // does not contain them.
        val listPreference = findPreference<ListPreference>(PreferenceKey.LIGHT_ALERT_MODE.key)
        if(listPreference == null) return

        // The library calls the provider again whenever the summary is needed, so the summary
        // follows the current value. For example, a value equal to the strobe-mode key shows the
        // strobe string, and an unknown or null value shows an empty summary.
        listPreference.setSummaryProvider { preference: Preference ->
            val selectedPreference = preference as ListPreference
            val keySet = selectedPreference.value
            // The summary names the selected light mode.
            when {
                keySet == PreferenceKey.LIGHT_ALERT_STROBE_MODE.key -> requireActivity().resources.getString(
                    StringRes.light_alert_strobe_mode
                )
                keySet == PreferenceKey.LIGHT_ALERT_SLOW_MODE.key -> requireActivity().resources.getString(
                    StringRes.light_alert_slow_mode
                )
                keySet == PreferenceKey.LIGHT_ALERT_STATIC_MODE.key -> requireActivity().resources.getString(
                    StringRes.light_alert_static_mode
                )
                else -> ""
            }
        }
    }

    private fun setupVoiceAlerts() {
        // Tapping the row fires the system text-to-speech settings action. The intent names no
        // component, so the device chooses which screen opens.
        val preference = findPreference<Preference>("voice_alert_output_settings")
        if(preference == null) return
        preference.setIntent(
            Intent("com.android.settings.TTS_SETTINGS")
        )
    }

    private fun setupMinorEarthquakeSound() {
        // The intent reopens the settings detail activity with the sound-selection key as its
        // detail type, so tapping the row opens that nested screen.
        val intent = Intent(requireActivity(), SettingsDetailActivity::class.java)
            .putExtra(
                "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION.key)

        val minorQuakesPreference =
            findPreference<Preference>(PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION.key)
        if(minorQuakesPreference == null) return
        minorQuakesPreference.setIntent(intent)
        // The summary reads the stored selection from PreferenceStore, not the preference's own
        // value. An unset value falls back to the default-sound constant, and any other stored
        // string gives an empty summary.
        minorQuakesPreference.setSummaryProvider { _: Preference ->
            val soundSelection = PreferenceStore.getString(
                PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION,
                "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND"
            )

            when(soundSelection) {
                "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND" -> requireActivity().resources.getString(StringRes.custom_alert_sound)
                "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND" -> requireActivity().resources.getString(StringRes.default_alert_sound)
                else -> {
                    ""
                }
            }
        }

        val testAlert = findPreference<Preference>("com.lorvirex.earthquake.TEST_NON_CRITICAL_ALERT")
        // An early return here skips only the test button. The intent and summary above are
        // already in place.
        if(testAlert == null) return
        testAlert.setOnPreferenceClickListener { _: Preference ->
            val alert =
                EqwAlertManager.buildZoneAlert(
                    AlertLevel.Zone.WATCH
                )
            val message =
                CloudMessageData(
                    CloudMessageType.Eqw(
                        alert.data,
                        true,
                    ),
                    alert.timePolicy,
                    null
                )

            // The message is stored as the current EQW message before it is dispatched as a
            // notification.
            EqwAlertManager.saveCurrentEqwMessage(message)
            NotificationDispatcher.dispatch(message)
            // Returning true marks the click as handled.
            true
        }

    }

    private fun setupPopUpAlerts() {
        val popUpAlertsPreference =
            findPreference<MaterialSwitchDetailPreference>(PreferenceKey.POP_UP_ALERTS_ENABLED.key)
        if(popUpAlertsPreference == null) return
        // Only a change to true is checked. Turning the switch off is always accepted, and a value
        // that is not a Boolean becomes null through as? and is also accepted.
        popUpAlertsPreference.setOnPreferenceChangeListener { _: Preference, newValue: Any? ->
            val targetState = newValue as? Boolean
            if (targetState == true) {
                // Enabling requires premium.
                if (!StoreProviderSession.isPremiumActive()) {
                    // The premium screen is told which preference sent the user there through the
                    // source extra.
                    requireActivity().startActivity(
                        Intent(requireActivity(), PremiumActivity::class.java)
                            .putExtra(
                                "source",
                                PreferenceKey.POP_UP_ALERTS_ENABLED.key
                            )
                    )
                    // Returning false rejects the change, so the switch stays off while the user
                    // sees the premium screen.
                    return@setOnPreferenceChangeListener false
                }
            }
            true
        }

        // Test Pop-Up
        val testPopUpAlert = findPreference<Preference>("com.lorvirex.earthquake.TEST_POPUP_ALERT")
        if(testPopUpAlert == null) return
        // Tapping always returns true, whether or not the overlay check passes.
        testPopUpAlert.setOnPreferenceClickListener { _: Preference ->
            // Without overlay permission only a hint is shown.
            if (Settings.canDrawOverlays(requireContext())) {
                // With overlay permission, the core service is started with the test pop-up action
                // and the ignore-preference extra set to true.
                ApplicationCore.startCoreService(
                    "com.lorvirex.earthquake.TEST_POPUP_ALERT",
                    bundleOf("com.lorvirex.earthquake.IGNORE_PREFERENCE_EXTRA" to true)
                )
            } else {
                Toast.makeText(
                    requireContext(),
                    resources.getString(StringRes.overlay_permission_required),
                    Toast.LENGTH_LONG
                ).show()
            }
            true
        }
    }

    private fun setupAlwaysOn() {
        val alwaysOnPreference =
            findPreference<MaterialSwitchDetailPreference>(PreferenceKey.ALWAYS_ON_ENABLED.key)
        if(alwaysOnPreference == null) return
        // This uses the same premium gate as pop-up alerts, keyed to the always-on preference and
        // reported as the source.
        alwaysOnPreference.setOnPreferenceChangeListener { _: Preference, newValue: Any? ->
            val targetState = newValue as? Boolean
            if (targetState == true) {
                // Enabling requires premium.
                if (!StoreProviderSession.isPremiumActive()) {
                    requireActivity().startActivity(
                        Intent(requireActivity(), PremiumActivity::class.java)
                            .putExtra(
                                "source",
                                PreferenceKey.ALWAYS_ON_ENABLED.key
                            )
                    )
                    return@setOnPreferenceChangeListener false
                }
            }
            true
        }
    }

    private fun setupCallouts() {
        val calloutsPreference =
            findPreference<MaterialSwitchDetailPreference>(PreferenceKey.CALLOUTS_ENABLED.key)
        if(calloutsPreference == null) return
        // This uses the same premium gate for callouts. The test button below is wired whether or
        // not premium is active.
        calloutsPreference.setOnPreferenceChangeListener { _: Preference, newValue: Any? ->
            val targetState = newValue as? Boolean
            if (targetState == true) {
                // Enabling requires premium.
                if (!StoreProviderSession.isPremiumActive()) {
                    requireActivity().startActivity(
                        Intent(requireActivity(), PremiumActivity::class.java)
                            .putExtra(
                                "source",
                                PreferenceKey.CALLOUTS_ENABLED.key
                            )
                    )
                    return@setOnPreferenceChangeListener false
                }
            }
            true
        }

        val testCalloutsAlert = findPreference<Preference>("com.lorvirex.earthquake.TEST_CALLOUTS")
        if(testCalloutsAlert == null) return
        // Three audio requests are queued in order: the default entry, the station's region
        // callout, then the WATCH zone sound. Both explicit requests use the same arguments 4, 4
        // and false.
        testCalloutsAlert.setOnPreferenceClickListener { _: Preference ->
            AlertPlayer.enqueueDefault()

            // The test callout uses the region of station 41206.
            val station = StationRegistry.getLocalStations()[41206]!! as Esdeca
            AlertPlayer.enqueue(
                ApplicationAudioRequest(
                    station.region.callout,
                    4,
                    4,
                    false,
                )
            )
            AlertPlayer.enqueue(
                ApplicationAudioRequest(
                    AlertLevel.zoneSoundUri(
                        AlertLevel.Zone.WATCH
                    ),
                    4,
                    4,
                    false,
                )
            )
            true
        }
    }

    companion object
}
