/*
 * Turns test notifications off for any broadcast it receives, without checking the action. The
 * posted task saves the disabled flag in the preference store, cancels every notification this app
 * has shown and tells the user with a long toast. The work runs on the session handler, so nothing
 * happens if the session has no handler.
 */
package com.lorvirex.earthquake.usecases.monitor

import app.preferences.PreferenceStore
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.R.string as StringIds
import app.preferences.PreferenceKey

class TestNotificationsSettingsReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Session.loadApp()
        val sessionHandler = Session.handler
        if (sessionHandler == null) {
            ErrorLogger.log(Exception("TestSettingsReceiverSession.applicationHandler cannot be null."))
            return
        } else {
            sessionHandler.post {
                disableTestNotifications(context)
            }
        }
    }

    companion object {
        private fun disableTestNotifications(context: Context) {
            try {
                // Saved first, so the setting is off even if the notification service or the toast
                // then fails.
                PreferenceStore.putBoolean(PreferenceKey.TEST_NOTIFICATIONS_ENABLED, false)
                // The as? cast leaves manager null if the service is missing or of another type,
                // and cancelAll is then skipped.
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager?
                manager?.cancelAll()
                // A toast failure is caught here on its own, after the preference and the
                // cancellation have already taken effect.
                try {
                    Toast.makeText(context, context.resources.getString(StringIds.test_notifications_disabled), Toast.LENGTH_LONG).show()
                } catch (ex: Exception) {
                    ErrorLogger.log(ex)
                }
            } catch (ex: Exception) {
                "Unable to disable Test Notifications: $ex"
                ErrorLogger.log(ex)
            }
        }
    }
}
