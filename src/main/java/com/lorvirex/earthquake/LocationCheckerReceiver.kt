package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * `BroadcastReceiver` que genera la acción de verificar la ubicación del usuario.
 *
 * En este caso, el servicio que se ejecutará es `servicio` [LocationChecker].
 *
 * **Ciclos de este servicio:**
 *
 * * Cuando éste ejecuta la acción, informa la acción al servicio `:service` [LocationChecker].
 * * Cada hora, mediante la alarma programada por [LocationChecker].
 * * Al reiniciar el dispositivo o actualizar la aplicación.
 */
class LocationCheckerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Responder al service solicitado por la alarma.
        // Validamos la solicitud recibida por el sistema alarma.
        if (intent.action == "com.lorvirex.earthquake.check_location"
                || intent.action == "android.intent.action.QUICKBOOT_POWERON"
                || intent.action == "android.intent.action.REBOOT"
                || intent.action == "android.intent.action.BOOT"
                || intent.action == "android.intent.action.BOOT_COMPLETED"
                || intent.action == "android.intent.action.MY_PACKAGE_REPLACED") {
            // Queremos iniciar el servicio de verificación de la ubicación del usuario.
            try {
                // The start is posted to the main handler instead of running inside onReceive. If
                // mainHandler is null, the event is dropped.
                SasslaApp.mainHandler?.post { startLocationService(context) }
            } catch (ex: Exception) {
                // Exceptions thrown inside the posted block are not caught here. This catch only
                // covers posting the block itself.
                println("SASSLA LocationCheckerReceiver: Error al iniciar servicio de ubicación: ${ex.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

    /**
     * Métodos estáticos.
     */
    companion object {
        /**
         * Inicia el servicio de verificación de ubicación.
         */
        @JvmStatic
        fun startLocationService(context: Context){
            // On Oreo and later, a background app cannot use startService, so the foreground
            // variant is required. LocationChecker then calls startForeground in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The application context is used because the receiver's context is only valid
                // during onReceive, and the start happens later, in the posted block.
                context.applicationContext.startForegroundService(Intent(context.applicationContext, LocationChecker::class.java))
            } else {
                context.applicationContext.startService(Intent(context.applicationContext, LocationChecker::class.java))
            }
        }
    }
}
