package com.lorvirex.earthquake.usecases.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session

/**
 * Receptor para monitorear cambios en el estado de la red
 */
class NetworkStateReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Reinicia los servicios cuando cambia el estado de la red
         */
        private fun restartKeepAliveServices() {
            try {
                Session.startKeepAliveServices()
            } catch (e: Exception) {
                "Unable to start keep alive services: $e"
                ErrorLogger.log(e)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        "onReceive: $context | $intent"

        // Verificar que sea un cambio en la conectividad
        val isConnectivityActionType =
            intent.action == "android.net.conn.CONNECTIVITY_CHANGE"
        if (isConnectivityActionType) {
            // Cargar aplicación
            Session.loadApp()

            // Verificar handler
            if (Session.handler == null) {
                ErrorLogger.log(Exception("NetworkStateReceiverSession.applicationHandler cannot be null."))
                return
            }

            // Reiniciar servicios
            Session.handler!!.post { restartKeepAliveServices() }
        }
    }
}
