/*
 * Turns charger plug and unplug broadcasts into a monitoring switch. After loading the session,
 * the receiver posts a task to the session handler that enables monitoring when power is
 * connected, disables it when disconnected, and then restarts the keep-alive services.
 */
package com.lorvirex.earthquake.usecases.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session

class PowerReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        "onReceive: $context | $intent"
        if(intent.action == Intent.ACTION_POWER_CONNECTED || intent.action == Intent.ACTION_POWER_DISCONNECTED) {
            Session.loadApp()
            val sessionHandler = Session.handler
            if (sessionHandler == null) {
                ErrorLogger.log(Exception("PowerReceiverSession.applicationHandler cannot be null."))
                return
            } else {
                sessionHandler.post {
                    applyPowerState(intent)
                }
            }
        }
    }
    companion object {
        /**
         * Only ACTION_POWER_CONNECTED yields true. The monitoring flag is set before the restart,
         * so an exception from setMonitoring skips the restart, and either failure is only logged.
         */
        private fun applyPowerState(intent: Intent) {
            try {
                Session.setMonitoring(intent.action == Intent.ACTION_POWER_CONNECTED)
                Session.startKeepAliveServices()
            } catch (ex: Exception) {
                "Unable to start keep alive services: $ex"
                ErrorLogger.log(ex)
            }
        }
    }
}
