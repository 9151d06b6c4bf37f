/*
 * Handles the "Desactivar alertas de conexión" action posted by AppMonitorService. It turns the
 * connection-alert preference off, restarts the keep-alive services, unregisters the connectivity
 * receiver and confirms with a toast. The work is posted to Session.handler after loading the app.
 */
package com.lorvirex.earthquake.usecases.monitor

import app.preferences.PreferenceStore
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import app.preferences.PreferenceKey

/**
 * Receptor para gestionar la configuración de alertas de conexión
 */
class NetworkAlertsSettingsReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Desactiva las alertas de conexión
         */
        private fun disableNetworkAlerts(context: Context) {
            // The preference is written first, so it stays off even if a later call throws. With
            // it false, AppMonitorService.isNetworkAlertsEnabled returns true, and the next
            // startMonitoring cancels the connection notification.
            try {
                // Desactivar alertas
                PreferenceStore.putBoolean(PreferenceKey.NETWORK_ALERTS_ENABLED, false)

                // Reiniciar servicios
                Session.startKeepAliveServices()
                Session.unregisterConnectivityReceiver()

                // Mostrar mensaje de confirmación
                try {
                    Toast.makeText(
                        context,
                        "Se desactivaron las Alertas de Conexión",
                        Toast.LENGTH_LONG
                    )
                        .show()
                } catch (e: Exception) {
                    // A toast failure is logged on its own and does not reach the outer handler.
                    ErrorLogger.log(e)
                }
            } catch (e: Exception) {
                "Unable to disable Network Alerts: $e"
                ErrorLogger.log(e)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Cargar aplicación
        Session.loadApp()

        // Verificar handler
        if (Session.handler == null) {
            // Without a handler the preference is left unchanged and alerts stay on.
            ErrorLogger.log(Exception("NetworkAlertsSettingsRSession.applicationHandler cannot be null."))
            return
        }

        // Desactivar alertas
        Session.handler!!.post {
            disableNetworkAlerts(
                context
            )
        }
    }
}
