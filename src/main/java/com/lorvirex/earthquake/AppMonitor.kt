/*
 * A service that checks permissions and connection state, then updates its ongoing notification
 * and shows or cancels warning notifications to match. onStartCommand posts runMonitorTask to the
 * app's main handler, and that hands performCheck to BackgroundExecutor. performCheck also sets an
 * exact alarm fifteen minutes ahead, which delivers the start action to AppStartReceiver.
 * Notification id 1 is the foreground notification, and id 2 is the missing-permissions warning.
 * Id 3 is the connection warning, whose airplane-mode and slow-connection forms replace each
 * other. After a check the service stops itself unless always-monitoring is enabled, and onDestroy
 * requests a restart when it is.
 */
package com.lorvirex.earthquake

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Analytics
import executors.BackgroundExecutor
import common.NetworkStatus
import common.NotificationChannels
import app.preferences.PreferenceStore

class AppMonitor: Service() {

    /**
     * This is an Analytics instance. Its checkPermissions and isPermanentNotificationEnabled
     * results drive which notifications appear.
     */
    private val permissions = Analytics()
    /**
     * This refers to the PreferenceStore object itself, read here only for the
     * connection_alerts_enabled flag.
     */
    private val preferences = PreferenceStore

    private fun hasPermissions(): Boolean {
        return permissions.checkPermissions(this, true)
    }

    @Throws(Settings.SettingNotFoundException::class)
    private fun isAirplaneModeOn(): Boolean {
        return NetworkStatus.isAirplaneModeOn(this)
    }

    private fun isConnectionAlertAllowed(): Boolean {
        // The result starts as true and only becomes false when the preference (default true) is
        // on and NetworkStatus rejects the connection. With the preference off, connection
        // warnings therefore never appear.
        var isAllowed = true
        if (preferences.getBoolean("connection_alerts_enabled", true)) {
            isAllowed = NetworkStatus.isConnectionAllowed(this)
        }

        return isAllowed
    }

