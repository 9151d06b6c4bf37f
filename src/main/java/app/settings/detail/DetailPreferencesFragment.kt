/*
 * Builds one of several settings detail screens and wires up its preferences. The screen is chosen
 * by a type string in the fragment arguments. The preferences launch further detail activities,
 * show On/Off or sound-name summaries, open a picker for custom sounds, play test sounds and
 * request a home-screen widget pin. onCreatePreferences inflates the XML for the type and then
 * calls the matching bind method; that order is required because the bind methods look preferences
 * up by key, and most return early when a required one is missing. Test playback goes through
 * playTestSound, which owns the single mediaPlayer and a delayed repeatRunnable posted on
 * ApplicationCore.applicationHandler that stops playback after a fixed time.
 */
package app.settings.detail

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import analytics.ScreenViewEvent
import device.DeviceBrand
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.res.StyleIds
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import com.lorvirex.earthquake.R.xml as XmlResourceIds
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.widgets.MiniSemaphoreWidgetProvider as SemaphoreWidgetProvider
import com.lorvirex.earthquake.usecases.settings.detail.SettingsDetailActivity
import com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences.SwitchDetailActivity
import com.lorvirex.earthquake.usecases.settings.preferences.MaterialSwitchDetailPreference

/**
 * Displays the detail settings pages (early warning, notifications, accessibility, alert sounds and widgets).
 */
class DetailPreferencesFragment : PreferenceFragmentCompat() {
    /**
     * Holds the one test-sound player, or null when nothing has been started or the last one was
     * released. Click handlers read its isPlaying state to decide whether a tap starts or stops
     * playback, so it must be nulled whenever the player is released.
     */
    private var mediaPlayer: MediaPlayer? = null

    //Runs once the test sound has played (3 seconds, or 6 seconds for the minor earthquake sound)
    //to stop the player and reset the icons. The callback is cancelled when the user leaves the page.
    private val repeatRunnable = Runnable { replayTestSound() }

    //Stops the test sound and restores the play icons, as long as the page is still shown
    private fun replayTestSound() {
        // When the fragment is leaving or hidden, the callback does nothing; onPause has already
        // released the player and removed the callback in that case, and requireActivity() could
        // throw once the fragment is detached.
        if (isRemoving || isDetached || !isVisible) {
            return
        }

        // The cancel path releases the player, restores both play icons and removes the callback
        // that is running now; the third argument only matters when starting playback.
        playTestSound(true, true, false)
    }

    //If the user navigates away from this page, the media player stops and the runnable callback is cancelled
    override fun onPause() {
        super.onPause()
        // isEnabled is false here, so icons are left alone while pausing; the player is still
        // released and the pending stop callback removed, so no sound continues and no callback
        // fires on a hidden page.
        playTestSound(true, false, false)
    }


