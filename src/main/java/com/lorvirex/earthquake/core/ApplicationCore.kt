/*
 * Holds the process-wide state of the app: cached system service handles, the application context
 * and main-thread handler, and start-up of the background work and libraries. onCreate sets the
 * context, decides whether this is the main process, sets up Firebase and lifecycle tracking
 * there, then calls initialize. initialize fills the service fields once and splits: other
 * processes register broadcast receivers and return early, while the main process prepares
 * notification channels, preferences, workers, maps, ads and image loading. The helper methods
 * each call initialize and then hand work to a worker, a service or a broadcast, logging failures
 * instead of throwing. The main-process flag must be set before initialize or isMainProcess runs.
 */
package com.lorvirex.earthquake.core

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.Process
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.util.Log
import android.view.WindowManager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.startup.AppInitializer
import androidx.work.Configuration

import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.mapbox.maps.loader.MapboxMapsInitializer
import com.lorvirex.earthquake.provider.app_state.ApplicationStateWorker
import com.lorvirex.earthquake.provider.app_state.receivers.ApplicationConnectivityReceiver
import com.lorvirex.earthquake.provider.app_state.receivers.ApplicationIpcReceiver
import com.lorvirex.earthquake.provider.app_state.receivers.ApplicationStateReceiver
import com.lorvirex.earthquake.provider.location.LocationUpdatesWorker
import com.lorvirex.earthquake.provider.sap.registration.RalriNexWorker
import com.lorvirex.earthquake.provider.time.TimeSyncWorker
import com.lorvirex.earthquake.util.Coordinate
import com.squareup.picasso.Picasso

import ads.AdImpressionEvent

import logging.ErrorLogger
import app.notification.NotificationChannelManager
import app.alertmanager.EqwAlertManager
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.cloudmessage.WakeLockManager
import premium.StoreProviderSession

import java.lang.ref.WeakReference

/**
 * Acts as the Application, as the WorkManager configuration source, as the activity lifecycle
 * listener and as the process lifecycle observer; the last two are registered only in the main
 * process.
 */
