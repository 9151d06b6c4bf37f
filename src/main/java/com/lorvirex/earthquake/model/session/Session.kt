/*
 * Starts the app's shared services once, then hands them out through static accessors in the
 * companion object. onCreate posts loadApp onto the main looper. loadApp is guarded by the loaded
 * flag; it sets up Firebase, Mapbox and Picasso, caches four system managers, prepares
 * notification channels, starts the monitor service, registers four broadcast receivers, and posts
 * a location update and a registration job. The context, the handler and the cached managers all
 * live in the companion. The public entry points startKeepAliveServices, updateDeviceLocation and
 * startRalriNex each call loadApp first, so whichever of them runs first triggers the full setup.
 */
package com.lorvirex.earthquake.model.session

import app.preferences.PreferenceStore
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import androidx.startup.AppInitializer
import androidx.work.Configuration
import base.BaseApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.mapbox.maps.loader.MapboxMapsInitializer
import com.lorvirex.earthquake.provider.location.LocationService
import com.lorvirex.earthquake.provider.location.LocationUpdatesWorker
import com.lorvirex.earthquake.provider.sap.registration.RalriNexWorker
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.usecases.monitor.AppMonitorService
import com.lorvirex.earthquake.usecases.monitor.LocationProvidersReceiver
import com.lorvirex.earthquake.usecases.monitor.NetworkStateReceiver
import com.lorvirex.earthquake.usecases.monitor.PowerReceiver
import com.lorvirex.earthquake.usecases.monitor.ScreenStatusReceiver
import com.squareup.picasso.Picasso
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.notification.NotificationChannelManager

/**
 * As a Configuration.Provider, this class supplies the configuration that WorkManager uses when it
 * initializes on demand, in place of its default one.
 */
class Session : BaseApplication(), Configuration.Provider {

    /**
     * Only the minimum logging level changes; every other WorkManager setting keeps its default.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder()
        .setMinimumLoggingLevel(Log.INFO)
        .build()

    /**
     * The context is stored before super.onCreate so that it can be read while that call runs. The
     * later null check goes through the getter, so it reassigns only when ApplicationCore has no
     * context either.
     */
    override fun onCreate() {
        try {
            context = applicationContext
        } catch (e: Exception) {
        }
        super.onCreate()
        if (context == null) {
            context = applicationContext
        }
        // This handler replaces any one the getter created earlier. loadApp is posted rather than
        // called, so it runs on a later turn of the main loop, after onCreate has returned.
        handler = Handler(applicationContext.mainLooper)
        handler?.post { loadAppDeferred() }
    }

