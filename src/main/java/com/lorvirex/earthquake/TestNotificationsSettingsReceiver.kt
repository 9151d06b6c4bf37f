/*
 * Turns off test notifications when this broadcast is received, working on the main handler.
 */
package com.lorvirex.earthquake

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.preferences.PreferenceStore

/**Broadcast para desactivar las noificaciones de prueba*/
class TestNotificationsSettingsReceiver : BroadcastReceiver() {
    companion object{
        private fun disableTestNotifications(context: Context){
            // Saves the flag as false, cancels every notification this app has posted, not only
            // test ones, then shows a long toast.
            PreferenceStore.putBoolean("test_notifications_enabled", false)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
            Toast.makeText(context, "Se desactivaron las notificaciones de prueba", Toast.LENGTH_LONG).show()
        }
    }
    override fun onReceive(context: Context, intent: Intent) {
        try{
            // The toast is shown from the main thread; the try covers only the posting, not
            // disableTestNotifications itself.
            SasslaApp.mainHandler?.post {
                disableTestNotifications(context)
            }
        }catch (e: Exception){
            println("SASSLA TestNotificationsSettingsReceiver: Error al desactivar notificaciones de prueba: "+e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
