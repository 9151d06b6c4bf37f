/*
 * Handles the "remind later" button of the battery-permission notification. It records a reminder
 * time 8 hours ahead, restarts the keep-alive services and shows a toast. onReceive loads the app
 * and posts the work to Session.handler, so the work runs after onReceive returns, using the
 * captured context.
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
import app.time.ServerTimeSync

/**
 * Receptor para manejar recordatorios sobre permisos críticos faltantes
 */
class CriticalMissingPermissionReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Programa un recordatorio para el permiso crítico
         */
        private fun scheduleCriticalPermissionReminder(context: Context) {
            try {
                // Configurar próximo recordatorio (8 horas desde ahora)
                val nextReminderTime = ServerTimeSync.currentTimeInMillis() + 28800000L
                // 28,800,000 ms = 8 × 3,600,000. AppMonitorService.hasCriticalPermissions reads
                // this key and reports the permission as granted until the time passes, then
                // resets the key to "0".
                PreferenceStore.putString(PreferenceKey.CRITICAL_MISSING_BATTERY_PERMISSION_NEXT_TIME, nextReminderTime.toString())

                // Iniciar servicios clave
                Session.startKeepAliveServices()

                // Mostrar mensaje de confirmación
                try {
                    // The toast has its own try, so a display failure is logged and leaves the
                    // stored time in place.
                    Toast.makeText(
                        context,
                        "Te recordaremos en 8 horas",
                        Toast.LENGTH_LONG
                    )
                        .show()
                } catch (e: Exception) {
                    "Unable to show reminder message: $e"
                    ErrorLogger.log(e)
                }
            } catch (e: Exception) {
                "Unable to schedule reminder: $e"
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
            // Without a handler no reminder time is stored.
            ErrorLogger.log(Exception("CriticalPermissionR.Session.applicationHandler cannot be null."))
            return
        }

        // Programar recordatorio
        Session.handler!!.post {
            scheduleCriticalPermissionReminder(
                context
            )
        }
    }
}
