/*
 * Restarts background work when it receives a boot, reboot or package-replaced broadcast, or the
 * app's own start action. AppMonitor sends that start action by alarm and from onDestroy. Any
 * other action is ignored.
 */
package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Clase que reinicia el servicio de monitoreo si ha sido finalizado.
 */
class AppStartReceiver : BroadcastReceiver() {

    /**
     * Al activarse el receptor, reinicia los servicios de fondo.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // The quick-boot and plain BOOT actions have no Intent constants, so they are matched as
        // raw strings.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED
                || intent.action == Intent.ACTION_MY_PACKAGE_REPLACED
                || intent.action == "android.intent.action.QUICKBOOT_POWERON"
                || intent.action == Intent.ACTION_REBOOT
                || intent.action == "android.intent.action.BOOT"
                || intent.action == "com.lorvirex.earthquake.start") {
            // This try covers only the posting. An exception thrown later by startServices on the
            // handler is not caught here, and a null mainHandler means nothing starts.
            try {
                SasslaApp.mainHandler?.post { startServices() }
            }
            catch (e: Exception) {
                println("SASSLA AppStartReceiver: Error al iniciar servicios de fondo: ${e.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    companion object {

        /**
         * This calls SasslaApp.startMonitoring first and then SasslaApp.startMonitorService.
         */
        private fun startServices() {
            SasslaApp.startMonitoring()
            SasslaApp.startMonitorService()
        }
    }
}