    //Always releases the current media player first. If calledByCancel is true, the pending callback is cancelled.
    //Otherwise a new media player plays the test sound and repeatRunnable is scheduled after 3 seconds
    //(6 seconds when isEewn is true). isEnabled controls whether the icons of the test preferences are updated.
    private fun playTestSound(
        calledByCancel: Boolean,
        isEnabled: Boolean,
        isEewn: Boolean,
    ) {
        // Early validation
        if (ApplicationCore.applicationHandler == null) {
            // Scheduling and cancelling both go through ApplicationCore.applicationHandler, so
            // without it neither playback nor the stop callback can work; the method returns
            // before touching the player.
            ErrorLogger.log(
                Exception("DetailPreferencesScreenSession.applicationHandler cannot be null."),
            )
            return
        }

        // Clean up existing media player
        try {
            // Cleanup runs before any new start, so there is never more than one player. stop() is
            // called only while playing, because MediaPlayer throws IllegalStateException on
            // stop() in some states. The separate try blocks let release() still run if stop or
            // reset fails, and the finally clears the field even if release() throws.
            mediaPlayer?.let { mp ->
                try {
                    if (mp.isPlaying) mp.stop()
                    mp.reset()
                } catch (e: Exception) {
                    e.toString()
                }
                try {
                    mp.release()
                } catch (e: Exception) {
                    e.toString()
                } finally {
                    mediaPlayer = null
                }
            }

            // Update preference icons
            if (isEnabled) {
                // Both test keys are updated on every call, whichever page is shown;
                // findPreference returns null for the one not in the current screen, and the null
                // checks skip it.
                val eqnPref = findPreference<Preference>("com.lorvirex.earthquake.TEST_EQN_SOUND")
                if (eqnPref != null) {
                    val playIcon = ContextCompat.getDrawable(requireActivity(), DrawableResourceIds.playIcon)
                    eqnPref.icon = playIcon
                }
                val eqwPref = findPreference<Preference>("com.lorvirex.earthquake.TEST_EQW_SOUND")
                if (eqwPref != null) {
                    val playIcon = ContextCompat.getDrawable(requireActivity(), DrawableResourceIds.playIcon)
                    eqwPref.icon = playIcon
                }
            }

            // Removing the pending callback here keeps a stop scheduled for an earlier playback
            // from firing later and resetting icons again.
            if (calledByCancel) {
                // Cancel repeat callback
                ApplicationCore.applicationHandler!!.removeCallbacks(repeatRunnable)
            } else {
                // Start new playback
                mediaPlayer = MediaPlayer()
                // isEewn selects both the sound and the stop delay: true gives the WATCH zone and
                // 6000 ms, false the WARNING zone and 3000 ms. For example, the minor test click
                // passes true, so its sound is stopped after 6 seconds.
                mediaPlayer!!.setDataSource(requireContext(), AlertLevel.zoneSoundUri(if (isEewn) AlertLevel.Zone.WATCH else AlertLevel.Zone.WARNING))
                // prepare() is synchronous and blocks until the source is ready. A failure in
                // setDataSource, prepare or start jumps to the outer catch, so the icons stay on
                // play and no stop callback is posted.
                mediaPlayer?.prepare()
                mediaPlayer?.start()

                // Update icons to show playing state
                if (isEnabled) {
                    // Icons switch to stop only after start() has returned without throwing.
                    val eqnPref = findPreference<Preference>("com.lorvirex.earthquake.TEST_EQN_SOUND")
                    if (eqnPref != null) {
                        val stopIcon = ContextCompat.getDrawable(requireActivity(), DrawableResourceIds.stopIcon)
                        eqnPref.icon = stopIcon
                    }
                    val eqwPref = findPreference<Preference>("com.lorvirex.earthquake.TEST_EQW_SOUND")
                    if (eqwPref != null) {
                        val stopIcon = ContextCompat.getDrawable(requireActivity(), DrawableResourceIds.stopIcon)
                        eqwPref.icon = stopIcon
                    }
                }

                // Schedule repeat callback
                ApplicationCore.applicationHandler!!.postDelayed(repeatRunnable, if (isEewn) 6000L else 3000L)
            }
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.log(e)
        }
    }

    /**
     * If the light-alert preference is missing, the voice preference is not bound either. Both
     * summaries come from the switch's own checked state rather than from PreferenceStore.
     */
    private fun bindAccessibilityPreferences() {
        val lightAlertKey = PreferenceKey.LIGHT_ALERT_ENABLED
        val lightPref =
            findPreference<MaterialSwitchDetailPreference>(lightAlertKey.key) ?: return

        // SwitchDetailActivity receives the preference key under EXTRA_ACTIVITY_DETAIL_TYPE, the
        // same extra name used to pass screen types.
        val lightIntent = Intent(requireActivity(), SwitchDetailActivity::class.java)
            .putExtra(EXTRA_ACTIVITY_DETAIL_TYPE, lightAlertKey.key)
        lightPref.setLaunchIntent(lightIntent)
        lightPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            lightAlertSummary(pref as MaterialSwitchDetailPreference)
        }

        val voiceAlertKey = PreferenceKey.VOICE_ALERT_ENABLED
        val voicePref =
            findPreference<MaterialSwitchDetailPreference>(voiceAlertKey.key) ?: return

