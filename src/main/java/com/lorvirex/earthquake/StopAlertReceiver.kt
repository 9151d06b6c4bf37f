/*
 * Stops the critical alert service when this broadcast arrives, doing the work on the main
 * handler.
 */
package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.IntensityCalculator

/**Broadcast para detener el servicio de alertas críticas*/
class StopAlertReceiver : BroadcastReceiver() {

    companion object {
    private val logPrefix = "SASSLA StopAlertReceiver: "

        /**
         * Prefers the static AlertService.helper.service reference; only when it is null does it
         * check whether AlertService is running and stop it through the application context.
         */
        private fun stopAlertService(context: Context){
            /**Utiliza la referencia estática para detener el servicio*/
            if(AlertService.helper.service!==null){
                AlertService.helper.service!!.stopAlert()
            }else{
                /**No hay referencia estática al servicio*/
                val isRunning = IntensityCalculator().isServiceRunning(AlertService::class.java, context)
                if(isRunning){
                    context.applicationContext.stopService(Intent(context.applicationContext, AlertService::class.java))
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        try{
            // The try covers only the posting; exceptions inside stopAlertService occur later on
            // the main thread.
            SasslaApp.mainHandler?.post { stopAlertService(context) }
        }catch (e: Exception){
            println(logPrefix + "Error al detener servicio de alertas: "+ e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
