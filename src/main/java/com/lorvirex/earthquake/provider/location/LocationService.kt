/*
 * Runs a short-lived foreground service that finds the device's position, turns it into a place
 * name and stores it, then stops itself and arms an hourly alarm to start again. A start command
 * sets the state to UPDATING and posts work that reaches a handler thread, which checks the
 * manual-location flag and the permission, tries the last known fix and falls back to a fresh
 * high-accuracy request. Any fix is reverse-geocoded before it is saved, listeners in the shared
 * providers list are told of success or failure, and every path ends in a delayed stop message on
 * the service's own handler. The ServiceState field, read and written through synchronized
 * accessors, decides whether a new start is handled now or redelivered by alarm.
 */
package com.lorvirex.earthquake.provider.location

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.SystemClock

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import logging.ErrorLogger as ErrorReporter
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.provider.sap.registration.RalriNexWorker
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.usecases.monitor.AppMonitorService

import executor.AppExecutors

import requests.RequestCode

import java.io.IOException
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import notifications.NotificationChannels
import notifications.NotificationFactory
import notifications.NotificationId

import device.DeviceBrand

import app.preferences.PreferenceKey
import app.preferences.PreferenceStore

import service.BaseService

import app.location.LocationStore

import app.time.ServerTimeSync

@Suppress("SpellCheckingInspection", "unused", "UnnecessaryVariable")
class LocationService : BaseService() {

    /**
     * Phase of the current run. UPDATING and GEOCODING mark work in progress, STOP_SCHEDULED means
     * a stop message is queued on the handler, and STOPPING means a stop has been requested.
     * Starts that arrive in UPDATING, GEOCODING or STOPPING are deferred.
     */
    private enum class ServiceState {
        IDLE, UPDATING, GEOCODING, STOPPING, STOP_SCHEDULED;
    }

    /**
     * Id of the latest start command. scheduleStop copies it into the stop message so
     * stopSelfResult can tell whether a newer start arrived in the meantime.
     */
    private var startId: Int = 0
    /**
     * Intent registered with BaseService for the current run. It is cleared when the next run
     * starts and when the service is destroyed.
     */
    private var lastIntent: Intent? = null

