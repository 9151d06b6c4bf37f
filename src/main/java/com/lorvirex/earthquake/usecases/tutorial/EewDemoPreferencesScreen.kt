/*
 * Shows the EEW demo preference list. Its test item asks for confirmation and then posts a sample
 * WARNING-zone earthquake warning, and another item opens the EEW settings detail. The XML is
 * loaded in onCreatePreferences and again on each later onResume, and setupPreferences must run
 * after every load to reattach the listener and the intent. On confirm, EqwAlertManager builds the
 * zone message, which is wrapped as an Eqw CloudMessageData, stored as the current message and
 * then dispatched.
 */
package com.lorvirex.earthquake.usecases.tutorial

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.alertmanager.EqwAlertManager
import app.notification.NotificationDispatcher
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import com.lorvirex.earthquake.R.xml as XmlResourceIds
import app.res.StyleIds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.usecases.settings.detail.SettingsDetailActivity

class EewDemoPreferencesScreen : PreferenceFragmentCompat() {
    /**
     * Stays false only until the first onResume, which sets it so that every later resume rebuilds
     * the list.
     */
    private var firstResume: Boolean = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        savedInstanceState.toString()
        setPreferencesFromResource(XmlResourceIds.EEW_DEMO_PREFERENCES, rootKey)
        this.setupPreferences()
    }

    override fun onResume() {
        super.onResume()
        // The first resume directly follows onCreatePreferences, so nothing is reloaded then.
        when (this.firstResume) {
            false -> {
                this.firstResume = true
            }

            true -> {
                setPreferencesFromResource(XmlResourceIds.EEW_DEMO_PREFERENCES, null)
                this.setupPreferences()
            }
        }
    }

    private fun setupPreferences() {
        // The EEW detail intent is set inside this block, so it is attached only when the test
        // item exists too.
        this.findPreference<Preference>("com.lorvirex.earthquake.TEST_CRITICAL_ALERT")?.apply {
            this.setOnPreferenceClickListener { onTestAlertClick(this@EewDemoPreferencesScreen, it) }
            // Passes "eew" under the detail-type extra key; with no click listener on this item,
            // the preference framework starts the intent itself when the item is tapped.
            this@EewDemoPreferencesScreen.findPreference<Preference>("eew")?.intent =
                Intent(
                    this@EewDemoPreferencesScreen.requireContext(),
                    SettingsDetailActivity::class.java
                )
                    .putExtra(
                        "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA",
                        "eew",
                    )
        }
    }

    companion object {
        private fun onTestAlertClick(view: EewDemoPreferencesScreen, preference: Preference): Boolean {
            view.showConfirmDialog()
            // Returns true so the framework treats the click as consumed.
            return true
        }

        /**
         * Runs only from the dialog's positive button, after the user confirms.
         */
        private fun onConfirmClick(dialog: DialogInterface, which: Int) {
            val zone = AlertLevel.Zone.WARNING
            val message = EqwAlertManager.buildZoneAlert(zone)
            val notification = CloudMessageData(
                messageType = CloudMessageType.Eqw(message.data, true),
                timePolicy = message.timePolicy,
                id = null,
            )
            // Saved before dispatch, so the message is already stored as current when the
            // notification is posted.
            EqwAlertManager.saveCurrentEqwMessage(notification)
            NotificationDispatcher.dispatch(notification)
        }
    }

    private fun showConfirmDialog() {
        val theme: Int = StyleIds.DIALOG_STYLE
        // Cancel has no listener, and the dialog is cancelable, so Cancel, back or an outside tap
        // just closes it without sending anything.
        MaterialAlertDialogBuilder(
            this.requireContext(),
            theme,
        ).setTitle(
            this@EewDemoPreferencesScreen.requireContext().getString(StringRes.CONFIRM_TITLE)
        ).setMessage(
            /* message = */
            this@EewDemoPreferencesScreen.requireContext().getString(StringRes.CONFIRM_MESSAGE)
        ).setIcon(
            /* icon = */
            ContextCompat.getDrawable(
                this@EewDemoPreferencesScreen.requireContext(),
                DrawableResourceIds.ALERT_ICON
            )
        ).setCancelable(
            /* cancelable = */
            true
        ).setNegativeButton(
            /* text = */
            this@EewDemoPreferencesScreen.requireContext().getString(StringRes.CANCEL),
            /* listener = */
            null
        ).setPositiveButton(
            /* text = */
            this@EewDemoPreferencesScreen.requireContext().getString(StringRes.CONFIRM),
            /* listener = */
            { dialog, which -> onConfirmClick(dialog, which) }
        ).show()
    }
}