        val voiceIntent = Intent(requireActivity(), SwitchDetailActivity::class.java)
            .putExtra(
                EXTRA_ACTIVITY_DETAIL_TYPE,
                voiceAlertKey.key,
            )
        voicePref.setLaunchIntent(voiceIntent)
        voicePref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            voiceAlertSummary(pref as MaterialSwitchDetailPreference)
        }
    }


    /**
     * Evaluated by androidx each time the summary is shown, so it follows the current checked
     * state: checked gives stateOn, unchecked stateOff.
     */
    private fun lightAlertSummary(pref: MaterialSwitchDetailPreference): CharSequence {
        return if (pref.isChecked()) {
            requireActivity().resources.getString(StringRes.stateOn)
        } else {
            requireActivity().resources.getString(StringRes.stateOff)
        }
    }


    private fun voiceAlertSummary(pref: MaterialSwitchDetailPreference): CharSequence {
        return if (pref.isChecked()) {
            requireActivity().resources.getString(StringRes.stateOn)
        } else {
            requireActivity().resources.getString(StringRes.stateOff)
        }
    }

    /**
     * The lookups form a chain: a missing preference stops binding for all the ones after it, so
     * without the sound-selection preference nothing on this page is bound. Preference.intent
     * makes androidx start that activity on click when no click listener consumes the click.
     */
    private fun bindEewPreferences() {
        val alertSoundPref = findPreference<Preference>(PreferenceKey.ALERT_SOUND_SELECTION.key) ?: return
        // Sound selection and semaphore widgets open SettingsDetailActivity, while on/off items
        // open SwitchDetailActivity. The extras ALERT_SOUND_SELECTION.key and
        // SEMAPHORE_WIDGETS.key match branches in onCreatePreferences.
        alertSoundPref.intent = Intent(requireActivity(), SettingsDetailActivity::class.java)
            .putExtra(EXTRA_ACTIVITY_DETAIL_TYPE, PreferenceKey.ALERT_SOUND_SELECTION.key)
        alertSoundPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            eewSoundSummary(pref)
        }

        // These are plain Preferences, so their summaries read the stored values from
        // PreferenceStore instead of a switch's checked state.
        val nonCriticalPref =
            findPreference<Preference>(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key) ?: return
        nonCriticalPref.intent = Intent(requireActivity(), SwitchDetailActivity::class.java)
            .putExtra(
                EXTRA_ACTIVITY_DETAIL_TYPE,
                PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key,
            )
        nonCriticalPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            nonCriticalAlertsSummary(pref)
        }

        val popUpPref = findPreference<Preference>(PreferenceKey.POP_UP_ALERTS_ENABLED.key) ?: return
        popUpPref.intent = Intent(requireActivity(), SwitchDetailActivity::class.java)
            .putExtra(
                EXTRA_ACTIVITY_DETAIL_TYPE,
                PreferenceKey.POP_UP_ALERTS_ENABLED.key,
            )
        popUpPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            popUpAlertsSummary(pref)
        }

        val calloutsPref = findPreference<Preference>(PreferenceKey.CALLOUTS_ENABLED.key) ?: return
        calloutsPref.intent = Intent(requireActivity(), SwitchDetailActivity::class.java)
            .putExtra(
                EXTRA_ACTIVITY_DETAIL_TYPE,
                PreferenceKey.CALLOUTS_ENABLED.key,
            )
        calloutsPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            calloutsSummary(pref)
        }

        val semaphorePref = findPreference<Preference>(PreferenceKey.SEMAPHORE_WIDGETS.key) ?: return
        semaphorePref.intent = Intent(requireActivity(), SettingsDetailActivity::class.java)
            .putExtra(
                EXTRA_ACTIVITY_DETAIL_TYPE,
                PreferenceKey.SEMAPHORE_WIDGETS.key,
            )
    }

    /**
     * When no value is stored, the default key is returned, which maps to the default sound name.
     * Any value outside the four known keys yields an empty summary.
     */
    private fun eewSoundSummary(pref: Preference): CharSequence {
        return when (
            PreferenceStore.getString(
                PreferenceKey.ALERT_SOUND_SELECTION,
                "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND",
            )
        ) {
            "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND" ->
                requireActivity().resources.getString(StringRes.defaultAlertSoundName)
            "com.lorvirex.earthquake.TALNOVIK_ALERT_SOUND" ->
                requireActivity().resources.getString(StringRes.talnovikAlertSoundName)
            "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND" ->
                requireActivity().resources.getString(StringRes.customAlertSoundName)
            "com.lorvirex.earthquake.CBS_ALERT_SOUND" ->
                requireActivity().resources.getString(StringRes.cbsAlertSoundName)
            else -> ""
        }
    }

    private fun nonCriticalAlertsSummary(pref: Preference): CharSequence {
        // The defaults differ: with nothing stored, non-critical alerts show stateOn, while pop-up
        // alerts and callouts show stateOff.
        return if (PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, true)) {
            requireActivity().resources.getString(StringRes.stateOn)
        } else {
            requireActivity().resources.getString(StringRes.stateOff)
        }
    }

    private fun popUpAlertsSummary(pref: Preference): CharSequence {
        return if (PreferenceStore.getBoolean(PreferenceKey.POP_UP_ALERTS_ENABLED, false)) {
            requireActivity().resources.getString(StringRes.stateOn)
        } else {
            requireActivity().resources.getString(StringRes.stateOff)
        }
    }

    private fun calloutsSummary(pref: Preference): CharSequence {
        return if (PreferenceStore.getBoolean(PreferenceKey.CALLOUTS_ENABLED, false)) {
            requireActivity().resources.getString(StringRes.stateOn)
        } else {
            requireActivity().resources.getString(StringRes.stateOff)
        }
    }

    /**
     * If the sound-selection preference is missing, the test-sound button on this page is not
     * bound either.
     */
    private fun bindMinorQuakeSoundPreferences() {
        val minorSoundPref =
            findPreference<Preference>(PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION.key) ?: return
        minorSoundPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            minorQuakeSoundSummary(pref)
        }
        minorSoundPref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { pref, newValue ->
                minorQuakeSoundChange(pref, newValue)
            }

        val testSoundPref = findPreference<Preference>("com.lorvirex.earthquake.TEST_EQN_SOUND") ?: return
        testSoundPref.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { pref: Preference ->
                minorTestSoundClick(pref)
            }
    }

    /**
     * Only the custom and default keys are recognised here; the two other sound values that
     * eewSoundSummary maps give an empty summary on this page.
     */
    private fun minorQuakeSoundSummary(pref: Preference): CharSequence {
        val selected = PreferenceStore.getString(
            PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION,
            "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND",
        )

        return when (selected) {
            "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND" ->
                requireActivity().resources.getString(StringRes.customAlertSoundName)
            "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND" ->
                requireActivity().resources.getString(StringRes.defaultAlertSoundName)
            else -> ""
        }
    }

    private fun minorQuakeSoundChange(pref: Preference, newValue: Any?): Boolean {
        val newValueString = newValue as? String
        if (newValueString == "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND") {
            val activity = requireActivity() as? SettingsDetailActivity
            activity?.minorSoundLauncher?.launch(arrayOf("audio/*"))
        }
        return true
    }

    /**
     * Acts as a toggle. Unlike the warning test, the minor sound starts at once with no
     * confirmation dialog.
     */
    private fun minorTestSoundClick(pref: Preference): Boolean {
        try {
            // The null check guards the !! that follows; a released player is always null, so a
            // stopped sound takes the start branch.
            val isPlaying = mediaPlayer != null && mediaPlayer!!.isPlaying

            if (isPlaying) {
                playTestSound(true, true, true)
            } else {
                playTestSound(false, true, true)
            }
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.log(e)
        }

        // Returning true marks the click as handled by this listener.
        return true
    }

    private fun bindAlertSoundPreferences() {
        val alertSoundPref = findPreference<Preference>(PreferenceKey.ALERT_SOUND_SELECTION.key) ?: return
        alertSoundPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            alertSoundSummary(pref)
        }
        alertSoundPref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { pref, newValue ->
                alertSoundChange(pref, newValue)
            }

        val testSoundPref = findPreference<Preference>("com.lorvirex.earthquake.TEST_EQW_SOUND") ?: return
        testSoundPref.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { pref: Preference ->
                alertTestSoundClick(pref)
            }
    }

    private fun alertSoundSummary(pref: Preference): CharSequence {
        val selected = PreferenceStore.getString(
            PreferenceKey.ALERT_SOUND_SELECTION,
            "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND",
        )
        return when (selected) {
            "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND" -> requireActivity().resources.getString(
                StringRes.defaultAlertSoundName,
            )
            "com.lorvirex.earthquake.TALNOVIK_ALERT_SOUND" -> requireActivity().resources.getString(
                StringRes.talnovikAlertSoundName,
            )
            "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND" -> requireActivity().resources.getString(
                StringRes.customAlertSoundName,
            )
            "com.lorvirex.earthquake.CBS_ALERT_SOUND" -> requireActivity().resources.getString(
                StringRes.cbsAlertSoundName,
            )
            else -> ""
        }
    }

    /**
     * Same flow as minorQuakeSoundChange, but it uses the activity's alertSoundLauncher for the
     * main alert sound.
     */
    private fun alertSoundChange(pref: Preference, newValue: Any?): Boolean {
        val newValueString = newValue as? String
        if (newValueString == "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND") {
            val activity = requireActivity() as? SettingsDetailActivity
            activity?.alertSoundLauncher?.launch(arrayOf("audio/*"))
        }
        return true
    }

    private fun alertTestSoundClick(pref: Preference): Boolean {
        try {
            val isPlaying = mediaPlayer != null && mediaPlayer!!.isPlaying

            if (isPlaying) {
                playTestSound(true, true, false)
            } else {
                // Starting the warning test sound needs confirmation first. Only the positive
                // button plays it; the negative button has no listener and just dismisses, and the
                // dialog can also be cancelled by tapping outside it.
                MaterialAlertDialogBuilder(
                    requireActivity(),
                    StyleIds.dialogTheme,
                )
                    .setTitle(requireActivity().resources.getString(StringRes.testSoundTitle))
                    .setMessage(requireActivity().resources.getString(StringRes.testSoundMessage))
                    .setIcon(
                        ContextCompat.getDrawable(
                            requireActivity(),
                            DrawableResourceIds.alertIcon,
                        ),
                    )
                    .setCancelable(true)
                    .setNegativeButton(
                        requireActivity().resources.getString(StringRes.cancel),
                        null,
                    )
                    .setPositiveButton(
                        requireActivity().resources.getString(StringRes.confirm),
                    ) { dialog: DialogInterface?, which: Int ->
                        onConfirmTestSound(
                            dialog, which,
                        )
                    }
                    .show()
            }
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.log(e)
        }
        return true
    }

    /**
     * The dialog and button arguments are ignored; playback uses the WARNING zone and is stopped
     * after 3000 ms.
     */
    private fun onConfirmTestSound(dialog: DialogInterface?, which: Int) {
        playTestSound(false, true, false)
    }

    /**
     * The first two switches form an early-return chain, but the notification-channels entry is
     * optional and is bound only when present.
     */
    private fun bindNotificationPreferences() {
        val testNotifKey = PreferenceKey.TEST_NOTIFICATIONS_ENABLED
        val testNotifPref =
            findPreference<MaterialSwitchDetailPreference>(testNotifKey.key) ?: return
        val testNotifIntent = Intent(requireActivity(), SwitchDetailActivity::class.java)
            .putExtra(EXTRA_ACTIVITY_DETAIL_TYPE, testNotifKey.key)
        testNotifPref.setLaunchIntent(testNotifIntent)
        testNotifPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            testNotificationsSummary(pref as MaterialSwitchDetailPreference)
        }

        val networkNotifKey = PreferenceKey.NETWORK_ALERTS_ENABLED
        val networkNotifPref =
            findPreference<MaterialSwitchDetailPreference>(networkNotifKey.key) ?: return
        val networkNotifIntent = Intent(requireActivity(), SwitchDetailActivity::class.java)
            .putExtra(
                EXTRA_ACTIVITY_DETAIL_TYPE,
                networkNotifKey.key,
            )
        networkNotifPref.setLaunchIntent(networkNotifIntent)
        networkNotifPref.summaryProvider = Preference.SummaryProvider { pref: Preference ->
            networkAlertsSummary(pref as MaterialSwitchDetailPreference)
        }

        val notificationChannelsPref = findPreference<Preference>("notifications_channels")
        if (notificationChannelsPref != null) {
            notificationChannelsPref.setOnPreferenceClickListener { pref: Preference ->
                openNotificationChannels(pref)
            }
        }
    }


    private fun testNotificationsSummary(pref: MaterialSwitchDetailPreference): CharSequence {
        return if (pref.isChecked()) {
            requireActivity().resources.getString(StringRes.stateOn)
        } else {
            requireActivity().resources.getString(StringRes.stateOff)
        }
    }


    private fun networkAlertsSummary(pref: MaterialSwitchDetailPreference): CharSequence {
        return if (pref.isChecked()) {
            requireActivity().resources.getString(StringRes.stateOn)
        } else {
            requireActivity().resources.getString(StringRes.stateOff)
        }
    }

    /**
     * Delegates to DeviceBrand and reports the click as handled.
     */
    private fun openNotificationChannels(pref: Preference): Boolean {
        DeviceBrand.openNotificationSettings(requireActivity())
        return true
    }

    private fun bindSemaphoreWidgetPreference() {
        val addWidgetPref =
            findPreference<Preference>(ADD_WIDGET_TO_HOME_SCREEN) ?: return

        addWidgetPref.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { pref: Preference -> onAddWidgetClick(pref) }
    }

    /**
     * Every path returns true, including failures, which are only logged.
     */
    private fun onAddWidgetClick(pref: Preference): Boolean {
        try {
            // A missing widget manager raises the shared error from ApplicationCore, which the
            // catch below logs.
            if (ApplicationCore.appWidgetManager == null) {
                throw ApplicationCore.widgetManagerNullError
            }

            // The SDK check comes first, and && short-circuits, so isRequestPinAppWidgetSupported,
            // added in API 26, is never queried on older versions. Those versions get the
            // unsupported dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ApplicationCore.appWidgetManager!!.isRequestPinAppWidgetSupported
            ) {
                // Null extras and a null success callback: the launcher shows its own
                // confirmation, and nothing runs here when the pin succeeds.
                ApplicationCore.appWidgetManager!!.requestPinAppWidget(
                    ComponentName(
                        requireContext(),
                        SemaphoreWidgetProvider::class.java,
                    ),
                    null,
                    null,
                )

                return true
            } else {
                showWidgetPinUnsupported()
                return true
            }
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.log(e)
        }
        return true
    }

    /**
     * Uses the default dialog theme, unlike the test-sound dialog; the OK button has no listener
     * and only dismisses.
     */
    private fun showWidgetPinUnsupported() {
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(resources.getString(StringRes.widgetPinUnsupportedTitle))
            .setMessage(
                resources.getString(StringRes.widgetPinUnsupportedMessage),
            )
            .setPositiveButton(resources.getString(StringRes.ok), null)
            .show()
    }

    /**
     * The screen type comes from the fragment arguments; s is the rootKey, which androidx uses to
     * pick a nested PreferenceScreen when non-null.
     */
    override fun onCreatePreferences(bundle: Bundle?, s: String?) {
        bundle.toString()
        // Set before inflation so every preference created from the XML reads and writes through
        // this data store instead of the default shared preferences.
        preferenceManager.preferenceDataStore = ScreenViewEvent()

        // Resolve current screen type
        val intent = arguments
        // With null arguments or no type extra, type stays null, nothing is inflated and the
        // screen is empty.
        var type: String? = null
        if (intent != null) {
            type = intent.getString(EXTRA_ACTIVITY_DETAIL_TYPE)
        }

        // Apply screen type & bind UI
        if (type != null) {
            // Three screens use literal type strings and three use PreferenceKey keys; an unknown
            // type also leaves the screen empty. Each bind runs after its inflate because
            // findPreference needs the inflated tree.
            when (type) {
                "eew" -> {
                    this.setPreferencesFromResource(XmlResourceIds.eew, s)
                    bindEewPreferences()
                }
                "notifications" -> {
                    this.setPreferencesFromResource(XmlResourceIds.notifications, s)
                    bindNotificationPreferences()
                }
                "accessibility" -> {
                    this.setPreferencesFromResource(XmlResourceIds.accessibility, s)
                    bindAccessibilityPreferences()
                }
                PreferenceKey.ALERT_SOUND_SELECTION.key -> {
                    this.setPreferencesFromResource(XmlResourceIds.alertSound, s)
                    bindAlertSoundPreferences()
                }
                PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION.key -> {
                    this.setPreferencesFromResource(XmlResourceIds.minorSound, s)
                    bindMinorQuakeSoundPreferences()
                }
                PreferenceKey.SEMAPHORE_WIDGETS.key -> {
                    this.setPreferencesFromResource(XmlResourceIds.semaphoreWidgets, s)
                    bindSemaphoreWidgetPreference()
                }
                else -> {
                    // No preferences to bind
                }
            }
        }
    }

    companion object {
        /**
         * Key of the preference whose click requests pinning the semaphore widget.
         */
        private const val ADD_WIDGET_TO_HOME_SCREEN: String =
            "com.lorvirex.earthquake.ADD_WIDGET_TO_HOME_SCREEN"

        /**
         * Extra name used both to read the screen type from the arguments and to tag intents that
         * open further detail pages.
         */
        private const val EXTRA_ACTIVITY_DETAIL_TYPE: String =
            "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA"
    }
}
