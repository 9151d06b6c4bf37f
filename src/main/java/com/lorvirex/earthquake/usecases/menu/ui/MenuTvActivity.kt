/*
 * Shows a two-button screen that raises local drill earthquake alerts. The positive button sends a
 * WATCH zone alert at once, while the negative button opens a confirmation dialog whose confirm
 * button sends a WARNING zone alert. Both paths build the alert through EqwAlertManager, wrap its
 * data and time policy in a CloudMessageData marked as a drill, store it as the current EQW
 * message and pass it to NotificationDispatcher. On creation the activity also opens
 * PermissionRequestTvActivity when AppStateManager reports the CRITICAL state.
 */
package com.lorvirex.earthquake.usecases.menu.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.alertmanager.EqwAlertManager
import state.AppStateManager
import app.binding.TwoButtonsBinding
import app.notification.NotificationDispatcher
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.usecases.common.AppState
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionRequestTvActivity
import app.update.AppUpdateChecker
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MenuTvActivity : AppCompatActivity() {

    private lateinit var binding: TwoButtonsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TwoButtonsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // Runs right after the content view is set, and forceRequest = true is what lets the
        // CRITICAL state actually start the permission screen.
        requestPermissionIfCritical(forceRequest = true)

        binding.positiveButton.setOnClickListener { sendWatchAlert(it) }
        binding.negativeButton.setOnClickListener { showWarningDialog(this, it) }
    }

    override fun onResume() {
        super.onResume()
        // The update check runs every time this screen returns to the foreground.
        AppUpdateChecker.checkForUpdate()
        requestPermissionIfCritical(forceRequest = false)
    }

    /**
     * Starts the permission screen only when the state is CRITICAL and forceRequest is true. For
     * example, CRITICAL with forceRequest false returns without starting anything, and so does any
     * other state with true.
     */
    private fun requestPermissionIfCritical(forceRequest: Boolean) {
        if (AppStateManager.getAppState(this) != AppState.CRITICAL || !forceRequest) return
        startActivity(Intent(this, PermissionRequestTvActivity::class.java))
    }

    companion object {

        /**
         * Sends at once with no confirmation, and the zone level passed to buildZoneAlert is its
         * only difference from sendWarningAlert.
         */
        private fun sendWatchAlert(view: View) {
            // isDrill = true marks the alert as a test raised from this device rather than received. The
            // third CloudMessageData argument is left null.
            val result = EqwAlertManager.buildZoneAlert(AlertLevel.Zone.WATCH)
            val messageData = CloudMessageData(
                messageType = CloudMessageType.Eqw(
                    data = result.data,
                    isDrill = true,
                ),
                timePolicy = result.timePolicy,
                null,
            )

            EqwAlertManager.saveCurrentEqwMessage(messageData)

            NotificationDispatcher.dispatch(messageData)
        }

        // Asks for confirmation before sending a local warning alert
        private fun showWarningDialog(activity: MenuTvActivity, view: View) {
            // The cancel button has a null listener, so it only dismisses the dialog, as do a back
            // press or outside tap allowed by setCancelable(true); only the confirm button reaches
            // sendWarningAlert.
            MaterialAlertDialogBuilder(activity)
                .setTitle(activity.resources.getString(StringRes.menu_warning_title))
                .setMessage(activity.resources.getString(StringRes.menu_warning_message))
                .setIcon(ContextCompat.getDrawable(activity, DrawableResourceIds.ic_alert))
                .setCancelable(true)
                .setNegativeButton(activity.resources.getString(StringRes.menu_warning_cancel), null)
                .setPositiveButton(activity.resources.getString(StringRes.menu_warning_confirm), ::sendWarningAlert)
                .show()
        }

        /**
         * Passed as a method reference matching DialogInterface.OnClickListener, so it takes the
         * dialog and pressed-button arguments, then follows the same build, save and dispatch
         * steps as sendWatchAlert with the WARNING level.
         */
        private fun sendWarningAlert(dialog: DialogInterface, which: Int) {
            val result = EqwAlertManager.buildZoneAlert(AlertLevel.Zone.WARNING)
            val messageData = CloudMessageData(
                messageType = CloudMessageType.Eqw(
                    data = result.data,
                    isDrill = true,
                ),
                timePolicy = result.timePolicy,
                null,
            )

            EqwAlertManager.saveCurrentEqwMessage(messageData)

            NotificationDispatcher.dispatch(messageData)
        }

    }

}