    companion object {

        fun getAlarmManager(): AlarmManager? {
            return alarmManager
        }

        /**
         * Returns the same object as handler, so the lazy creation in handler's getter applies
         * here too.
         */
        val applicationHandler: Handler?
            get() = handler

        /**
         * Guards loadApp. It is set on the first entry, and nothing in this object clears it.
         */
        @Volatile
        private var loaded: Boolean = false

        /** The screen's state as ScreenStatusReceiver last saw it (true: on); loadApp's own guard is loaded. */
        @Volatile @JvmField
        var isLoaded: Boolean = false

        /**
         * Only setMonitoring writes this flag and only getMonitoring reads it; Session itself
         * takes no action on it.
         */
        @Volatile
        private var monitoring: Boolean = false

        fun getLocationManager(): LocationManager? {
            return locationManager
        }

        /**
         * Reads through the context getter, so it yields ApplicationCore's context whenever
         * Session's own field is null.
         */
        val mainApplicationContext: Context?
            get() = context

        fun getMonitoring(): Boolean {
            return monitoring
        }

        fun getPowerManager(): PowerManager? {
            return powerManager
        }

        fun getWifiManager(): WifiManager? {
            return wifiManager
        }

        fun setAlarmManager(alarmManager: AlarmManager?) {
            this.alarmManager = alarmManager
        }

        fun setLocationManager(manager: LocationManager?) {
            locationManager = manager
        }

        fun setMonitoring(isMonitoring: Boolean) {
            monitoring = isMonitoring
        }

        fun setPowerManager(manager: PowerManager?) {
            powerManager = manager
        }

        fun setAutoLocate(isAutoLocate: Boolean) {
            autoLocate = isAutoLocate
        }

        fun setWifiManager(manager: WifiManager?) {
            wifiManager = manager
        }

        /**
         * Exists only as the target of the block that onCreate posts.
         */
        private fun loadAppDeferred() {
            loadApp()
        }

        private fun enqueueLocationUpdate(force: Boolean) {
            // The true argument is passed on every call; a forced update also starts the location
            // service, which takes a device fix now and re-arms itself hourly. The !! throws if
            // the context was cleared before the posted block ran.
            LocationUpdatesWorker.scheduleWork(mainApplicationContext!!, true)
            if (force) startService(Intent(mainApplicationContext!!, LocationService::class.java), mainApplicationContext!!)
        }

        /**
         * The !! throws if the context is null when the posted block runs; that exception is not
         * caught here.
         */
        private fun enqueueRalriNex(sender: String?, coordinate: Coordinate?) {
            RalriNexWorker.enqueueRegistration(mainApplicationContext!!, sender, coordinate)
        }

        /**
         * Goes through startService, so on API 26 and above the monitor is started as a foreground
         * service.
         */
        private fun startAppMonitorService() {
            startService(Intent(mainApplicationContext!!, AppMonitorService::class.java), mainApplicationContext!!)
        }

        /**
         * Filled by loadApp from ALARM_SERVICE. It stays null before loadApp runs or when the cast
         * fails.
         */
        @JvmField var alarmManager: AlarmManager? = null

        // Session is not the app's Application: until its own onCreate runs (never, in this app),
        // the context is the one ApplicationCore holds.
        var context: Context? = null
            /**
             * The JvmName avoids a JVM signature clash with the getContext() function declared
             * below; both return the same value.
             */
            @JvmName("contextOrNull") get() = field ?: ApplicationCore.mainApplicationContext

        fun getContext(): Context? = context

        /**
         * Reads never return null: the first read of an empty field creates a handler on the main
         * looper and stores it.
         */
        var handler: Handler? = null
            get() = field ?: Handler(Looper.getMainLooper()).also { field = it }

        /**
         * Any failure to register is swallowed without logging, unlike a null context, which is
         * logged.
         */
        private fun registerLocationReceiver() {
            if (mainApplicationContext == null) {
                ErrorLogger.log(Exception("SessionSession.mainApplicationContext cannot be null."))
                return
            }
            try {
                // API 33 added the overload that takes an export flag. RECEIVER_NOT_EXPORTED stops
                // other apps from sending to this receiver, while system broadcasts still arrive.
                if ((Build.VERSION.SDK_INT >= 33)) {
                    mainApplicationContext?.registerReceiver(
                        locationProvidersReceiver,
                        IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                        Context.RECEIVER_NOT_EXPORTED
                    )
                } else {
                    mainApplicationContext?.registerReceiver(
                        locationProvidersReceiver,
                        IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
                    )
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Listens for the device being plugged into or unplugged from power.
         */
        private fun registerPowerReceiver() {
            if (mainApplicationContext == null) {
                ErrorLogger.log(Exception("SessionSession.mainApplicationContext cannot be null."))
                return
            }
            try {
                IntentFilter().also {
                    it.addAction(Intent.ACTION_POWER_CONNECTED)
                    it.addAction(Intent.ACTION_POWER_DISCONNECTED)
                    if ((Build.VERSION.SDK_INT >= 33)) {
                        mainApplicationContext?.registerReceiver(
                            powerReceiver,
                            it,
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    } else {
                        mainApplicationContext?.registerReceiver(
                            powerReceiver, it
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Screen on and off broadcasts reach only receivers registered at runtime, which is why
         * this receiver is registered here and not declared statically.
         */
        private fun registerScreenReceiver() {
            if (mainApplicationContext == null) {
                ErrorLogger.log(Exception("SessionSession.mainApplicationContext cannot be null."))
                return
            }
            try {
                IntentFilter().also {
                    it.addAction(Intent.ACTION_SCREEN_ON)
                    it.addAction(Intent.ACTION_SCREEN_OFF)
                    if ((Build.VERSION.SDK_INT >= 33)) {
                        mainApplicationContext?.registerReceiver(
                            screenStatusReceiver,
                            it,
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    } else {
                        mainApplicationContext?.registerReceiver(
                            screenStatusReceiver, it
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * When loadApp itself calls this method, loaded is already true, so the nested loadApp
         * returns at once. Every exception is logged and none reaches the caller.
         */
        fun startRalriNex(sender: String?, coordinate: Coordinate?) {
            try {
                loadApp()
                if (mainApplicationContext == null || handler == null) {
                    ErrorLogger.log(Exception("SessionSession.mainApplicationContext or Session.applicationHandler cannot be null."))
                    return
                } else {
                    // The worker is enqueued on the main looper, not on the calling thread. The
                    // null sender and coordinate passed from loadApp are forwarded unchanged to
                    // RalriNexWorker.
                    handler?.post { enqueueRalriNex(sender, coordinate) }
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }

        /**
         * The NullPointerException is thrown outside the try, so it reaches the caller. Because
         * loaded is already true by then, every later call returns silently.
         */
        fun loadApp() {
            if (loaded) {
                return
            }
            // Set before any work runs, so a nested call to loadApp from startKeepAliveServices,
            // updateDeviceLocation or startRalriNex returns at once instead of recursing. A
            // failure later in this method still leaves the flag true, so loadApp is never
            // retried.
            loaded = true
            if (mainApplicationContext == null) {
                throw NullPointerException("Session: Session.mainApplicationContext cannot be null. Unable to continue with 'loadApp'.")
            }
            try {
                try {
                    // The default app is initialized only when it is absent, because initializing
                    // an existing default FirebaseApp throws IllegalStateException.
                    if (FirebaseApp.getApps(mainApplicationContext!!).any { it.name == FirebaseApp.DEFAULT_APP_NAME }.not()) {
                        FirebaseApp.initializeApp(mainApplicationContext!!)
                    }
                    FirebaseMessaging.getInstance()
                        .setAutoInitEnabled(true)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
                // Each library setup has its own try, so a failure in one does not skip the others
                // or the steps after them.
                try {
                    // This runs the Mapbox androidx.startup initializer on demand; a repeated call
                    // returns the cached result.
                    AppInitializer.getInstance(mainApplicationContext!!)
                        .initializeComponent(MapboxMapsInitializer::class.java)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
                try {
                    // Picasso throws IllegalStateException if a singleton is already set; that
                    // exception is caught and logged here.
                    Picasso.setSingletonInstance(
                        Picasso.Builder(mainApplicationContext!!)
                            .build()
                    )
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }

                // The as? cast yields null instead of throwing when a service is missing or has
                // another type.
                setLocationManager(mainApplicationContext?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
                setAlarmManager(mainApplicationContext?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)
                setPowerManager(mainApplicationContext?.getSystemService(Context.POWER_SERVICE) as? PowerManager)
                setWifiManager(mainApplicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)

                // Run the pending notification channels cleanup only once.
                if (PreferenceStore.getBoolean(PreferenceKey.PENDING_NOTIFICATION_CHANNELS_CLEANUP, true)) {
                    // The flag is cleared before the cleanup runs, so a cleanup that throws is not
                    // attempted again. Its default of true makes a first launch with no stored
                    // value run the cleanup.
                    PreferenceStore.putBoolean(PreferenceKey.PENDING_NOTIFICATION_CHANNELS_CLEANUP, false)
                    NotificationChannelManager.cleanupChannels()
                }

                // Runs on every load, after the one-time cleanup.
                NotificationChannelManager.createChannels()
                // Each of these calls re-enters loadApp, which returns at once because loaded is
                // set; that keeps the order shown below.
                startKeepAliveServices()
                registerConnectivityReceiver()
                registerPowerReceiver()
                registerScreenReceiver()
                registerLocationReceiver()
                // Passing true both schedules the location worker and starts LocationService,
                // through the posted block.
                updateDeviceLocation(forceDeviceLocationUpdateRequest = true)
                startRalriNex(sender = null, coordinate = null)
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }

        /**
         * On API 26 and above, the started service must call startForeground soon after it starts.
         * Failures there are logged and return null. Below API 26, an exception from startService
         * reaches the caller.
         */
        fun startService(intent: Intent, context: Context): ComponentName? {
            return when (Build.VERSION.SDK_INT >= 26) {
                true -> try {
                    context.startForegroundService(intent)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    null
                }
                else -> context.startService(intent)
            }
        }

        /**
         * An instance that is already running is asked to monitor directly; otherwise the service
         * start is posted to the main looper.
         */
        fun startKeepAliveServices() {
            try {
                loadApp()
                if (AppMonitorService.getService() != null) {
                    AppMonitorService.getService()!!.startMonitoring()
                } else {
                    if (mainApplicationContext == null || handler == null) {
                        ErrorLogger.log(Exception("SessionSession.mainApplicationContext or Session.applicationHandler cannot be null."))
                        return
                    }
                    handler?.post {
                        startAppMonitorService()
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }

        /** Makes the running monitor service re-check and re-post its notification, or starts it. */
        fun restartMonitorService() = startKeepAliveServices()

        /**
         * An alias that forwards the flag unchanged.
         */
        fun updateLocationState(forceDeviceLocationUpdateRequest: Boolean) = updateDeviceLocation(forceDeviceLocationUpdateRequest)

        /**
         * Being public, this can register the receiver again after unregisterConnectivityReceiver
         * has removed it.
         */
        fun registerConnectivityReceiver() {
            if (mainApplicationContext == null) {
                ErrorLogger.log(Exception("SessionSession.mainApplicationContext cannot be null."))
                return
            }
            try {
                if ((Build.VERSION.SDK_INT >= 33)) {
                    mainApplicationContext?.registerReceiver(
                        networkStateReceiver,
                        IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                        Context.RECEIVER_NOT_EXPORTED
                    )
                } else {
                    mainApplicationContext?.registerReceiver(
                        networkStateReceiver,
                        IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                    )
                }
            } catch (e: Exception) {
            }
        }

        /**
         * unregisterReceiver throws IllegalArgumentException for a receiver that is not
         * registered; that exception is swallowed here.
         */
        fun unregisterConnectivityReceiver() {
            if (mainApplicationContext == null) {
                ErrorLogger.log(Exception("SessionSession.mainApplicationContext cannot be null."))
                return
            }
            try {
                mainApplicationContext?.unregisterReceiver(networkStateReceiver)
            } catch (e: Exception) {
            }
        }

        /**
         * The force flag is captured by the posted block and read only when that block runs on the
         * main looper.
         */
        fun updateDeviceLocation(forceDeviceLocationUpdateRequest: Boolean) {
            try {
                loadApp()
                if (mainApplicationContext == null || handler == null) {
                    ErrorLogger.log(
                        Exception("Session: mainApplicationContext and applicationHandler cannot be null. Unable to continue with 'updateDeviceLocation'.")
                    )
                    return
                }

                handler?.post {
                    enqueueLocationUpdate(forceDeviceLocationUpdateRequest)
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }

        @JvmField var locationManager: LocationManager? = null

        /**
         * Each receiver is one instance made with the companion, because unregisterReceiver needs
         * the same object that was registered.
         */
        private val locationProvidersReceiver = LocationProvidersReceiver()

        private val networkStateReceiver = NetworkStateReceiver()

        private val powerReceiver = PowerReceiver()

        private val screenStatusReceiver = ScreenStatusReceiver()

        /**
         * Filled by loadApp from POWER_SERVICE and exposed through getPowerManager.
         */
        private var powerManager: PowerManager? = null

        @Volatile
        private var autoLocate: Boolean = true

        /**
         * Filled by loadApp from WIFI_SERVICE. It is null when the cast fails.
         */
        private var wifiManager: WifiManager? = null
    }
}
