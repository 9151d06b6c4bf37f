/*
 * Runs one alert as a foreground service. A create_alert intent builds Spanish title and message
 * texts and posts a full-screen alarm notification. It then starts AlertAudioService with the
 * intensity, date and drill flag, and opens HighPriorityAlertActivity with the same texts. Any
 * other action, including a null intent, stops the alert instead. The running object sits in a
 * static field, so outside code can reach stopAlert.
 */
package com.lorvirex.earthquake

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import common.NotificationChannels

/**
 * The oldest version's alert service: "com.lorvirex.earthquake.create_alert" (with the epicenter,
 * its intensity, the distance, the date, the drill flag and the estimated intensity) runs it in the
 * foreground, sounds the alert through [AlertAudioService] and shows [HighPriorityAlertActivity].
 * [stopAlert] (its accept button, StopAlertReceiver, a drill) ends both.
 */
class AlertService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stored on every start, before the action check, so instance and helper.service always
        // point at the latest started object.
        instance = this
        if (intent?.action != "com.lorvirex.earthquake.create_alert") {
            stopAlert()
            return START_NOT_STICKY
        }
        val location = intent.getStringExtra("alert-epicenter-location") ?: ""
        // The estimated intensity at the user's location comes first, the epicenter intensity is
        // the fallback, and an empty string is the last resort.
        val intensity = intent.getStringExtra("alert-estimated-intensity") ?: intent.getStringExtra("alert-epicenter-intensity") ?: ""
        val drill = intent.getBooleanExtra("alert-drill", false)
        val title = if (drill) "Simulacro de alerta sísmica" else "Alerta sísmica"
        val message = "Sismo cerca de $location. Intensidad estimada en tu ubicación: $intensity."

        NotificationChannels.createChannels(this)
        // Request code 11 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras for each alert; the same intent serves both the tap and the full-screen launch.
        val open = PendingIntent.getActivity(this, 11, alertScreen(title, message), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, "sassla-services-channel")
            .setSmallIcon(R.drawable.ic_push)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setContentTitle(title)
            .setContentText(message)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setFullScreenIntent(open, true)
            .setContentIntent(open)
            .build()
        startForeground(ALERT_NOTIFICATION_ID, notification)

        val sound = Intent(this, AlertAudioService::class.java)
            .setAction("com.lorvirex.earthquake.create_alert_sound")
            .putExtra("estimated-intensity", intensity)
            .putExtra("date", intent.getStringExtra("alert-date") ?: "")
            .putExtra("drill", drill)
        // From Android O on, a service must be started with startForegroundService, which obliges
        // AlertAudioService to call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(sound) else startService(sound)
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        startActivity(alertScreen(title, message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return START_NOT_STICKY
    }

    private fun alertScreen(title: String, message: String) = Intent(this, HighPriorityAlertActivity::class.java)
        .putExtra("alert-title", title)
        .putExtra("alert-message", message)

    /** Stops the alert sound and this service. */
    fun stopAlert() {
        // If AlertAudioService has published itself, it resets and stops on its own; otherwise it
        // is stopped with stopService.
        AlertAudioService.service?.resetAndStop() ?: stopService(Intent(this, AlertAudioService::class.java))
        stopForeground(true)
        stopSelf()
    }

    override fun onDestroy() {
        // The field is cleared only when it still refers to this object, so a newer instance
        // stored by onStartCommand is kept.
        if (instance === this) instance = null
        super.onDestroy()
    }

    /** The running service, as the older callers reach it (AlertService.helper.service). */
    object helper {
        val service: AlertService? get() = instance
    }

    companion object {
        private const val ALERT_NOTIFICATION_ID = 10010

        @Volatile
        var instance: AlertService? = null
            private set
    }
}
