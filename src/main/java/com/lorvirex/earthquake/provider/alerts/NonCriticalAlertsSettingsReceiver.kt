/*
 * Handles a broadcast that turns off non-critical alerts. After loading the session, it posts the
 * work onto the session handler, or only logs if that handler is null. The posted work stores the
 * preference as false, shows a toast, stops any running alert service with false as its first
 * argument, and cancels the foreground and push alert notifications. Each stage has its own try
 * block, so a failed preference write or toast does not keep the service from being stopped.
 */
package com.lorvirex.earthquake.provider.alerts

import app.preferences.PreferenceStore
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import notifications.NotificationId
import com.lorvirex.earthquake.R.string as StringIds
import app.preferences.PreferenceKey

internal class NonCriticalAlertsSettingsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Session.loadApp()
        Session.handler?.post { disableNonCriticalAlerts(context) } ?: ErrorLogger.logException(Exception("NonCriticalSettingsR.Session.applicationHandler cannot be null."))
    }

    companion object {

        private fun disableNonCriticalAlerts(context: Context) {

            try {
                PreferenceStore.putBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, false)

                try {
                    Toast.makeText(context, context.resources.getString(StringIds.nonCriticalAlertsDisabled), Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }

            } catch (e: Exception) {
                "Unable to disable Non Critical Alerts: $e"
                ErrorLogger.logException(e)
            }

            try {
                if (AlertService.Companion.isRunning) {
                    // The !! relies on runningService being set whenever isRunning is true;
                    // StopAlertReceiver passes true here instead of false.
                    AlertService.Companion.runningService!!.destroyAlertService(false, "NonCriticalAlertsSettingsReceiver.onReceive")
                }

                // A failed cast yields null, and both cancels are then skipped.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                notificationManager?.cancel(NotificationId.ALERT_SERVICE_FOREGROUND.id)
                notificationManager?.cancel(NotificationId.ALERT_SERVICE_PUSH.id)

            } catch (e: Exception) {
                "Unable to stop Alert Service: $e"
                ErrorLogger.logException(e)
            }
        }
    }
}