    private fun runMonitorTask() {
        // A failure inside performCheck's own try is logged there. The catch below sees other
        // errors, such as one thrown while scheduling the alarm.
        val executor = BackgroundExecutor.instance
        executor.execute {
            try {
                performCheck()
            }
            catch (e: Exception) {
                println("SASSLA AppMonitor: Error al iniciar monitoreo: ${e.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(e)
                // Stopping here still runs onDestroy, which sends the start broadcast again when
                // always-monitoring is enabled.
                stopMonitoringService()
            }
        }
    }

    private fun cancelPermissionsNotification(notificationManager: NotificationManager) {
        // Id 2 matches the notify call in showMissingPermissionsNotification.
        notificationManager.cancel(2)
    }

    private fun cancelConnectionNotification(notificationManager: NotificationManager) {
        // Id 3 is shared by the airplane-mode and slow-connection warnings, so this clears
        // whichever one is showing.
        notificationManager.cancel(3)
    }

    private fun showAirplaneModeNotification(notificationManager: NotificationManager) {
        val permissionsIntent = Intent(this, NetworkAlertsSettingsReceiver::class.java)
        // Request code 13 with the same receiver intent is also used by the slow-connection
        // warning, so both actions resolve to one PendingIntent.
        val pIntent = PendingIntent.getBroadcast(this, 13, permissionsIntent, PendingIntent.FLAG_IMMUTABLE)
        val message = "No recibirás alertas mientras el teléfono esté desconectado de internet."
        // The warning becomes a group summary of PermanentNotification only when always-monitoring
        // is enabled, and it stays ongoing until id 3 is cancelled.
        val notification = NotificationCompat
                    .Builder(this, "sassla-slow-connection-channel")
                    .setContentTitle("Modo Avión activo")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(Uri.parse("android.resource://$packageName/" + R.raw.alerta))
                    .setVibrate(longArrayOf(100, 600))
                    .setShowWhen(false)
                    .setGroupSummary(SasslaApp.isAlwaysMonitoringEnabled(this))
                    .setOngoing(true)
                    .setContentText(message)
                    .setTicker(message)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setGroup("PermanentNotification")
                    .addAction(0, "Desactivar alertas de conexión", pIntent)
                    .build()
        notificationManager.notify(3, notification)
    }

    private fun updateForegroundNotification(isStable: Boolean) {
        // Below Android O this does nothing, so the service never calls startForeground on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val initialWarning = "Protegido contra sismos"
            // With FLAG_CANCEL_CURRENT on request code 7, each call discards the previous
            // PendingIntent. The tap target then switches between KeepAliveActivity when isStable
            // is true and SplashScreenActivity when it is false.
            val keepAliveIntent = PendingIntent.getActivity(
                    this,
                    7,
                    if (isStable) Intent(this, KeepAliveActivity::class.java) else Intent(this, SplashScreenActivity::class.java),
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // Both branches build the same notification, except that this one also sets empty
            // content text and empty big text.
            if (permissions.isPermanentNotificationEnabled()) {
                val notification = NotificationCompat
                            .Builder(this, "sassla-permanent-notification-channel")
                            .setContentTitle(if (isStable) initialWarning else "Se requiere atención")
                            .setSmallIcon(R.drawable.ic_push)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                            .setPriority(Notification.PRIORITY_LOW)
                            .setSound(null)
                            .setVibrate(null)
                            .setShowWhen(false)
                            .setGroupSummary(true)
                            .setOnlyAlertOnce(true)
                            .setContentText("")
                            .setStyle(NotificationCompat.BigTextStyle().bigText(""))
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setGroup("PermanentNotification")
                            .setContentIntent(keepAliveIntent)
                            .build()
                // Reusing id 1 updates the single foreground notification in place rather than
                // adding another.
                startForeground(1, notification)
            }
            else {
                val notification = NotificationCompat
                            .Builder(this, "sassla-permanent-notification-channel")
                            .setContentTitle(if (isStable) initialWarning else "Se requiere atención")
                            .setSmallIcon(R.drawable.ic_push)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                            .setPriority(Notification.PRIORITY_LOW)
                            .setSound(null)
                            .setVibrate(null)
                            .setShowWhen(false)
                            .setGroupSummary(true)
                            .setOnlyAlertOnce(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setGroup("PermanentNotification")
                            .setContentIntent(keepAliveIntent)
                            .build()
                startForeground(1, notification)
            }
        }
    }

    private fun showMissingPermissionsNotification(notificationManager: NotificationManager) {
        // Request code 8 keeps this PendingIntent apart from the foreground notification's code 7,
        // so cancelling one leaves the other intact.
        val keepAliveIntent = PendingIntent.getActivity(
                this,
                8,
                Intent(this, SplashScreenActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alertText = "Hay permisos faltantes que afectan el funcionamiento de las alertas. Pulsa para más información."
        // The notification is ongoing, and in this class it is removed only by
        // cancelPermissionsNotification.
        val notification = NotificationCompat
                    .Builder(this, "sassla-missing-permissions-channel")
                    .setContentTitle("SASSLA no funciona correctamente")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(Uri.parse("android.resource://$packageName/" + R.raw.alerta))
                    .setVibrate(longArrayOf(100, 600))
                    .setShowWhen(false)
                    .setGroupSummary(false)
                    .setOngoing(true)
                    .setContentText(alertText)
                    .setTicker(alertText)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(alertText))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setGroup("PermanentNotification")
                    .setContentIntent(keepAliveIntent)
                    .build()
        notificationManager.notify(2, notification)
    }

    private fun showSlowConnectionNotification(notificationManager: NotificationManager) {
        val permissionsIntent = Intent(this, NetworkAlertsSettingsReceiver::class.java)
        // This uses the same request code 13 and receiver as the airplane-mode warning.
        val pIntent = PendingIntent.getBroadcast(this, 13, permissionsIntent, PendingIntent.FLAG_IMMUTABLE)
        val message = "Tu conexión a internet es inestable. Verifica la red móvil o WiFi para seguir recibiendo alertas."
        // This posts under id 3, so it replaces an airplane-mode warning that is showing, and the
        // reverse also holds.
        val notification = NotificationCompat
                    .Builder(this, "sassla-slow-connection-channel")
                    .setContentTitle("Conexión lenta")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(Uri.parse("android.resource://$packageName/" + R.raw.alerta))
                    .setVibrate(longArrayOf(100, 600))
                    .setShowWhen(false)
                    .setGroupSummary(SasslaApp.isAlwaysMonitoringEnabled(this))
                    .setOngoing(true)
                    .setContentText(message)
                    .setTicker(message)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setGroup("PermanentNotification")
                    .addAction(0, "Desactivar alertas de conexión", pIntent)
                    .build()
        notificationManager.notify(3, notification)
    }

    private fun stopMonitoringService() {
        // Passing true removes the id 1 notification before stopSelf ends the service.
        stopForeground(true)
        stopSelf()
    }

    fun performCheck() {
        // With no notification manager, all notification work is skipped and a Throwable is
        // recorded, but the alarm below is still scheduled.
        if (SasslaApp.notificationManager != null) {
            try {
                // When both checks pass, the notification is stable and ids 2 and 3 are cancelled.
                // Otherwise the title asks for attention, each failing check posts its warning,
                // and each passing check cancels its own. For example, with permissions granted,
                // connection alerts rejected and airplane mode off, id 2 is cancelled and the
                // slow-connection warning is posted.
                if (hasPermissions() && isConnectionAlertAllowed()) {
                    updateForegroundNotification(true)
                    cancelPermissionsNotification(SasslaApp.notificationManager!!)
                    cancelConnectionNotification(SasslaApp.notificationManager!!)
                }
                else {
                    updateForegroundNotification(false)
                    if (!hasPermissions()) {
                        showMissingPermissionsNotification(SasslaApp.notificationManager!!)
                    }
                    else {
                        cancelPermissionsNotification(SasslaApp.notificationManager!!)
                    }
                    if (!isConnectionAlertAllowed()) {
                        // Only the title and message differ between the two branches, since both
                        // post under id 3.
                        if (isAirplaneModeOn()) {
                            showAirplaneModeNotification(SasslaApp.notificationManager!!)
                        }
                        else {
                            showSlowConnectionNotification(SasslaApp.notificationManager!!)
                        }
                    }
                    else {
                        cancelConnectionNotification(SasslaApp.notificationManager!!)
                    }
                }
            }
            catch (e: Exception) {
                // An exception here ends only the notification part; the alarm scheduling and stop
                // decision below still run.
                FirebaseCrashlytics.getInstance().recordException(e)
                println("SASSLA AppMonitor: Error al verificar conexión y permisos: ${e.localizedMessage}")
            }
        }
        else {
            println("SASSLA AppMonitor: Error al verificar conexión y permisos: No se encontró servicio.")
            FirebaseCrashlytics.getInstance().recordException(Throwable("SASSLA AppMonitor: Error al verificar conexión y permisos: No se encontró servicio."))
        }

        // The alarm is set after every check regardless of its outcome, so the next start action
        // comes fifteen minutes after this one.
        if (SasslaApp.alarmManager != null) {
            val alarmIntent = Intent(this, AppStartReceiver::class.java)
                    .setAction("com.lorvirex.earthquake.start")
            // Request code 1 with the same flags reuses the same PendingIntent, so each reschedule
            // replaces the previous alarm instead of adding one.
            val pendingIntent = PendingIntent.getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE)
            // setExactAndAllowWhileIdle, available from API 23, lets the alarm fire during Doze.
            // Older versions use plain setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SasslaApp.alarmManager!!.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                        pendingIntent)
            }
            else {
                SasslaApp.alarmManager!!.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                        pendingIntent)
            }
        }
        else {
            println("SASSLA AppMonitor: Error al programar ejecución: No se encontró servicio.")
            FirebaseCrashlytics.getInstance().recordException(Throwable("SASSLA AppMonitor: Error al programar ejecución: No se encontró servicio."))
        }

        // With always-monitoring off, the service ends after this single check, while the alarm
        // just set stays pending.
        if (!SasslaApp.isAlwaysMonitoringEnabled(this)) {
            stopMonitoringService()
        }
    }

