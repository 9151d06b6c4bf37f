/*
 * Turns a drill broadcast into a simulated alert from AlertService. onReceive acts only on the
 * create_drill_alert action with a non-null "estimated-intensity" extra, and posts
 * startDrillAlertService to the app's main handler; if that handler is null, nothing happens. The
 * service start first stops any alert already running, then launches AlertService with a fixed
 * epicenter and distance, the current time and the drill flag set.
 */
package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import common.IntensityCalculator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class DrillAlertReceiver: BroadcastReceiver()
{
    /*Private static values*/

    companion object
    {
        private val logTag = "SASSLA DrillAlertReceiver: "
    }

    /*Internal actions*/

    private fun startDrillAlertService(context: Context, estimatedIntensity: String)
    {
        // Stop any alert already in progress before starting the drill
        if (AlertService.instance != null)
        {
            AlertService.instance!!.stopAlert()
        }
        else if (IntensityCalculator().isServiceRunning(AlertService::class.java, context))
        {
            // When no instance is tracked but the system still lists the service as running, it is
            // stopped through the application context.
            context.applicationContext.stopService(Intent(context.applicationContext, AlertService::class.java))
        }

        // From Android O on, startForegroundService is used; the service must then call
        // startForeground soon. Both branches send the same extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.applicationContext.startForegroundService(
                Intent(context.applicationContext, AlertService::class.java)
                    .setAction("com.lorvirex.earthquake.create_alert")
                    .putExtra("alert-epicenter-location", "Acapulco")
                    .putExtra("alert-epicenter-intensity", estimatedIntensity)
                    .putExtra("distance-user-epicenter", 310)
                    .putExtra("alert-date", (SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())))
                    .putExtra("alert-drill", true)
                    .putExtra("alert-estimated-intensity", estimatedIntensity)
            )
        }
        else
        {
            context.applicationContext.startService(
                Intent(context.applicationContext, AlertService::class.java)
                    .setAction("com.lorvirex.earthquake.create_alert")
                    .putExtra("alert-epicenter-location", "Acapulco")
                    .putExtra("alert-epicenter-intensity", estimatedIntensity)
                    .putExtra("distance-user-epicenter", 310)
                    .putExtra("alert-date", (SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())))
                    .putExtra("alert-drill", true)
                    .putExtra("alert-estimated-intensity", estimatedIntensity)
            )
        }
    }

    /*Public action overrides*/

    override fun onReceive(context: Context, intent: Intent)
    {
        if (intent.action == "com.lorvirex.earthquake.create_drill_alert")
        {
            if (intent.extras != null)
            {
                // A missing intensity string is ignored without any log; only missing extras are
                // logged.
                val estimatedIntensity = intent.extras!!.getString("estimated-intensity")

                if (estimatedIntensity != null)
                {
                    val mainHandler = SasslaApp.mainHandler

                    mainHandler?.post { startDrillAlertService(context, estimatedIntensity) }
                }
            }
            else { println(logTag + "Error al iniciar simulacro: Sin información") }
        }
    }
}
