/*
 * Stops the alert service in response to a broadcast. After loading the session it needs both the
 * session handler and the session context. It returns with no action on a device flagged as a TV,
 * and otherwise posts the stop onto the handler. The posted work destroys a running service with
 * true as its first argument, then cancels the foreground and push alert notifications, logging
 * any exception.
 */
package com.lorvirex.earthquake.provider.alerts

import app.preferences.PreferenceStore
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import notifications.NotificationId
import app.preferences.PreferenceKey

internal class StopAlertReceiver  : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Session.loadApp()
        val handler = Session.handler
        val mainApplicationContext = Session.context
        if (handler != null && mainApplicationContext != null) {
            if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
                return
            }

            handler.post { stopAlertService(context) }
            return
        }
        // Reached only when the handler or the session context is null.
        ErrorLogger.logException(Exception("StopAlertReceiverSession.applicationHandler / Session.mainApplicationContext  cannot be null."))
    }

    companion object {

        private fun stopAlertService(context: Context) {

            try {
                if (AlertService.Companion.isRunning) {
                    AlertService.Companion.runningService!!.destroyAlertService(true, "StopAlertReceiver.onReceive")
                }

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