    companion object {

        @Volatile private var INSTANCE: AppMonitor? = null

        /**
         * This returns null whenever no instance of the service is alive.
         */
        fun getInstance(): AppMonitor? {
            return INSTANCE
        }
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // Channels are created before the first startForeground call, which posts on the
        // permanent-notification channel. The service starts in the stable state before any check
        // has run.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.create(this)
            updateForegroundNotification(true)
        }
        SasslaApp.startMonitoring()
    }

    override fun onDestroy() {
        super.onDestroy()
        INSTANCE = null
        // A restart is requested only when always-monitoring is enabled. The start action goes
        // straight to AppStartReceiver, and nothing is sent if getAppContext returns null.
        if (SasslaApp.isAlwaysMonitoringEnabled(this)) {
            try {
                SasslaApp.getAppContext()?.sendBroadcast(
                        Intent(applicationContext, AppStartReceiver::class.java)
                                .setAction("com.lorvirex.earthquake.start"))
            }
            catch (e: Exception) {
                println("SASSLA AppMonitor: Error al reiniciar servicio de monitoreo: ${e.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        INSTANCE = this
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.create(this)
            updateForegroundNotification(true)
        }
        SasslaApp.startMonitoring()
        // If mainHandler is null, the safe call skips posting, and no check runs for this start.
        SasslaApp.mainHandler?.post { runMonitorTask() }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY
    }

    /**
     * Binding is not supported; the service only runs when started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
