/*
 * Process-wide holder whose companion keeps the app context, a main-thread handler, the alarm and
 * notification managers, a monitoring flag and one network receiver, all reachable without an
 * instance. onCreate captures the context, then posts startMonitoring and then startMonitorService
 * to the main looper, so both run after onCreate returns. startMonitoring does its work once per
 * process behind the monitoring flag: it fetches the system services and registers the
 * connectivity receiver when always-monitoring is on. startMonitorService either asks a running
 * AppMonitor to check or starts it as a service. Failures are printed and sent to Crashlytics
 * rather than thrown.
 */
package com.lorvirex.earthquake

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDex
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.preferences.PreferenceStore
import com.lorvirex.earthquake.core.ApplicationCore

/**
 * Aplicación de SASSLA.
 */
class SasslaApp : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // Installed in attachBaseContext, before onCreate, so classes kept in secondary dex files
        // can be loaded by the time onCreate and the monitoring code run.
        MultiDex.install(this)
    }

    override fun onCreate() {
        // The context is read once before super.onCreate. If that throws, the catch leaves
        // appContext unset, and the null check after super.onCreate fills it.
        try {
            appContext = applicationContext
        } catch (e: Exception) {
            // Se vuelve a intentar después de super.onCreate()
        }

        super.onCreate()

        if (appContext == null) {

            appContext = applicationContext
        }

        // Replaces the handler the companion built at load time with one on the context's main
        // looper; the !! throws if the context is still null here.
        mainHandler = Handler(appContext!!.mainLooper)
        mainHandler?.post {
            startMonitoring()
            startMonitorService()
        }
    }

    companion object {
        fun getAlarmManager(): AlarmManager? {
            return alarmManager
        }

        fun getAppContext(): Context? {
            return appContext ?: ApplicationCore.context
        }

        fun getMainHandler(): Handler? {
            return mainHandler
        }

        fun getNetworkReceiver(): NetworkStateReceiver {
            return networkReceiver
        }

        fun getNotificationManager(): NotificationManager? {
            return notificationManager
        }

        fun isMonitoringEnabled(): Boolean {
            return monitoringEnabled
        }

        fun setAlarmManager(alarmManager: AlarmManager?) {
            Companion.alarmManager = alarmManager
        }

        fun setMonitoringEnabled(monitoringEnabled: Boolean) {
            Companion.monitoringEnabled = monitoringEnabled
        }

        fun setNotificationManager(notificationManager: NotificationManager?) {
            Companion.notificationManager = notificationManager
        }

        fun startMonitoring() {
            // Guard for one start per process, so a second call returns at once. The flag is set
            // before the try, so it stays true even when the work below throws.
            if (isMonitoringEnabled()) return
            setMonitoringEnabled(true)

            try {
                // The safe cast leaves the field null, instead of throwing, when there is no
                // context or the service is not an AlarmManager.
                setAlarmManager(getAppContext()?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)

                setNotificationManager(getAppContext()?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)

                if (isAlwaysMonitoringEnabled(getAppContext())) {
                    registerNetworkReceiver()
                }
            } catch (e: Exception) {
                println("SASSLA SASSLAApp: Error al iniciar aplicación: " + e.localizedMessage)

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        fun isAlwaysMonitoringEnabled(context: Context?): Boolean {
            // Below Android O the answer is always true. From O on it is the stored preference,
            // which defaults to true, or true after logging when no companion context exists.
            // Example: on API 25 the result is true without reading preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getAppContext() != null) {
                    return PreferenceStore.getBoolean("always_monitoring_mode_enabled", true)
                }
                println("SASSLA SASSLAApp: Error al verificar modo de ejecución: Sin contexto")

                FirebaseCrashlytics.getInstance()
                    .recordException(Throwable("SASSLA SASSLAApp: Error al verificar modo de ejecución: Sin contexto"))
            }
            return true
        }

        fun startMonitorService() {
            try {
                // A running AppMonitor is asked to check again instead of a second service being
                // started.
                if (AppMonitor.getInstance() != null) {
                    AppMonitor.getInstance()!!.performCheck()
                } else if (getAppContext() != null) {
                    // From Android O, apps in the background may not start plain services, so
                    // startForegroundService is used; the started service must then call
                    // startForeground soon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getAppContext()?.startForegroundService(Intent(getAppContext(), AppMonitor::class.java))
                    } else {
                        getAppContext()?.startService(Intent(getAppContext(), AppMonitor::class.java))
                    }
                } else {
                    println("SASSLA SASSLAApp: Error al iniciar servicio de monitoreo: Sin contexto")

                    FirebaseCrashlytics.getInstance()
                        .recordException(Throwable("SASSLA SASSLAApp: Error al iniciar servicio de monitoreo: Sin contexto"))
                }
            } catch (e: Exception) {
                println("SASSLA SASSLAApp: Error al iniciar servicio de monitoreo: " + e.localizedMessage)

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        fun registerNetworkReceiver() {
            if (getAppContext() != null) {
                // Listens for connectivity broadcasts with the one shared receiver, which is the
                // same object unregisterNetworkReceiver later removes.
                getAppContext()!!.registerReceiver(getNetworkReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            } else {
                println("SASSLA SASSLAApp: Error al iniciar servicio de red: Sin contexto")

                FirebaseCrashlytics.getInstance()
                    .recordException(Throwable("SASSLA SASSLAApp: Error al iniciar servicio de red: Sin contexto"))
            }
        }

        fun unregisterNetworkReceiver() {
            if (getAppContext() != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; the catch turns that into a printed message.
                    getAppContext()!!.unregisterReceiver(getNetworkReceiver())
                } catch (e: Exception) {
                    println("SASSLA SASSLAApp: Error al detener servicio de red: No registrado")
                }
            } else {
                println("SASSLA SASSLAApp: Error al detener servicio de red: Sin contexto")

                FirebaseCrashlytics.getInstance()
                    .recordException(Throwable("SASSLA SASSLAApp: Error al detener servicio de red: Sin contexto"))
            }
        }

        /** Set at once from the app's context (this class is no longer the app's Application); startMonitoring sets it again. */
        @JvmField var alarmManager: AlarmManager? = getAppContext()?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

        /**
         * Volatile, so the value written in onCreate is seen by any thread that reads it through
         * getAppContext.
         */
        @Volatile
        @JvmField var appContext: Context? = null

        /** The main-thread handler; set at once, as this class is no longer the app's Application. */
        @Volatile
        @JvmField var mainHandler: Handler? = Handler(Looper.getMainLooper())

        @Volatile
        private var monitoringEnabled: Boolean = false

        @JvmField var notificationManager: NotificationManager? = getAppContext()?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        private val networkReceiver: NetworkStateReceiver = NetworkStateReceiver()
    }
}
