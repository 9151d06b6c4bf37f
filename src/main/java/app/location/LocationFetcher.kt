/*
 * Gets one high-accuracy fix from the fused location client, turns it into a city and address
 * through GeocoderProvider, and stores the result through LocationStore. runLocationFlow first
 * checks on Main that the application core has a context and unlocked preference storage. It then
 * moves to IO, creates the client once under the mutex, and checks the manual-location preference
 * and the device's location settings. After that it runs resolveCurrentLocation while holding the
 * one-permit semaphore. resolveCurrentLocation registers a SingleLocationCallback that puts the
 * first fix, or null, into a one-slot channel, waits up to 20 seconds, and always unregisters the
 * callback.
 */
package app.location

import android.content.Context
import android.location.Location
import android.os.Looper
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.util.Coordinate
import device.DeviceBrand
import geocode.GeocoderProvider
import geocoding.GeocodeResult
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import geocoding.LocationOutcome
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import logging.ErrorLogger

internal object LocationFetcher {
    /**
     * Guards the one-time creation of locationClient so that two concurrent callers cannot both
     * create it.
     */
    private val mutex = Mutex()
    /**
     * With one permit, a second caller waits until the first request and its save have finished
     * before it starts its own request.
     */
    private val semaphore = Semaphore(1)

    /**
     * Read and written only inside the mutex; once it is true, locationClient is not assigned
     * again.
     */
    private var initialized = false
    private var locationClient: FusedLocationProviderClient? = null

    /**
     * Asks for a single update; the 20-second expiry matches the receive timeout in
     * resolveCurrentLocation, so the request and the wait end together.
     */
    private val locationRequest =
        LocationRequest().apply {
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            interval = 1000L
            fastestInterval = 1000L
            numUpdates = 1
            setExpirationDuration(20.seconds.inWholeMilliseconds)
        }

    private class SingleLocationCallback(
        private val channel: Channel<Location?>,
    ) : LocationCallback() {
        /**
         * Sends null when location is reported unavailable, so the waiting receive ends early with
         * Unavailable instead of waiting out the timeout.
         */
        override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
            Objects.toString(locationAvailability)

            super.onLocationAvailability(locationAvailability)

            if (locationAvailability?.isLocationAvailable != true) {
                channel.trySend(null)
            }
        }

        /**
         * lastLocation can itself be null; a null from either branch makes resolveCurrentLocation
         * return Unavailable.
         */
        override fun onLocationResult(locationResult: LocationResult?) {
            Objects.toString(locationResult)

            super.onLocationResult(locationResult)

            if (locationResult == null) {
                channel.trySend(null)
            } else {
                channel.trySend(locationResult.lastLocation)
            }
        }
    }

    suspend fun runLocationFlow(isManualRequest: Boolean): LocationOutcome {
        // Runs on Main because ApplicationCore.initialize is called here; false means the context
        // is missing or the preference storage is still locked.
        if (!withContext(Dispatchers.Main) {
                ApplicationCore.initialize()
                if (ApplicationCore.context == null) {
                    ErrorLogger.report(Exception("LocationProviderSession.mainApplicationContext cannot be null."))
                    return@withContext false
                }
                return@withContext !PreferenceStore.isStorageLocked(ApplicationCore.context!!)
            }
        ) {
            return LocationOutcome.Disabled
        }

        return withContext(Dispatchers.IO) {
            mutex.withLock {
                if (!initialized) {
                    initialized = true

                    locationClient =
                        LocationServices.getFusedLocationProviderClient(ApplicationCore.context!!)
                }
            }

            // When the user has chosen a location by hand, automatic fetching returns Disabled and
            // leaves the stored location as it is.
            if (PreferenceStore.getBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY)) {
                return@withContext LocationOutcome.Disabled
            }

            // Manual requests on devices where DeviceBrand.isHuawei is false also need the
            // location switch to be on; every other request needs only the service to be
            // available.
            if (isManualRequest && !DeviceBrand.isHuawei(ApplicationCore.context!!)) {
                if (!(DeviceBrand.isLocationServiceAvailable(true, ApplicationCore.context!!) &&
                        DeviceBrand.isLocationSwitchEnabled(true, ApplicationCore.context!!))
                ) {
                    return@withContext LocationOutcome.Disabled
                }
            } else if (!DeviceBrand.isLocationServiceAvailable(true, ApplicationCore.context!!)) {
                return@withContext LocationOutcome.Disabled
            }
            semaphore.withPermit {
                resolveCurrentLocation(ApplicationCore.context!!).also {
                    Objects.toString(it)

                    // Reached after every outcome of resolveCurrentLocation, Unavailable included.
                    PreferenceStore.putBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY, false)

                    when (it) {
                        is LocationOutcome.Resolved -> {
                            LocationStore.saveLocation(it.coordinate, it.city, it.address)
                        }

                        is LocationOutcome.Fallback -> {
                            // Only the coordinate changes here; the stored city (index 0) and
                            // address (index 1) are written back unchanged.
                            LocationStore.saveLocation(
                                it.coordinate,
                                LocationStore.getAddress()[0],
                                LocationStore.getAddress()[1],
                            )
                        }
                        else -> Unit
                    }

                }
            }
        }
    }

    private suspend fun resolveCurrentLocation(context: Context): LocationOutcome {
        // With capacity 1, the callback's trySend on the main looper succeeds without a waiting
        // receiver, and only the first value is kept; later sends fail and are dropped.
        val channel = Channel<Location?>(1)
        val callback = SingleLocationCallback(channel)
        val location =
            try {
                val timeOutInMilliSeconds = 20.seconds.inWholeMilliseconds

                locationClient!!.requestLocationUpdates(
                    locationRequest,
                    callback,
                    Looper.getMainLooper(),
                )

                // A timeout yields null, which reaches the elvis below and returns Unavailable.
                withTimeoutOrNull(timeOutInMilliSeconds) { channel.receive() }
            } catch (e: Exception) {
                // Rethrown so that cancelling the caller is not turned into an Unavailable result.
                if (e is CancellationException) throw e
                return LocationOutcome.Unavailable
            } finally {
                // Updates are stopped on success, failure and cancellation alike
                locationClient?.removeLocationUpdates(callback)
            } ?: return LocationOutcome.Unavailable
        val coordinate =
            Coordinate(
                location.latitude,
                location.longitude,
            ).also {
                it.toString()
            }

        // NotFound maps to Fallback with addressLookupAttempted false, and Unavailable maps to
        // Fallback with true; only Found produces names.
        return when (val result = GeocoderProvider.lookupAddress(coordinate, context)) {
            is GeocodeResult.NotFound -> {
                LocationOutcome.Fallback(
                    coordinate,
                    addressLookupAttempted = false,
                )
            }

            is GeocodeResult.Unavailable -> {
                LocationOutcome.Fallback(
                    coordinate,
                    addressLookupAttempted = true,
                )
            }

            is GeocodeResult.Found -> {
                val address = result.address

                // The city is taken from the first non-null of locality, adminArea, the first
                // address line, then the stored city. For example, an address with no locality but
                // an adminArea of "X" gives the city "X".
                LocationOutcome.Resolved(
                    coordinate = coordinate,
                    city =
                        address.locality
                            ?: address.adminArea
                            ?: address.getAddressLine(0)
                            ?: LocationStore.getAddress()[0],
                    address =
                        address.getAddressLine(0)
                            ?: LocationStore.getAddress()[1],
                )
            }
        }
    }
}
