/*
 * Runs the monitoring service that keeps a permanent foreground notification, starts the primary
 * and secondary monitors, and reschedules itself through exact alarms. onStartCommand stores the
 * live instance and, on API 26+, moves the service to the foreground. It then posts scheduleStart
 * onto Session.handler, which hands startMonitoringTask to BackgroundExecutor. That task arms an
 * alarm 30 minutes ahead and calls startMonitoring. The alarm's PendingIntent targets this same
 * service, and onDestroy arms another alarm 500 ms ahead, so a destroyed service is started again.
 * The companion object builds the permanent notification, which switches to a battery-permission
 * reminder whose button reaches CriticalMissingPermissionReceiver.
 */
package com.lorvirex.earthquake.usecases.monitor

import app.preferences.PreferenceStore
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionListActivity
import connectivity.ConnectivityChecker
import connectivity.ConnectivityState
import device.DeviceBrand
import executors.BackgroundExecutor
import notifications.NotificationChannelType
import notifications.NotificationChannels
import notifications.NotificationFactory
import notifications.NotificationGroup
import notifications.NotificationId
import primarymonitor.PrimaryMonitor
import requests.RequestCode
import com.lorvirex.earthquake.R.color as ColorIds
import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.string as StringIds
import secondarymonitor.SecondaryMonitor
import app.preferences.PreferenceKey
import startup.MonitorInitializer
import app.time.ServerTimeSync

class AppMonitorService : Service() {

    // Variables de estado
    @Volatile
    private var startId = 0

    /**
     * Set in onCreate after startForegroundNotification, which does not use it. Only the
     * connection-alert methods read it, and they log and do nothing while it is null.
     */
    @Volatile
    private var notificationManager: NotificationManager? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        /**
         * The running service, written only through storeService under the companion's lock.
         * onCreate and onStartCommand set it, and onDestroy clears it.
         */
        @Volatile
        private var instance: AppMonitorService? = null

        /**
         * Returns null before the first onCreate and after onDestroy, so callers must handle a
         * missing service.
         */
        fun getService(): AppMonitorService? {
            synchronized(this) {
                return instance
            }
        }

        /**
         * Programa el inicio del servicio de monitoreo
         */
        private fun scheduleStart(mainService: AppMonitorService) {
            // Moves the work off the thread of Session.handler, so the alarm and startMonitoring
            // run on the executor instead.
            BackgroundExecutor.instance.execute {
                startMonitoringTask(mainService)
            }
        }

        /**
         * Tarea para iniciar el monitoreo
         */
        private fun startMonitoringTask(mainService: AppMonitorService) {
            try {
                // 1,800,000 ms = 30 × 60 × 1000, so the service is triggered again 30 minutes from
                // now. The time is measured on SystemClock.elapsedRealtime, the same clock
                // onDestroy uses for its 500 ms alarm.
                val scheduledMilliseconds = 1800000L
                val alarmTime = SystemClock.elapsedRealtime() + scheduledMilliseconds
                // The alarm is armed before monitoring starts, so the service is started again
                // later even if startMonitoring fails.
                mainService.scheduleAlarm(alarmTime)
                mainService.startMonitoring()
            } catch (e: Exception) {
                "Unable to start monitoring: $e"
                // Errors are logged and swallowed, so the executor task ends normally. Nothing
                // retries beyond an alarm that was already armed.
                ErrorLogger.log(e)
            }
        }

        /**
         * Synchronized on the companion object, the same lock getService takes. Passing null marks
         * the service as gone.
         */
        private fun storeService(mainService: AppMonitorService?) {
            synchronized(this) {
                instance = mainService
            }
        }

