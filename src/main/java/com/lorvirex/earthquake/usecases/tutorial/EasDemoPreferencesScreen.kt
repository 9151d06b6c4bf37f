/*
 * Shows the EAS demo preference list and wires its test item to post a sample critical-alert
 * notification. The hierarchy comes from one XML resource, which onCreatePreferences loads once
 * and onResume reloads on every later resume. Each load is followed by setupTestAlertPreference,
 * because a reload replaces the Preference objects and their listeners with them. A click builds a
 * CloudMessageData and hands it to NotificationDispatcher.dispatch.
 */
package com.lorvirex.earthquake.usecases.tutorial

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.notification.NotificationDispatcher
import com.lorvirex.earthquake.R.string as StringRes
import com.lorvirex.earthquake.R.xml as XmlResourceIds
import app.time.ServerTimeSync
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.notifications.model.InterruptionLevel
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels

class EasDemoPreferencesScreen : PreferenceFragmentCompat() {
    /**
     * False until the first onResume; it belongs to the fragment instance, so a recreated fragment
     * skips the reload on its first resume again.
     */
    private var firstResume: Boolean = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        savedInstanceState.toString()
        setPreferencesFromResource(XmlResourceIds.EAS_DEMO_PREFERENCES, rootKey)
        this.setupTestAlertPreference()
    }

    override fun onResume() {
        super.onResume()
        // The first resume directly follows onCreatePreferences, so nothing is reloaded then.
        when (this.firstResume) {
            false -> {
                this.firstResume = true
            }

            true -> {
                setPreferencesFromResource(XmlResourceIds.EAS_DEMO_PREFERENCES, null)
                this.setupTestAlertPreference()
            }
        }
    }

    private fun setupTestAlertPreference() {
        val preference =
            this.findPreference<Preference>("com.lorvirex.earthquake.TEST_CRITICAL_ALERT") ?: return
        preference.setOnPreferenceClickListener { onTestAlertClick(this, it) }
    }

    companion object {
        private fun onTestAlertClick(view: EasDemoPreferencesScreen, preference: Preference): Boolean {
            // Builds a notification-type message at critical interruption level on the
            // OTHER_EMERGENCIES channel, timed from the server-corrected clock with a 120-second
            // time to live.
            val cloudMessageData = CloudMessageData(
                messageType = CloudMessageType.Notification(
                    false,
                    null,
                    title = view.resources.getString(StringRes.CRITICAL_ALERT_TITLE),
                    body = view.resources.getString(StringRes.CRITICAL_ALERT_SUMMARY),
                    interruptionLevel = InterruptionLevel.CRITICAL_NOTIFICATION,
                    notificationChannel = NotificationChannels.OTHER_EMERGENCIES,
                ),
                timePolicy = CloudMessageTimePolicy(
                    neverExpires = false,
                    originDate = "",
                    originTimestampInMills = ServerTimeSync.getCorrectedCurrentTimeMillis(),
                    timeToLiveInSec = 120,
                ),
                id = null,
            )
            NotificationDispatcher.dispatch(cloudMessageData)
            // True tells the preference framework the click was handled.
            return true
        }
    }
}