class ApplicationCore : MultiDexApplication(), Configuration.Provider,
    Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver
{
    // Shared static state; every field is @Volatile so values written by onCreate or initialize
    // are seen by other threads without locking.
    companion object {
        // Fields
        @Volatile var wifiManager: WifiManager? = null
        /**
         * Each service handle stays null until initialize assigns it; code that needs one must run
         * after initialize.
         */
        @Volatile var windowManager: WindowManager? = null
        @Volatile var telephonyManager: TelephonyManager? = null
        @Volatile var powerManager: PowerManager? = null
        @Volatile var notificationManager: NotificationManager? = null
        @Volatile var vibrator: Vibrator? = null
        @Volatile var cameraManager: CameraManager? = null
        @Volatile var keyguardManager: KeyguardManager? = null
        @Volatile var locationManager: LocationManager? = null
        /**
         * Set by the process lifecycle observer, so it only changes in the main process, where
         * that observer is added.
         */
        @Volatile private var isStarted = false
        @Volatile var mainApplicationContext: Context? = null
        @Volatile var applicationHandler: Handler? = null
        @Volatile private var isInitialized = false
        /**
         * Stays null until checkMainProcess runs; isMainProcess() throws a NullPointerException
         * before then.
         */
        @Volatile private var isMainProcess: Boolean? = null
        @Volatile var activityManager: ActivityManager? = null
        @Volatile var audioManager: AudioManager? = null
        @Volatile var alarmManager: AlarmManager? = null
        @Volatile var connectivityManager: ConnectivityManager? = null
        @Volatile var appWidgetManager: AppWidgetManager? = null
        @Volatile var bluetoothManager: BluetoothManager? = null
        @Volatile var cachedNativeAd = AdImpressionEvent(null, 0L)
        /**
         * Weak, so holding the last started activity does not stop it from being garbage
         * collected.
         */
        @Volatile private var currentActivity = WeakReference<Activity?>(null)

        // Names that callers use for the fields above
        val context: Context? @JvmName("contextOrNull") get() = mainApplicationContext
        val appContext: Context? get() = mainApplicationContext
        fun getContext(): Context? = mainApplicationContext
        /**
         * The JvmName values keep these functions from clashing with the JVM getters of the
         * properties of the same names, e.g. the var connectivityManager already produces
         * getConnectivityManager on the JVM.
         */
        @JvmName("connectivityManagerOrNull") fun getConnectivityManager(): ConnectivityManager? = connectivityManager
        @JvmName("appWidgetManagerOrNull") fun getAppWidgetManager(): AppWidgetManager? = appWidgetManager

        // Exceptions
        val mainContextNullError = NullPointerException("ApplicationCore.mainApplicationContext cannot be null")
        /**
         * These exceptions are built once when the companion loads and the same instance is thrown
         * each time, so the stack trace they carry is the one from creation.
         */
        val applicationHandlerNullError = NullPointerException("ApplicationCore.applicationHandler cannot be null")
        val activityManagerNullError = NullPointerException("ApplicationCore.activityManager cannot be null")
        val audioManagerNullError = NullPointerException("ApplicationCore.audioManager cannot be null")
        val alarmManagerNullError = NullPointerException("ApplicationCore.alarmManager cannot be null")
        val connectivityManagerNullError = NullPointerException("ApplicationCore.connectivityManager cannot be null")
        val cameraManagerNullError = NullPointerException("ApplicationCore.cameraManager cannot be null")
        val locationManagerNullError = NullPointerException("ApplicationCore.locationManager cannot be null")
        val notificationManagerNullError = NullPointerException("ApplicationCore.notificationManager cannot be null")
        val powerManagerNullError = NullPointerException("ApplicationCore.powerManager cannot be null")
        val telephonyManagerNullError = NullPointerException("ApplicationCore.telephonyManager cannot be null")
        val keyguardManagerNullError = NullPointerException("ApplicationCore.keyguardManager cannot be null")
        val widgetManagerNullError = NullPointerException("ApplicationCore.widgetManager cannot be null")
        val windowManagerNullError = NullPointerException("ApplicationCore.windowManager cannot be null")
        val vibratorManagerNullError = NullPointerException("ApplicationCore.vibratorManager cannot be null")
        val bluetoothManagerNullError = NullPointerException("ApplicationCore.bluetoothManager cannot be null")
        /**
         * Thrown by checkMainProcess below API 28 when no running process entry matches the
         * current pid.
         */
        val processNotFoundError = Exception("ProcessNotFoundException")

        // Receivers
        private val connectivityReceiver = ApplicationConnectivityReceiver()
        /**
         * One instance each, shared by all registrations in this process.
         */
        private val stateReceiver = ApplicationStateReceiver()

        // Methods
        fun initialize(): Unit {
            // Runs at most once per process: the flag is set before any work, so the helpers
            // called below (startCoreService, startStateWorker and others), which call initialize
            // themselves, return straight away instead of recursing. If a step throws, the flag
            // stays true and later calls do not retry.
            if (!this.isInitialized) {
                this.isInitialized = true
                if (this.mainApplicationContext == null) {
                    throw this.mainContextNullError
                }

                // Preferences are migrated only in the main process, and this runs before any
                // PreferenceStore read further down; the two calls run in this fixed order.
                if (this.isMainProcess()) {
                    PreferenceStore.migrateFromLegacy()
                    PreferenceStore.migrateToLegacy()
                }

                try {
                    // Checked first because checkMainProcess may already have fetched the activity
                    // manager below API 28.
                    if (this.activityManager == null) {
                        this.activityManager = this.mainApplicationContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    }
                    this.audioManager = this.mainApplicationContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    this.alarmManager = this.mainApplicationContext?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                    this.connectivityManager = this.mainApplicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    this.cameraManager = this.mainApplicationContext?.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
                    this.locationManager = this.mainApplicationContext?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                    this.notificationManager = this.mainApplicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                    this.powerManager = this.mainApplicationContext?.getSystemService(Context.POWER_SERVICE) as? PowerManager
                    this.telephonyManager = this.mainApplicationContext?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    this.wifiManager = this.mainApplicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                    this.keyguardManager = this.mainApplicationContext?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                    this.windowManager = this.mainApplicationContext?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                    this.vibrator = this.mainApplicationContext?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    this.bluetoothManager = this.mainApplicationContext?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                    try {
                        // Wrapped separately so a failure here is only logged and the remaining
                        // start-up still runs.
                        this.appWidgetManager = AppWidgetManager.getInstance(this.mainApplicationContext)
                    } catch (error: Exception) {
                        ErrorLogger.log(error)
                    }

                    // Runs for every process; in a non-main process startCoreService first wraps
                    // the intent with WakeLockManager.
                    this.startCoreService()
                    // Non-main processes stop here with only the two receivers and the alert
                    // manager; channels, workers, maps, ads and Picasso are set up in the main
                    // process alone.
                    if (!this.isMainProcess()) {
                        this.registerConnectivityReceiver()
                        this.registerStateReceiver()
                        EqwAlertManager.initialize()
                        return
                    }

                    // The default of true makes a fresh install run the cleanup; the flag is
                    // stored as false first, so cleanup runs once even if cleanupChannels throws.
                    if (PreferenceStore.getBoolean(PreferenceKey.PENDING_NOTIFICATION_CHANNELS_CLEANUP, true)) {
                        PreferenceStore.putBoolean(PreferenceKey.PENDING_NOTIFICATION_CHANNELS_CLEANUP, false)
                        NotificationChannelManager.cleanupChannels()
                    }

                    // Replace the legacy alert sound selection with the default one
                    if (PreferenceStore.getString(PreferenceKey.ALERT_SOUND_SELECTION, "com.lorvirex.earthquake.TALNOVIK_ALERT_SOUND") == "com.lorvirex.earthquake.TALNOVIK_ALERT_SOUND") {
                        PreferenceStore.putString(PreferenceKey.ALERT_SOUND_SELECTION, "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND")
                    }

                    // Channels are created after the cleanup above so the cleanup cannot remove
                    // freshly created ones.
                    NotificationChannelManager.createChannels()
                    this.startStateWorker()
                    this.initTimeSync()
                    // Passes true for the isWork argument of LocationUpdatesWorker.scheduleWork.
                    this.startLocationUpdates(true)
                    try {
                        // Initialises the Mapbox component through AndroidX Startup by hand; a
                        // failure is logged and start-up goes on.
                        AppInitializer
                            .getInstance(this.mainApplicationContext!!)
                            .initializeComponent(MapboxMapsInitializer::class.java)
                    } catch (error: Exception) {
                        ErrorLogger.log(error)
                    }

                    try {
                        // Ads are set up only when no premium session is active; any failure here
                        // is dropped without logging.
                        if (!StoreProviderSession.isPremiumActive()) {
                            MobileAds.initialize(this.mainApplicationContext!!)
                        }
                    } catch (error: Exception) {
                        // Ignored
                    }

                    try {
                        Picasso.setSingletonInstance(Picasso.Builder(this.mainApplicationContext!!).build())
                    } catch (error: Exception) {
                        ErrorLogger.log(error)
                    }
                } catch (error: Exception) {
                    // Failures outside the inner try blocks are logged and rethrown to the caller,
                    // e.g. onCreate.
                    ErrorLogger.log(error)
                    throw error
                }
            }
        }
        /**
         * Queues ApplicationStateWorker with the application context; errors are logged, not
         * thrown.
         */
        private fun startStateWorker(): Unit {
            try {
                this.initialize()
                if (this.mainApplicationContext == null) {
                    throw this.mainContextNullError
                }

                ApplicationStateWorker.enqueueWork(this.mainApplicationContext!!)
            } catch (error: Exception) {
                ErrorLogger.log(error)
            }
        }
        /**
         * Returns true only when sendBroadcast returns without throwing; when dropWakelock is true
         * the intent also gets FLAG_ACTIVITY_NEW_TASK first, and a failure there returns false
         * without sending.
         */
        fun sendBroadcastIntent(dropWakelock: Boolean, broadcastIntent: Intent, context: Context): Boolean {
            broadcastIntent.toString()
            if (dropWakelock) {
                try {
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                } catch (error: Exception) {
                    broadcastIntent.toString()
                    ErrorLogger.log(error)
                    return(false)
                }
            }

            try {
                context.sendBroadcast(broadcastIntent)
                return(true)
            } catch (error: Exception) {
                broadcastIntent.toString()
                ErrorLogger.log(error)
                return(false)
            }
        }
        fun dispatchIpcIntent(intent: Intent): Unit {
            try {
                this.initialize()
                if (this.mainApplicationContext == null) {
                    throw this.mainContextNullError
                }

                // Derived from the flag that sendBroadcastIntent sets: an intent whose flags
                // include FLAG_ACTIVITY_NEW_TASK gives true, and adding the flag again leaves the
                // flags unchanged.
                val dropWakelock = intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0
                // Makes the broadcast explicit, aimed at ApplicationIpcReceiver inside this app.
                intent.setClass(this.mainApplicationContext!!, ApplicationIpcReceiver::class.java)
                this.sendBroadcastIntent(dropWakelock, intent, this.mainApplicationContext!!)
            } catch (error: Exception) {
                ErrorLogger.log(error)
            }
        }
        /**
         * Sets isMainProcess by comparing this process's name with the app's package string: the
         * name of the main process matches it, while a process declared with its own suffix does
         * not.
         */
        private fun checkMainProcess(context: Context): Unit {
            // Below API 28 Application.getProcessName is unavailable, so the name is found by
            // matching Process.myPid against the running process list.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (this.activityManager == null) {
                    this.activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                }

                val processId = Process.myPid()
                // Stops at the first entry whose pid matches; if none does, the flag stays null
                // and processNotFoundError is thrown below.
                for (info in this.activityManager!!.runningAppProcesses) {
                    if (info.pid == processId) {
                        this.isMainProcess = info.processName == "com.lorvirex.earthquake"
                        break
                    }
                }

                if (this.isMainProcess == null) {
                    throw this.processNotFoundError
                }
            } else {
                this.isMainProcess = Application.getProcessName() == "com.lorvirex.earthquake"
            }

            // Reads the flag back through the !! accessor, which throws if it is still null.
            this.isMainProcess()
        }
        private fun registerConnectivityReceiver(): Unit {
            // Below API 26 nothing is registered by this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (this.mainApplicationContext == null) {
                        throw this.mainContextNullError
                    }

                    val intentFilter = IntentFilter()
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                    intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                    // From API 33 a runtime receiver must state whether it is exported;
                    // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and the system.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        this.mainApplicationContext?.registerReceiver(connectivityReceiver, intentFilter)
                    } else {
                        this.mainApplicationContext?.registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                    }
                } catch (error: Exception) {
                    ErrorLogger.log(error)
                }
            }
        }
        fun isMainProcess(): Boolean {
            return(this.isMainProcess!!)
        }
        /**
         * Starts ApplicationCoreService with the given action, START by default, and optional
         * extras; errors are logged.
         */
        fun startCoreService(action: String = "com.lorvirex.earthquake.action.START", extras: Bundle? = null): Unit {
            try {
                this.initialize()
                if (this.mainApplicationContext == null) {
                    throw this.mainContextNullError
                }

                val coreIntent = Intent(this.mainApplicationContext!!, ApplicationCoreService::class.java)
                coreIntent.action = action
                if (extras != null) {
                    coreIntent.putExtras(extras)
                }

                // Only intents started from a non-main process go through
                // WakeLockManager.beginWakefulIntent before the service start.
                if (!this.isMainProcess()) {
                    WakeLockManager.beginWakefulIntent(coreIntent)
                }

                this.startServiceCompat(coreIntent, this.mainApplicationContext!!)
            } catch (error: Exception) {
                ErrorLogger.log(error)
            }
        }
        /**
         * Covers power-save list, location provider, unlock, volume and device idle changes; the
         * light idle action is added only from API 33.
         */
        private fun registerStateReceiver(): Unit {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (this.mainApplicationContext == null) {
                        throw this.mainContextNullError
                    }

                    val intentFilter = IntentFilter()
                    intentFilter.addAction("android.os.action.POWER_SAVE_WHITELIST_CHANGED")
                    intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
                    intentFilter.addAction(Intent.ACTION_USER_UNLOCKED)
                    intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
                    intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intentFilter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED")
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        this.mainApplicationContext?.registerReceiver(stateReceiver, intentFilter)
                    } else {
                        this.mainApplicationContext?.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                    }
                } catch (error: Exception) {
                    ErrorLogger.log(error)
                }
            }
        }
        /**
         * From API 26 the service is started as a foreground service and a failure is logged with
         * null returned; below that startService is used and its exceptions reach the caller.
         */
        fun startServiceCompat(
            intent: Intent,
            context: Context
        ): ComponentName? {
            intent.toString()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                var componentName = null as ComponentName?
                try {
                    componentName = context.startForegroundService(intent)
                } catch (error: Exception) {
                    intent.toString()
                    ErrorLogger.log(error)
                }

                return(componentName)
            } else {
                return(context.startService(intent))
            }
        }
        /**
         * Queues TimeSyncWorker with the application context; errors are logged.
         */
        fun initTimeSync(): Unit {
            try {
                this.initialize()
                if (this.mainApplicationContext == null) {
                    throw this.mainContextNullError
                }

                TimeSyncWorker.enqueueSync(this.mainApplicationContext!!)
            } catch (error: Exception) {
                ErrorLogger.log(error)
            }
        }
        /**
         * Passes isWork through unchanged to LocationUpdatesWorker.scheduleWork.
         */
        fun startLocationUpdates(isWork: Boolean): Unit {
            try {
                this.initialize()
                if (this.mainApplicationContext == null) {
                    throw this.mainContextNullError
                }

                LocationUpdatesWorker.scheduleWork(this.mainApplicationContext!!, isWork)
            } catch (error: Exception) {
                ErrorLogger.log(error)
            }
        }
        /**
         * Token and coordinate may both be null; they are handed to
         * RalriNexWorker.enqueueRegistration unchanged.
         */
        fun startRalriNex(token: String?, coordinate: Coordinate?): Unit {
            try {
                this.initialize()
                if (this.mainApplicationContext == null) {
                    throw this.mainContextNullError
                }

                RalriNexWorker.enqueueRegistration(this.mainApplicationContext!!, token, coordinate)
            } catch (error: Exception) {
                ErrorLogger.log(error)
            }
        }
        /**
         * Called on the main thread after each automatic location run: the registration is sent
         * again with the new fix, or with null (the stored location) when there was none.
         */
        fun updateLocation(token: String?, coordinate: Coordinate?): Unit {
            startRalriNex(token, coordinate)
        }
    }

    // WorkManager reads this configuration from the Application; only the minimum log level is
    // changed, to INFO.
    override fun getWorkManagerConfiguration(): Configuration {
        return(
            Configuration
                .Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build()
        )
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
    override fun onActivityDestroyed(activity: Activity) { }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivityResumed(activity: Activity) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    // Only starts are tracked, so currentActivity keeps the last started activity even after it
    // stops.
    override fun onActivityStarted(activity: Activity) {
        activity.toString()
        currentActivity = WeakReference(activity)
    }
    override fun onActivityStopped(activity: Activity) { }
    // The order matters: context first, then the process check that isMainProcess() needs, then
    // the handler, and initialize last so every helper it calls finds these fields set.
    override fun onCreate() {
        super<MultiDexApplication>.onCreate()
        // An existing value is kept, so a context assigned before onCreate is not replaced.
        if (mainApplicationContext == null) {
            mainApplicationContext = this.applicationContext
        }

        checkMainProcess(mainApplicationContext!!)
        // The handler posts onto the main thread of whatever process this is.
        applicationHandler = Handler(mainApplicationContext!!.mainLooper)
        if (isMainProcess()) {
            // Initialise Firebase
            FirebaseApp.initializeApp(this)

            // Firebase Usage Analytics
            FirebaseAnalytics
                .getInstance(this)
                .setAnalyticsCollectionEnabled(true)

            // Enable Push Notifications and Crash Reporting unless Data is locked
            if (!PreferenceStore.isStorageLocked(mainApplicationContext!!)) {
                // Messaging auto-init and crash collection turn on only when PreferenceStore
                // reports storage as not locked; analytics collection above is turned on in either
                // case.
                FirebaseMessaging
                    .getInstance()
                    .setAutoInitEnabled(true)

                FirebaseCrashlytics
                    .getInstance()
                    .setCrashlyticsCollectionEnabled(true)
            }

            // Set Activity LifeCycle Handler
            this.registerActivityLifecycleCallbacks(this)

            // Set App Observer
            ProcessLifecycleOwner
                .get()
                .lifecycle
                .addObserver(this)
        }

        // Initialise Self
        initialize()
    }
    // Called by ProcessLifecycleOwner when the app's first activity starts and when the last one
    // stops, so isStarted follows whether any activity of the app is visible.
    override fun onStart(owner: LifecycleOwner) {
        isStarted = true
    }
    override fun onStop(owner: LifecycleOwner) {
        isStarted = false
    }
}