        /**
         * Comprueba el permiso crítico de batería; mientras el recordatorio
         * pospuesto no haya vencido se considera concedido
         */
        private fun hasCriticalPermissions(context: Context): Boolean {
            var granted = true
            // Below API 31 the battery check is skipped and the permission always counts as
            // granted.
            if (Build.VERSION.SDK_INT < 31) {
                return true
            }
            val key = PreferenceKey.CRITICAL_MISSING_BATTERY_PERMISSION_NEXT_TIME
            // The reminder time is stored as a string of epoch milliseconds. A missing or
            // unparsable value becomes 0, which means no reminder is pending.
            val nextTime = PreferenceStore.getString(key, "0").toLongOrNull() ?: 0L
            // Example: after "remind later" the value is now + 28,800,000. Until that moment
            // passes neither branch runs the check, so granted stays true and the normal layout is
            // shown.
            if (nextTime > 0L) {
                // Once the postponed time has passed the value is reset to "0", so later calls
                // check the battery exemption directly.
                if (nextTime < ServerTimeSync.currentTimeInMillis()) {
                    PreferenceStore.putString(key, "0")
                    granted = DeviceBrand.isIgnoringBatteryOptimizations(context)
                }
            } else {
                granted = DeviceBrand.isIgnoringBatteryOptimizations(context)
            }
            return granted
        }