    /**
     * Handler on the handler-thread looper, created in initHandler. It receives the delayed stop
     * message and runs the request and geocoding timeouts.
     */
    @Volatile
    private var handler: Handler? = null
    /**
     * Released once the handler exists, so onCreate returns only after the handler is ready.
     */
    @Volatile
    private var initLatch: CountDownLatch? = null
    /**
     * Callback of the fresh location request, kept so onDestroy can remove its updates.
     */
    @Volatile
    private var locationCallback: LocationCallback? = null
    /**
     * Fused provider client, set by fetchLocation before either location request runs.
     */
    @Volatile
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * Read and written only through getState and setState.
     */
    @Volatile
    private var state: ServiceState = ServiceState.IDLE

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Enters the foreground first, then registers the instance and blocks until initHandler has
     * run on the handler thread. If the wait is interrupted the handler may still be null, and
     * scheduleStop then destroys at once instead of delaying.
     */
    override fun onCreate() {
        pushForegroundNotification()

        // Step 1. I'm Alive
        setInstance(this)
        // Step 2. Set state
        setState(ServiceState.IDLE)
        // Step 3. Init handler
        initLatch = CountDownLatch(1)
        AppExecutors.handlerThread().execute { initHandler() }
        try {
            initLatch?.await()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Handles each start. A null intent only schedules a stop with recheck. A start that arrives
     * while work is in progress is sent again by alarm. Otherwise a new run begins and the request
     * is posted to the application handler. START_REDELIVER_INTENT is returned on most paths so
     * that an interrupted start is delivered again.
     */
    @Suppress("UnusedParameter")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on every start, not only in onCreate, so each start command is followed by
        // startForeground.
        pushForegroundNotification()
        if (intent == null) {
            scheduleStop(true)
            return Service.START_NOT_STICKY
        }
        // IDLE and STOP_SCHEDULED fall through and start a new run; the other three states defer
        // this intent.
        if (getState() == ServiceState.STOPPING || getState() == ServiceState.UPDATING || getState() == ServiceState.GEOCODING) {
            // Intent will be re-delivered soon.
            Session.loadApp()
            if (Session.alarmManager == null) {
                ErrorReporter.report(Exception("LocationServiceSession.alarmManager cannot be null."))
                return Service.START_REDELIVER_INTENT
            }

            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and replaces its
            // extras, so several starts deferred in a row collapse into the latest intent.
            val redeliverIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getService(
                    this,
                    RequestCode.LOCATION_SERVICE_REDELIVER_INTENT_ACTION.requestCode,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else
                @Suppress("DEPRECATION")
                PendingIntent.getService(
                    this,
                    RequestCode.LOCATION_SERVICE_REDELIVER_INTENT_ACTION.requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            // Redelivery is set 200 ms ahead on the elapsed-realtime clock. For example, at
            // 1,000,000 ms since boot the alarm is set for 1,000,200 ms.
            val scheduledRedeliverTimestamp = SystemClock.elapsedRealtime() + 200

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    // The WAKEUP type and, from M, the allow-while-idle variant let the alarm fire
                    // while the device sleeps or dozes.
                    Session.alarmManager!!.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        scheduledRedeliverTimestamp,
                        redeliverIntent
                    )
                else
                    @Suppress("DEPRECATION")
                    Session.alarmManager!!.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        scheduledRedeliverTimestamp,
                        redeliverIntent
                    )
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
            // The startId is still recorded, so a stop scheduled later carries this newest id.
            this@LocationService.startId = startId
            return Service.START_REDELIVER_INTENT
        }
        // Continue
        this@LocationService.startId = startId

        // Step 1. I'm Alive
        setInstance(this) // Important

        // Step 2. Save state
        setState(ServiceState.UPDATING)
        // Only one intent stays registered: the previous run's intent is cleared before this one
        // is registered.
        lastIntent?.let {
            BaseService.clearIntent(it)
        }
        lastIntent = BaseService.registerIntent(intent)

        // Step 3. Try to request location
        Session.loadApp()
        // Without the application handler nothing can start the request, so the run ends through a
        // stop without recheck.
        if (Session.applicationHandler == null) {
            ErrorReporter.report(Exception("LocationServiceSession.applicationHandler cannot be null."))
            scheduleStop(false)
            return Service.START_REDELIVER_INTENT
        }
        // The request is posted rather than run here, so onStartCommand returns promptly.
        // scheduleLocationUpdate then moves the work to the handler thread.
        Session.applicationHandler!!.post {
            scheduleLocationUpdate()
        }
        return Service.START_REDELIVER_INTENT
    }

    /**
     * Below O a removed task schedules a stop with recheck. That stops the service and, through
     * onDestroy, arms the hourly alarm. From O on, removing the task leaves the service running.
     */
    override fun onTaskRemoved(intent: Intent?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            scheduleStop(true)
        }
    }

    /**
     * Arms the next hourly check on every destroy, whatever ended the run. It then removes any
     * active location updates and clears the instance, so pending timeouts and geocode fallbacks
     * find no service.
     */
    override fun onDestroy() {
        schedulePeriodicLocationCheck()
        if (locationClient != null && locationCallback != null) {
            try {
                locationClient!!.removeLocationUpdates(locationCallback!!)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            } finally {
                locationCallback = null
            }
        }
        setInstance(null)
        lastIntent?.let {
            BaseService.clearIntent(it)
        }
    }

    /**
     * Runs on the handler-thread executor and builds the handler on that thread's looper; the `!!`
     * requires that thread to have a Looper. The stop message decodes arg1 == 10 as recheck and
     * arg2 as the start id. The latch is released last, so on the normal path onCreate never sees
     * a null handler.
     */
    private fun initHandler() {
        val l = Looper.myLooper()
        handler = object : Handler(l!!) {

            override fun handleMessage(message: Message) {
                when (message.what) {
                    MESSAGE_ID_STOP_SERVICE -> {
                        destroyLocationService(message.arg1 == 10, message.arg2)
                    }
                }
            }
        }
        initLatch!!.countDown()
    }

    /**
     * Records the call time from the server-synced clock, then fetches on the handler thread. Any
     * exception is reported and ends the run without recheck.
     */
    private fun scheduleLocationUpdate() {
        AppExecutors.handlerThread().execute {
            try {
                PreferenceStore.putLong(PreferenceKey.LOCATION_SERVICE_LAST_CALL_TIMESTAMP, ServerTimeSync.currentTimeInMillis())
                fetchLocation()
            } catch (e: Exception) {
                ErrorReporter.report(e)
                scheduleStop(false)
            }
        }
    }

