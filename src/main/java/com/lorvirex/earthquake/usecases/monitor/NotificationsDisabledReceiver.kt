/*
 * Reacts to the system broadcast sent when a notification channel or channel group is blocked or
 * unblocked. It loads the session and posts a restart of the keep-alive services onto the session
 * handler, and failures in that restart are logged rather than thrown.
 */
package com.lorvirex.earthquake.usecases.monitor

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session

class NotificationsDisabledReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        "onReceive: $context | $intent"
        if(intent.action == NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED ||
            intent.action == NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED) {
            // The session is loaded before its handler is read; if there is still no handler, the
            // event is logged and dropped.
            Session.loadApp()
            val sessionHandler = Session.handler
            if (sessionHandler == null) {
                ErrorLogger.log(Exception("NotificationsDisabledR.Session.applicationHandler cannot be null."))
                return
            } else {
                sessionHandler.post {
                    startKeepAliveServices()
                }
            }
        }
    }
    companion object {
        /**
         * Runs on the handler's thread, after onReceive has returned.
         */
        private fun startKeepAliveServices() {
            try {
                Session.startKeepAliveServices()
            } catch (ex: Exception) {
                "Unable to start keep alive services: $ex"
                ErrorLogger.log(ex)
            }
        }
    }
}
