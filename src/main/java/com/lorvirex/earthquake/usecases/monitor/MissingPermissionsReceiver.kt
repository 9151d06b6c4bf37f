/*
 * Stores a reminder time two days ahead under MISSING_PERMISSIONS_NEXT_TIME and restarts the
 * keep-alive services. The work is posted to Session.handler after loading the app, and it is
 * skipped when the handler is missing.
 */
package com.lorvirex.earthquake.usecases.monitor

import app.preferences.PreferenceStore
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import app.preferences.PreferenceKey
import app.time.ServerTimeSync

/**
 * Receptor para manejar recordatorios sobre permisos faltantes
 */
class MissingPermissionsReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Programa un recordatorio para permisos faltantes
         */
        private fun scheduleMissingPermissionsReminder(context: Context) {
            try {
                // Configurar próximo recordatorio (2 días desde ahora)
                val nextReminderTime = ServerTimeSync.currentTimeInMillis() + 172800000L
                // 172,800,000 ms = 2 × 24 × 3,600,000. The value is written as a decimal string of
                // epoch milliseconds from ServerTimeSync, the same form hasCriticalPermissions
                // parses for its own key.
                PreferenceStore.putString(PreferenceKey.MISSING_PERMISSIONS_NEXT_TIME, nextReminderTime.toString())

                // Reiniciar servicios
                Session.startKeepAliveServices()
            } catch (e: Exception) {
                "Unable to schedule reminder: $e"
                // A failure in either step is only logged. A write that already succeeded is not
                // undone.
                ErrorLogger.log(e)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        "onReceive: $context | $intent"

        // Cargar aplicación
        Session.loadApp()

        // Verificar handler
        if (Session.handler == null) {
            ErrorLogger.log(Exception("MissingPermissionsR.Session.applicationHandler cannot be null."))
            return
        }

        // Programar recordatorio
        Session.handler!!.post {
            scheduleMissingPermissionsReminder(
                context
            )
        }
    }
}
