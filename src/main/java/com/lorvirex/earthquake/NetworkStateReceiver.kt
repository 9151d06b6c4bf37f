/*
 * Broadcast receiver that, for any intent it gets, posts a call to SasslaApp's main handler that
 * starts monitoring and then the monitor service; when mainHandler is null, nothing is posted.
 */
package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics

class NetworkStateReceiver : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent)
    {
        try
        {
            val handler = SasslaApp.mainHandler
            // Exceptions thrown by the posted calls happen later, outside this try.
            handler?.post { startBackgroundServices() }
        }
        catch (e: Exception)
        {
            println(
                "SASSLA AppStartReceiver: Error al iniciar servicios de fondo: ${e.localizedMessage}"
            )
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object NetworkStateCompanion
    {
        private fun startBackgroundServices()
        {
            SasslaApp.startMonitoring()
            SasslaApp.startMonitorService()
        }
    }
}