    /**
     * Three gates come before any provider call: a manually chosen location, missing location
     * permission, or a null client or location manager. Each ends the run without notifying
     * providers.
     */
    private fun fetchLocation() {
        if (PreferenceStore.getBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY)) {
            // Fail early: User manually selected location. Dismiss this request
            scheduleStop(false)
            return
        }
        if (!DeviceBrand.hasLocationPermission(true, this)) {
            // Fail early: User denied access to location.
            scheduleStop(false)
            return
        }

        locationClient = LocationServices.getFusedLocationProviderClient(this)
        if (locationClient != null && Session.locationManager != null) {
            startLastLocationRequest()
        } else {
            scheduleStop(false)
        }
    }

    // Check if last known location can be used instead of forcing user to turn on device location.
    @SuppressLint("MissingPermission")
    private fun startLastLocationRequest() {
        if (Session.locationManager == null) {
            ErrorReporter.report(Exception("LocationServiceSession.locationManager cannot be null."))
            scheduleStop(false)
            return
        }

        // If neither listener of the last-location task fires within 20 seconds, providers are
        // told the location is unavailable and the run ends, unless a stop is already under way.
        val cancelLocationRequestOnTimeout = Runnable {
            if (getInstance() != null && getState() != ServiceState.STOPPING) {
                notifyProvider(false)
                scheduleStop(false)
            }
        }
        handler?.removeCallbacks(cancelLocationRequestOnTimeout)
        handler?.postDelayed(
            cancelLocationRequestOnTimeout,
            TIMEOUT_IN_MILLIS_LOCATION_REQUEST
        )

        // Tries the cached fix first. A failure or a null fix falls through to a fresh request; in
        // both cases this timeout is cancelled and the fresh request posts its own.
        locationClient!!.lastLocation
            .addOnFailureListener { e: Exception? ->
                // Start location request
                handler?.removeCallbacks(cancelLocationRequestOnTimeout)
                startLocationRequest()
            }
            .addOnSuccessListener { location: Location? ->
                handler?.removeCallbacks(cancelLocationRequestOnTimeout)
                if (location == null) {
                    startLocationRequest()
                } else {
                    // A cached fix skips the fresh request entirely and goes straight to reverse
                    // geocoding.
                    val l = Coordinate(location.latitude, location.longitude)
                    geocodeLocation(l) { address ->
                        if (address != null) {
                            // The city falls back from locality to admin area, then to the stored
                            // name at index 0. The country slot takes the first address line or
                            // the stored name at index 1. With no address, both stored names are
                            // kept and only the coordinates change.
                            val cityName = address.locality ?: address.adminArea ?: LocationStore.getLocationNames(this)[0]
                            val countryName = address.getAddressLine(0) ?: LocationStore.getLocationNames(this)[1]
                            LocationStore.saveLocation(l, cityName, countryName)
                        } else {
                            LocationStore.saveLocation(l, LocationStore.getLocationNames(this)[0], LocationStore.getLocationNames(this)[1])
                        }
                        // Clears the manual flag, tells every provider listener of success,
                        // enqueues registration with two null arguments, and ends the run without
                        // recheck.
                        PreferenceStore.putBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY, false)
                        notifyProvider(true)
                        RalriNexWorker.enqueueRegistration(this, null, null)
                        scheduleStop(false)
                    }
                }
            }
    }

    /**
     * Requests a fresh high-accuracy fix when no cached fix is available. It fails early if the
     * device location switch is off, posts its own 20-second timeout, and uses only the first
     * result batch.
     */
    private fun startLocationRequest() {
        if (Session.locationManager == null) {
            ErrorReporter.report(Exception("LocationServiceSession.locationManager cannot be null."))
            scheduleStop(false)
            return
        }

        if (!DeviceBrand.isLocationSwitchEnabled(false, this)) {
            // Fail early: User has turned off device location.
            scheduleStop(false)
            return
        }

        // Same timeout as in startLastLocationRequest, posted anew for this request.
        val cancelLocationRequestOnTimeout = Runnable {
            if (getInstance() != null && getState() != ServiceState.STOPPING) {
                notifyProvider(false)
                scheduleStop(false)
            }
        }
        handler?.removeCallbacks(cancelLocationRequestOnTimeout)
        handler?.postDelayed(
            cancelLocationRequestOnTimeout,
            TIMEOUT_IN_MILLIS_LOCATION_REQUEST
        )

        // Both intervals are 1000 ms.
        val req = LocationRequest.create().apply {
            interval = 1000L
            fastestInterval = 1000L
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        // The settings check asks whether the device settings satisfy this request before any
        // updates are requested.
        val locationSettingsRequest = LocationSettingsRequest.Builder().addLocationRequest(req).build()
        val settingsClient = LocationServices.getSettingsClient(this)

        // Handles the first batch. It cancels the timeout, removes itself so no later batch is
        // processed, and uses the last element of the batch as the location. An empty batch ends
        // the run without notifying providers.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                if (locationClient == null) {
                    handler?.removeCallbacks(cancelLocationRequestOnTimeout)
                    ErrorReporter.report(Exception("LocationServiceLocation client is null. Unable to continue 'locationCallback'."))
                    scheduleStop(false)
                    return
                }
                handler?.removeCallbacks(cancelLocationRequestOnTimeout)
                // Stop further updates.
                locationClient!!.removeLocationUpdates(this)
                // Check response
                if (locationResult.locations.isEmpty()) {
                    scheduleStop(false)
                    return
                }
                // Resolve location
                val location = locationResult.locations.last()
                val l = Coordinate(location.latitude, location.longitude)
                geocodeLocation(l) { address ->
                    if (address != null) {
                        // Unlike the cached path, the city here also falls back to the first
                        // address line before the stored name at index 0.
                        val cityName =
                            address.locality ?: address.adminArea ?: address.getAddressLine(0)
                                ?: LocationStore.getLocationNames(this@LocationService)[0]
                        val countryName = address.getAddressLine(0) ?: LocationStore.getLocationNames(this@LocationService)[1]
                        LocationStore.saveLocation(l, cityName, countryName)
                    } else {
                        LocationStore.saveLocation(
                            l,
                            LocationStore.getLocationNames(this@LocationService)[0],
                            LocationStore.getLocationNames(this@LocationService)[1]
                        )
                    }
                    PreferenceStore.putBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY, false)
                    notifyProvider(true)
                    RalriNexWorker.enqueueRegistration(this@LocationService, null, null)
                    scheduleStop(false)
                }
            }
        }
        settingsClient.checkLocationSettings(locationSettingsRequest)
            .addOnSuccessListener {
                // Task listeners added without an executor run on the main thread, so
                // Looper.myLooper() here is the main looper and location results are delivered
                // there.
                if (locationClient != null && locationCallback != null)
                    locationClient!!.requestLocationUpdates(
                        req,
                        locationCallback!!,
                        Looper.myLooper()!!
                    )
                else {
                    handler?.removeCallbacks(cancelLocationRequestOnTimeout)
                    ErrorReporter.report(Exception("LocationServiceLocation client or Location request is null. Unable to continue 'startLocationRequest'."))
                    scheduleStop(false)
                }
            }
            .addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    ErrorReporter.report(Exception("Location settings task failed with ResolvableApiException. Unable to continue with 'startLocationRequest': ${exception.resolution.intentSender} | ${exception.cause}"))
                    if (locationClient != null && locationCallback != null)
                        locationClient!!.requestLocationUpdates(
                            req,
                            locationCallback!!,
                            Looper.myLooper()!!
                        )
                    else {
                        // Fail gracefully.
                        handler?.removeCallbacks(cancelLocationRequestOnTimeout)
                        ErrorReporter.report(Exception("LocationServiceLocation client or Location request is null. Unable to continue 'startLocationRequest'."))
                        scheduleStop(false)
                        return@addOnFailureListener
                    }
                } else {
                    // Any other failure is only reported; no updates are requested.
                    ErrorReporter.report(exception)
                }
                handler?.removeCallbacks(cancelLocationRequestOnTimeout)
                scheduleStop(false)
            }
    }

    /**
     * Reverse-geocodes one coordinate on a background thread and hands the first address, or null,
     * to the callback. Lookup failures, a null or empty result, a geocode already running, and the
     * 20-second fallback all answer null. The state is set to GEOCODING here and is left for the
     * callback's scheduleStop to change.
     */
    private fun geocodeLocation(
        location: Coordinate,
        callback: (Address?) -> Unit
    ) {
        // The fallback and the lookup both answer through here, and only the first answer is
        // taken, so a late lookup does not save and schedule the stop again.
        val answered = AtomicBoolean(false)
        val answer = { address: Address? -> if (answered.compareAndSet(false, true)) callback.invoke(address) }
        // Fallback answer, skipped once the service is gone or stopping. Because the background
        // task captures this same Runnable instance, its removeCallbacks calls cancel it.
        val geocoderRunnable = Runnable {
            if (getInstance() != null && getState() != ServiceState.STOPPING) {
                answer(null)
            }
        }

        handler?.removeCallbacks(geocoderRunnable)
        handler?.postDelayed(
            geocoderRunnable,
            20_000 // wait 20 seconds.
        )

        // Only one geocode runs at a time. A second caller gets null at once, and its timeout
        // stays posted but finds the call answered.
        if (getState() == ServiceState.GEOCODING) {
            // Wait until geocoding completes before running another one.
            answer(null)
            return
        }

        setState(ServiceState.GEOCODING)
        AppExecutors.background().execute {
            // If the service is gone or stopping, nothing answers, since the fallback applies the
            // same check.
            if (getInstance() == null || getState() == ServiceState.STOPPING) {
                ErrorReporter.report(Exception("Unable to continue with 'geocoderRunnable'."))
                return@execute
            }
            // Names are requested in the device's default locale.
            val geocoder = Geocoder(this@LocationService, Locale.getDefault())

            val addresses: List<Address>?
            try {
                // The blocking lookup asks for at most one result.
                @Suppress("BlockingMethodInNonBlockingContext", "DEPRECATION")
                addresses = geocoder.getFromLocation(
                    location.latitude, location.longitude, 1
                )
            } catch (e: IOException) {
                // Every non-success path cancels the fallback and answers null on the handler
                // thread, the same thread the fallback would use.
                handler?.removeCallbacks(geocoderRunnable)
                AppExecutors.handlerThread().execute {
                    answer(null)
                }
                return@execute
            } catch (e: IllegalArgumentException) {
                handler?.removeCallbacks(geocoderRunnable)
                AppExecutors.handlerThread().execute {
                    answer(null)
                }
                return@execute
            } catch (e: Exception) {
                handler?.removeCallbacks(geocoderRunnable)
                AppExecutors.handlerThread().execute {
                    answer(null)
                }
                return@execute
            }
            if (addresses == null) {
                handler?.removeCallbacks(geocoderRunnable)
                AppExecutors.handlerThread().execute {
                    answer(null)
                }
                return@execute
            }
            if (addresses.isEmpty()) {
                handler?.removeCallbacks(geocoderRunnable)
                AppExecutors.handlerThread().execute {
                    answer(null)
                }
                return@execute
            }

            // On success the single requested address is passed on from the handler thread.
            handler?.removeCallbacks(geocoderRunnable)
            AppExecutors.handlerThread().execute {
                answer(addresses.first())
            }
        }
    }

    /**
     * Ends a run when the stop message arrives. With recheck, the service stops unconditionally.
     * Otherwise stopSelfResult stops it only if id is still the latest start. If a newer start
     * arrived, it returns false, the state goes back to IDLE and the foreground notification
     * stays. A service already in STOPPING only leaves the foreground.
     */
    private fun destroyLocationService(recheckLocation: Boolean, id: Int) {
        if (getState() != ServiceState.STOPPING) {
            if (recheckLocation) {
                setState(ServiceState.STOPPING)
                stopForeground(true)
                stopSelf()
                return
            }
            if (!stopSelfResult(id)) {
                // Reset.
                setState(ServiceState.IDLE)
                return
            }
            setState(ServiceState.STOPPING)
        }

        stopForeground(true)
    }

    /**
     * Every exit path ends here. The stop runs 5 seconds later on the handler, with recheck as
     * arg1 (10 or 0) and the current startId as arg2. Each call queues its own message. Without a
     * handler, the destroy runs at once.
     */
    private fun scheduleStop(recheckLocation: Boolean) {
        if (handler == null) {
            destroyLocationService(recheckLocation, startId)
            ErrorReporter.report(Exception("LocationService" + "handler is null. Unable to delay service stop."))
            return
        }
        setState(ServiceState.STOP_SCHEDULED)

        val message = handler!!.obtainMessage(
            MESSAGE_ID_STOP_SERVICE,
            if (recheckLocation) 10 else 0,
            startId
        )
        handler!!.sendMessageDelayed(message, 5_000)
    }

    /*
     Utils.
     */

    private fun pushForegroundNotification() {
        // From O a notification needs an existing channel, so channels are created before
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannels(this)
        }
        this.startForeground(
            NotificationId.MONITOR_SERVICE.requestCode,
            NotificationFactory.buildDefault(this)
        )
        // From O the first notification is replaced by the monitor notification under the same id,
        // and the channels are then refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForeground(
                NotificationId.MONITOR_SERVICE.requestCode,
                AppMonitorService.buildMonitorNotification(this)
            )
            NotificationChannels.refreshChannels(this)
        }
    }

    /**
     * Tells every registered provider listener of the outcome. toList takes a snapshot, so
     * listeners may change the list during the loop.
     */
    private fun notifyProvider(success: Boolean) {
        retrieveProviders().toList()
            .forEach {
                if (success)
                    it.listener.onLocationUpdated()
                else {
                    it.listener.onLocationUnavailable()
                }
            }
    }

    /**
     * Both accessors lock the service instance, so the handler, background and main threads all
     * read and write the state under one monitor.
     */
    @Synchronized
    private fun getState(): ServiceState {
        return state
    }

    @Synchronized
    private fun setState(newState: ServiceState) {
        state = newState
    }

    companion object {
        /**
         * Live instance, set on create and on each start and cleared on destroy. Timeouts and the
         * geocoder check it before acting.
         */
        @Volatile
        private var currentService: LocationService? = null

        /**
         * Listeners notified by notifyProvider. Outside code can read the reference but cannot
         * replace it.
         */
        @Volatile
        var providers: MutableList<LocationProviderPrimitive> = ArrayList()
            private set

        /**
         * The what value of the stop message, matched in the handler.
         */
        private const val MESSAGE_ID_STOP_SERVICE = 1000

        /**
         * Applies to both the cached-fix request and the fresh request.
         */
        private const val TIMEOUT_IN_MILLIS_LOCATION_REQUEST = 20_000L

        @Synchronized
        private fun setInstance(LS: LocationService?) {
            currentService = LS
        }

        @Synchronized
        fun getInstance() = currentService

        /**
         * Locks the list only while returning it, so callers get the live list, not a copy.
         */
        fun retrieveProviders(): List<LocationProviderPrimitive> {
            synchronized(providers) {
                return providers
            }
        }

        /**
         * Arms one exact alarm an hour ahead that restarts the service with the CHECK_LOCATION
         * action. The same request code and explicit intent give the same PendingIntent each time,
         * so each call replaces the previous alarm rather than adding one. Missing session objects
         * are only reported, and the method returns.
         */
        fun schedulePeriodicLocationCheck() {
            if (Session.alarmManager == null) {
                ErrorReporter.report(Exception("LocationServiceSession.alarmManager cannot be null."))
                return
            }
            if (Session.mainApplicationContext == null) {
                ErrorReporter.report(Exception("LocationServiceSession.mainApplicationContext cannot be null."))
                return
            }

            // Create pending intent
            val recheckIntent = Intent(
                Session.mainApplicationContext!!,
                LocationService::class.java
            ).apply {
                action = "com.lorvirex.earthquake.CHECK_LOCATION"
                // Check Manifest for foreground declaration
            }

            // From O the alarm starts the service as a foreground service.
            val recheckPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                PendingIntent.getForegroundService(
                    Session.mainApplicationContext!!,
                    RequestCode.LOCATION_SERVICE_ACTION.requestCode,
                    recheckIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            else
                @Suppress("DEPRECATION")
                PendingIntent.getService(
                    Session.mainApplicationContext!!,
                    RequestCode.LOCATION_SERVICE_ACTION.requestCode,
                    recheckIntent,
                    0
                )

            // Schedule pending intent and check each 60 minutes after destroy called
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Fires 3,600,000 ms (60 minutes) after the call on the elapsed-realtime
                    // clock, waking the device and, from M, also firing in idle mode.
                    Session.alarmManager!!.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 3_600_000L, // approx. 60 minutes
                        recheckPendingIntent!!
                    )
                } else
                    @Suppress("DEPRECATION")
                    Session.alarmManager!!.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 3_600_000L, // approx. 60 minutes
                        recheckPendingIntent!!
                    )
            } catch (e: Exception) {
                ErrorReporter.report(e)
                // If setting the alarm fails, alarms for this PendingIntent are cancelled and the
                // alarm is set once more. A second failure is only reported.
                try {
                    // Retry.
                    for (attempt in 1..501) {
                        Session.alarmManager!!.cancel(recheckPendingIntent)
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Session.alarmManager!!.setExactAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + 3_600_000L, // approx. 60 minutes
                            recheckPendingIntent!!
                        )
                    } else
                        @Suppress("DEPRECATION")
                        Session.alarmManager!!.setExact(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + 3_600_000L, // approx. 60 minutes
                            recheckPendingIntent!!
                        )
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }
}
