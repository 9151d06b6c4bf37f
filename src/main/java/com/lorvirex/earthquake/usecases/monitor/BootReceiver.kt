/*
 * Restarts the keep-alive services after boot, package-replace or a custom start broadcast. After
 * a package replace it also reschedules widget work. onReceive filters the action, loads the app
 * and posts restartAfterBoot to Session.handler. Any other action is ignored.
 */
package com.lorvirex.earthquake.usecases.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.provider.widgets.EarthquakeWidgetWorker

/**
 * Receptor de broadcast para eventos de boot del sistema
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Acciones a realizar después del reinicio del dispositivo
         */
        private fun restartAfterBoot(intent: Intent) {
            // Each step has its own try, so a failure to start the services does not prevent the
            // widget rescheduling.
            try {
                Session.startKeepAliveServices()
            } catch (e: Exception) {
                "Unable to start keep alive services: $e"
                ErrorLogger.log(e)
            }

            // Si es una actualización del paquete
            if (intent.action == "android.intent.action.MY_PACKAGE_REPLACED") {
                try {
                    // A null Session.context throws here and is caught and logged like any other
                    // failure.
                    EarthquakeWidgetWorker.scheduleWidgetWork(Session.context!!)
                } catch (e: Exception) {
                    "Unable to call Widget Worker: $e"
                    ErrorLogger.log(e)
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        "onReceive: $context | $intent"

        // Verificar que sea una acción relevante para el boot
        if (intent.action == "android.intent.action.BOOT_COMPLETED" ||
            intent.action == "android.intent.action.MY_PACKAGE_REPLACED" ||
            intent.action == "android.intent.action.LOCKED_BOOT_COMPLETED" ||
            intent.action == "android.intent.action.QUICKBOOT_POWERON" ||
            intent.action == "android.intent.action.REBOOT" ||
            intent.action == "android.intent.action.BOOT" ||
            intent.action == "com.lorvirex.earthquake.START"
        ) {

            // Cargar aplicación
            Session.loadApp()

            // Verificar handler
            if (Session.handler == null) {
                // With no handler the broadcast is dropped after logging, and nothing retries it.
                ErrorLogger.log(Exception("BootReceiverSession.applicationHandler cannot be null."))
                return
            }

            // Ejecutar la acción de reinicio
            Session.handler!!.post { restartAfterBoot(intent) }
        }
    }
}
