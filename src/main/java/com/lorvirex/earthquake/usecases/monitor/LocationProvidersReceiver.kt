package com.lorvirex.earthquake.usecases.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session

/**
 * Receptor para monitorear cambios en los proveedores de ubicación
 */
class LocationProvidersReceiver : BroadcastReceiver() {

    /**
     * lastRunTime is only touched on the application handler thread, so it has no locking.
     */
    companion object {
        // Tiempo del último reinicio para evitar reinicios múltiples
        private var lastRunTime: Long = 0

        /**
         * Reinicia los servicios cuando cambia el proveedor de ubicación
         */
        private fun restartServicesThrottled() {
            try {
                val currentTime = System.currentTimeMillis()
                // Repeated provider-change broadcasts within 1 second are dropped. For example,
                // events at 1000 and 1500 ms run only once.
                if (currentTime - lastRunTime >= 1000L) {
                    lastRunTime = currentTime

                    // Reiniciar servicios
                    Session.startKeepAliveServices()
                    // The device location is refreshed because a provider change can make the last
                    // known location stale.
                    Session.updateDeviceLocation(true)
                }
            } catch (e: Exception) {
                "Unable to start keep alive services: $e"
                ErrorLogger.log(e)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        "onReceive: $context | $intent"

        // Verificar que sea un cambio en proveedores de ubicación
        if (intent.action == "android.location.PROVIDERS_CHANGED") {
            // Cargar aplicación
            Session.loadApp()

            // Verificar handler
            if (Session.handler == null) {
                ErrorLogger.log(Exception("LocationProvReceiverSession.applicationHandler cannot be null."))
                return
            }

            // Reiniciar servicios (con limitación de frecuencia)
            Session.handler!!.post { restartServicesThrottled() }
        }
    }
}
