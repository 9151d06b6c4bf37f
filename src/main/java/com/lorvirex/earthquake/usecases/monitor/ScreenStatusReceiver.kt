/*
 * Follows screen on and off broadcasts. Once the session is loaded, the receiver posts a task to
 * the session handler that stores whether the screen is on in Session.isLoaded and then restarts
 * the keep-alive services.
 */
package com.lorvirex.earthquake.usecases.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session

class ScreenStatusReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        "onReceive: $context | $intent"
        if(intent.action == Intent.ACTION_SCREEN_ON || intent.action == Intent.ACTION_SCREEN_OFF) {
            Session.loadApp()
            val sessionHandler = Session.handler
            if (sessionHandler == null) {
                ErrorLogger.log(Exception("ScreenReceiverSession.applicationHandler cannot be null."))
                return
            } else {
                sessionHandler.post {
                    applyScreenState(intent)
                }
            }
        }
    }

    companion object {
        private fun applyScreenState(intent: Intent) {
            try {
                // True only for ACTION_SCREEN_ON; a screen-off broadcast sets the flag to false
                // before the restart.
                Session.isLoaded = intent.action == Intent.ACTION_SCREEN_ON
                Session.startKeepAliveServices()
            } catch (ex: Exception) {
                "Unable to start keep alive services: $ex"
                ErrorLogger.log(ex)
            }
        }
    }
}
