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
import notification.NotificationSender
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.usecases.common.AppState
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionRequestTvActivity
import session.SessionManager

class MenuTvActivity : AppCompatActivity() {

    private lateinit var binding: TwoButtonsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TwoButtonsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        requestPermissionIfCritical(forceRequest = true)

        // The positive button sends a WATCH alert at once. The negative button first asks for
        // confirmation before sending a WARNING.
        binding.positiveButton.setOnClickListener { sendWatchAlert(it) }
        binding.negativeButton.setOnClickListener { showWarningDialog(this, it) }
    }

    override fun onResume() {
        super.onResume()
        // The session is reset every time this screen returns to the foreground.
        SessionManager.resetSession()
        requestPermissionIfCritical(forceRequest = false)
    }

    private fun requestPermissionIfCritical(forceRequest: Boolean) {
        // This returns unless the app state is CRITICAL and forceRequest is true. So only the
        // onCreate call can open the permission screen; onResume passes false.
        if (AppStateManager.getAppState(this) != AppState.CRITICAL || !forceRequest) return
        startActivity(Intent(this, PermissionRequestTvActivity::class.java))
    }

    companion object {

        private fun sendWatchAlert(view: View) {
            // isLocal = true marks the alert as raised from this device rather than received. The
            // third CloudMessageData argument is left null.
            val result = EqwAlertManager.buildZoneAlert(AlertLevel.Zone.WATCH)
            val messageData = CloudMessageData(
                type = CloudMessageType.Eqw(
                    eqwDetails = result.data,
                    isLocal = true,
                ),
                timePolicy = result.timePolicy,
                null,
            )

            // The message is stored as the current EQW message before the notification is sent.
            EqwAlertManager.saveCurrentEqwMessage(messageData)

            NotificationSender.send(messageData)
        }

        // Asks for confirmation before sending a local warning alert
        private fun showWarningDialog(activity: MenuTvActivity, view: View) {
            h9.b_2(activity, z8.l_2.g)
                .u(activity.resources.getString(StringRes.menu_warning_title))
                .i(activity.resources.getString(StringRes.menu_warning_message))
                .g(ContextCompat.getDrawable(activity, DrawableResourceIds.ic_alert))
                .B(true)
                .l(activity.resources.getString(StringRes.menu_warning_cancel), null)
                .q(activity.resources.getString(StringRes.menu_warning_confirm), ::sendWarningAlert)
                .w()
        }

        /**
         * The signature matches a dialog click listener, so this can be passed by reference to the
         * confirm button. dialog and which are not used.
         */
        private fun sendWarningAlert(dialog: DialogInterface, which: Int) {
            val result = EqwAlertManager.buildZoneAlert(AlertLevel.Zone.WARNING)
            val messageData = CloudMessageData(
                type = CloudMessageType.Eqw(
                    eqwDetails = result.data,
                    isLocal = true,
                ),
                timePolicy = result.timePolicy,
                null,
            )

            EqwAlertManager.saveCurrentEqwMessage(messageData)

            NotificationSender.send(messageData)
        }

    }

}
