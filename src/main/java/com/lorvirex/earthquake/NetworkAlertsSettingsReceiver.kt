/*
 * Broadcast receiver that turns off connection alerts. It posts work to SasslaApp's main handler,
 * which stores the preference as false, then calls SasslaApp to start monitoring, unregister the
 * network receiver and start the monitor service, and finally shows a toast.
 */
package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.preferences.PreferenceStore

class NetworkAlertsSettingsReceiver : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent)
    {
        // The catch covers only fetching the handler and posting. The posted block runs later,
        // outside this try, and nothing runs at all when mainHandler is null.
        try
        {
            val handler = SasslaApp.mainHandler
            handler?.post { disableConnectionAlerts(context) }
        }
        catch (e: Exception)
        {
            println(
                "SASSLA NetworkAlertsSettingsReceiver: Error al desactivar alertas de red: ${e.localizedMessage}"
            )
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object NetworkAlertsSettingsCompanion
    {
        private fun disableConnectionAlerts(context: Context)
        {
            PreferenceStore.putBoolean(
                "connection_alerts_enabled",
                false
            )
            SasslaApp.startMonitoring()
            SasslaApp.unregisterNetworkReceiver()
            SasslaApp.startMonitorService()
            Toast.makeText(
                context,
                "Se desactivaron las alertas de conexión",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