        /**
         * Construye la notificación permanente del servicio de monitoreo
         */
        fun buildMonitorNotification(context: Context): Notification {
            // Evaluated on every build, so the choice between the normal and the reminder layout
            // follows the battery state and any pending reminder at that moment.
            val hasPermissions = hasCriticalPermissions(context)
            val missingPermission = !hasPermissions
            // The missing-permission title takes priority. Otherwise Session.getMonitoring picks
            // the active or the inactive title.
            val title: String = if (missingPermission) {
                context.resources.getString(StringIds.CRITICAL_MISSING_PERMISSION_TITLE)
            } else if (Session.getMonitoring()) {
                context.resources.getString(StringIds.MONITOR_ACTIVE_TITLE)
            } else {
                context.resources.getString(StringIds.MONITOR_INACTIVE_TITLE)
            }
            // The body is non-null on the reminder layout and on API 24+, and that decides below
            // whether a big-text style is attached. Only the normal layout below API 24 has a null
            // body and no style.
            val body: String? = if (missingPermission) {
                context.resources.getString(StringIds.CRITICAL_MISSING_PERMISSION_BODY)
            } else if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 an empty text keeps the system's default line off the notification.
                ""
            } else {
                null
            }
            val color = if (missingPermission) ColorIds.CRITICAL else ColorIds.PRIMARY
            val intent: Intent
            // A tap opens the permission list when the permission is missing. Otherwise it opens
            // the system settings page of the permanent notification channel for this package.
            if (missingPermission) {
                intent = Intent(context, PermissionListActivity::class.java)
            } else {
                intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                intent.putExtra(
                    "android.provider.extra.CHANNEL_ID",
                    NotificationChannelType.PERMANENT_NOTIFICATION.id
                )
            }
            // Only the reminder layout gets this button. It broadcasts to
            // CriticalMissingPermissionReceiver, which stores the postponed time that
            // hasCriticalPermissions reads back.
            val remindLaterPendingIntent: PendingIntent? = if (missingPermission) {
                PendingIntent.getBroadcast(
                    context,
                    RequestCode.MONITOR_CRITICAL_MISSING_PERMISSION_BUTTON_ACTION.value,
                    Intent(context, CriticalMissingPermissionReceiver::class.java),
                    201326592
                )
            } else {
                null
            }
            val contentPendingIntent = PendingIntent.getActivity(
                context,
                RequestCode.MONITOR_OPEN_APP_ACTION.value,
                intent,
                335544320
            )
            // The reminder layout differs in channel, category, colour, colorization, icon and the
            // local-only flag. Both layouts are ongoing and silent, so rebuilding under the same
            // id makes no sound.
            val notificationBuilder = NotificationCompat.Builder(
                context,
                if (missingPermission) NotificationChannelType.MISSING_PERMISSIONS.id
                else NotificationChannelType.PERMANENT_NOTIFICATION.id
            )
                .setAllowSystemGeneratedContextualActions(false)
                .setAutoCancel(false)
                .setBadgeIconType(1)
                .setCategory(if (missingPermission) "reminder" else "service")
                .setColor(ContextCompat.getColor(context, color))
                .setColorized(missingPermission)
                .setContentIntent(contentPendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setLocalOnly(hasPermissions)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(-2)
                .setShowWhen(false)
                .setSmallIcon(
                    if (missingPermission) DrawableIds.PERMANENT_NOTIFICATION_ICON
                    else DrawableIds.SERVICE_NOTIFICATION_ICON
                )
                .setSilent(true)
                .setSound(null)
                .setStyle(if (body != null) NotificationCompat.BigTextStyle().bigText(body) else null)
                .setVisibility(-1)
                .setVibrate(null)
                .setGroup(NotificationGroup.PERMANENT_NOTIFICATIONS.id)
            // Added after the builder chain because the action exists only in the reminder layout.
            if (remindLaterPendingIntent != null) {
                notificationBuilder.addAction(
                    0,
                    context.resources.getString(StringIds.CRITICAL_MISSING_PERMISSION_ACTION),
                    remindLaterPendingIntent
                )
            }
            return notificationBuilder.build()
        }
    }

    /**
     * Indica si no hace falta mostrar la notificación de alertas de conexión
     */
    private fun isNetworkAlertsEnabled(): Boolean {
        // Returns true when the connection-alert preference is off (it defaults to on), or when it
        // is on and the device is connected. startMonitoring treats true as "no connection
        // notification needed".
        val networkAlertsEnabled: Boolean =
            PreferenceStore.getBoolean(PreferenceKey.NETWORK_ALERTS_ENABLED, true)
        return if (networkAlertsEnabled) ConnectivityChecker.currentState(this) == ConnectivityState.CONNECTED else true
    }

    /**
     * Programa una nueva alarma para el servicio
     */
    private fun scheduleAlarm(triggerAtMillis: Long) {
        // Called first because Session.alarmManager and Session.context are checked right after.
        // If either is null the method logs and arms no alarm.
        Session.loadApp()
        if (Session.alarmManager == null) {
            ErrorLogger.log(Exception("AppMonitorSession.alarmManager cannot be null."))
            return
        }
        if (Session.context == null) {
            ErrorLogger.log(Exception("AppMonitorSession.mainApplicationContext cannot be null."))
            return
        }

        // An explicit intent to this same service, so a fired alarm starts the monitor again.
        val serviceIntent = Intent(Session.context, AppMonitorService::class.java)
        // The fixed request code and intent give every call an equal PendingIntent, so a new alarm
        // replaces the previous one instead of adding another.
        val pendingIntent = if (Build.VERSION.SDK_INT >= 26) {
            PendingIntent.getForegroundService(
                Session.context!!,
                RequestCode.MONITOR_SERVICE_ACTION.value,
                serviceIntent,
                67108864
            )
        } else {
            PendingIntent.getService(
                Session.context!!,
                RequestCode.MONITOR_SERVICE_ACTION.value,
                serviceIntent,
                0
            )
        }

        try {
            setExactAlarm(pendingIntent!!, triggerAtMillis)
        } catch (e: Exception) {
            "Unable to schedule: $e"
            ErrorLogger.log(e)
            // After a failed first attempt the alarm is cancelled and armed once more. A second
            // failure is only logged, and this call leaves no alarm armed.
            try {
                // Intentar cancelar alarmas previas
                for (j in 1..501) {
                    Session.alarmManager!!.cancel(pendingIntent)
                }

                setExactAlarm(pendingIntent!!, triggerAtMillis)
            } catch (e1: Exception) {
                "Unable to re-schedule: $e1"
                ErrorLogger.log(e1)
            }
        }
    }

    /**
     * Configura una alarma exacta según la versión de Android
     */
    private fun setExactAlarm(pendingIntent: PendingIntent, triggerAtMillis: Long) {
        // On API 23+ the variant allowed to fire while the device idles is used. Both paths pass
        // the same type and trigger time.
        if (Build.VERSION.SDK_INT >= 23) {
            Session.alarmManager!!
                .setExactAndAllowWhileIdle(2, triggerAtMillis, pendingIntent)
        } else {
            Session.alarmManager!!.setExact(2, triggerAtMillis, pendingIntent)
        }
    }

    /**
     * Inicia el servicio en primer plano con notificación
     */
    private fun startForegroundNotification() {
        // Below API 26 nothing is posted here. Each path posts a default notification first and
        // then replaces it under the same id, so one is in place even if buildMonitorNotification
        // throws.
        if (Build.VERSION.SDK_INT >= 26) {
            if (Build.VERSION.SDK_INT >= 34) {
                // On API 34+ each startForeground call also receives a foreground-service type
                // argument.
                val notification1 = NotificationFactory.buildDefault(this)

                startForeground(NotificationId.MONITOR_SERVICE.id, notification1, 1024)
                val notification2 = buildMonitorNotification(this)
                startForeground(NotificationId.MONITOR_SERVICE.id, notification2, 1024)
                return
            }
            startForeground(
                NotificationId.MONITOR_SERVICE.id,
                NotificationFactory.buildDefault(this)
            )
            startForeground(
                NotificationId.MONITOR_SERVICE.id,
                buildMonitorNotification(this)
            )
        }
    }

    /**
     * Muestra notificación de estado de alertas de conexión
     */
    private fun showNetworkAlertNotification(connected: Boolean) {
        // Needs the manager obtained in onCreate. Before that it logs and shows nothing.
        if (notificationManager == null) {
            ErrorLogger.log(Exception("AppMonitornotificationManager cannot be null."))
            return
        }

        val title: String
        val body: String

        if (connected) {
            title = getResources().getString(StringIds.NETWORK_ALERTS_CONNECTED_TITLE)
            body = getResources().getString(StringIds.NETWORK_ALERTS_CONNECTED_BODY)
        } else {
            title = getResources().getString(StringIds.NETWORK_ALERTS_NOT_CONNECTED_TITLE)
            body = getResources().getString(StringIds.NETWORK_ALERTS_NOT_CONNECTED_BODY)
        }

        // The action button broadcasts to NetworkAlertsSettingsReceiver, which turns the
        // connection-alert preference off.
        val disableNetworkAlertsIntent =
            Intent(this, NetworkAlertsSettingsReceiver::class.java)
        var disableNetworkAlertsPendingIntent: PendingIntent? = null

        if (Build.VERSION.SDK_INT >= 23) {
            disableNetworkAlertsPendingIntent = PendingIntent.getBroadcast(
                this,
                RequestCode.MONITOR_SERVICE_NETWORK_ALERTS_ACTION.value,
                disableNetworkAlertsIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            disableNetworkAlertsPendingIntent = PendingIntent.getBroadcast(
                this,
                RequestCode.MONITOR_SERVICE_NETWORK_ALERTS_ACTION.value,
                disableNetworkAlertsIntent,
                0
            )
        }

        // Construir notificación de estado
        val notificationBuilder =
            NotificationCompat.Builder(this, NotificationChannelType.NETWORK_ALERTS.id)
                .setAllowSystemGeneratedContextualActions(false)
                .setAutoCancel(true)
                .setBadgeIconType(1)
                .setCategory("reminder")
                .setColor(ContextCompat.getColor(this, ColorIds.PRIMARY))
                .setContentIntent(null)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setTicker(body)
                .setLocalOnly(true)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setPriority(-1)
                .setShowWhen(false)
                .setSmallIcon(DrawableIds.PERMANENT_NOTIFICATION_ICON)
                .setSilent(true)
                .setSound(null)
                .setVisibility(1)
                .setVibrate(null)
                .setGroup(NotificationGroup.PERMANENT_NOTIFICATIONS.id)
                .addAction(
                    0,
                    "Desactivar alertas de conexión",
                    disableNetworkAlertsPendingIntent
                )

        // Posted under its own id, so it does not replace the service notification.
        // cancelNetworkAlertNotification removes it by that id.
        val notification = notificationBuilder.build()
        notificationManager!!.notify(NotificationId.MONITOR_SERVICE_NETWORK_ALERTS.id, notification)
    }

    /**
     * Cancela la notificación de alertas de conexión
     */
    private fun cancelNetworkAlertNotification() {
        if (notificationManager == null) {
            ErrorLogger.log(Exception("AppMonitornotificationManager cannot be null."))
            return
        }
        notificationManager!!.cancel(NotificationId.MONITOR_SERVICE_NETWORK_ALERTS.id)
    }

    /**
     * Inicia el monitoreo de earthquake alerts services
     */
    fun startMonitoring() {
        // Reached from startMonitoringTask on the executor. The steps run in order: initializer,
        // both monitors, foreground notification, then the connection notification. An exception
        // at any step is logged and skips the remaining steps.
        try {
            MonitorInitializer.initialize(this)

            PrimaryMonitor.getInstance().start()
            SecondaryMonitor.getInstance().start()

            // Service foreground
            startForegroundNotification()

            // Update alerts status notifications
            if (isNetworkAlertsEnabled()) {
                // True means alerts are off or the device is connected, so any earlier connection
                // notification is removed.
                cancelNetworkAlertNotification()
            } else if (ConnectivityChecker.currentState(this) == ConnectivityState.CONNECTED) {
                showNetworkAlertNotification(true)
            } else {
                showNetworkAlertNotification(false)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            "Unable to run monitoring: $e"
        }
    }

    override fun onCreate() {
        // Stored before anything else, so getService returns this instance while the channels and
        // the foreground notification are set up.
        storeService(this)

        // Para dispositivos Android 8+
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels are created before startForegroundNotification because its notifications
            // are posted to them.
            NotificationChannels.createChannels(this)
            startForegroundNotification()
            NotificationChannels.refreshChannels(this)
        }

        // Get notification manager
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
    }

    /**
     * Stops both monitors and clears the instance. It then arms an alarm 500 ms ahead, so the
     * service is started again shortly after it is destroyed.
     */
    override fun onDestroy() {
        PrimaryMonitor.getInstance().stop()
        SecondaryMonitor.getInstance().stop()
        storeService(null)
        scheduleAlarm(SystemClock.elapsedRealtime() + 500)
    }

    /**
     * Método llamado cuando el servicio es iniciado
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        "onStartCommand: $intent | $flags | $startId"

        // Kept so that stopSelfResult below stops the service only if no newer start command has
        // arrived.
        this.startId = startId
        storeService(this)

        // Para dispositivos Android 8+
        if (Build.VERSION.SDK_INT >= 26) {
            // Repeated on every start command, so each start through the foreground-service
            // PendingIntent is followed by startForeground.
            NotificationChannels.createChannels(this)
            startForegroundNotification()
            NotificationChannels.refreshChannels(this)
        }

        // Handler necesario
        if (Session.handler == null) {
            ErrorLogger.log(Exception("AppMonitorSession.applicationHandler cannot be null."))
            // Without the handler monitoring cannot be scheduled, so the service tries to stop
            // itself. The result is not acted on.
            if (!stopSelfResult(this.startId)) {
                "Unable to stop. Current Id: ${this.startId}"
            }
            // Both paths return START_STICKY, so the system may recreate the service after killing
            // it.
            return START_STICKY
        }

        // Programar inicio
        Session.handler!!.post { scheduleStart(this) }
        // Only the posting happens here. The alarm and startMonitoring run later on the executor.
        return START_STICKY
    }
}
