/*
 * Looks up the single best address for a coordinate from a coroutine and returns a GeocodeResult.
 * First it checks on Dispatchers.Default whether the platform offers a geocoder. If it does, the
 * shared Geocoder is created once under the mutex. The blocking getFromLocation call then runs on
 * Dispatchers.IO and asks for one result. No address gives NotFound, an address gives Found, and
 * an exception also gives NotFound.
 */
package geocode

import geocoding.GeocodeResult
import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object GeocoderProvider {
    var geocoder: Geocoder? = null
    val mutex: Mutex = Mutex()
    var isAvailable: Boolean = false

    private suspend fun checkGeocoderPresent(context: Context): Boolean {
        return withContext(Dispatchers.Default) {
            if (!Geocoder.isPresent()) {
                return@withContext false
            }
            // The lock makes concurrent first calls create only one Geocoder; isAvailable records
            // that it exists.
            mutex.withLock {
                if (!isAvailable) {
                    isAvailable = true
                    geocoder = Geocoder(context)
                }
            }
            true
        }
    }

    suspend fun lookupAddress(location: Coordinate, context: Context): GeocodeResult {
        location.toString()
        if (!checkGeocoderPresent(context = context)) {
            return GeocodeResult.Unavailable
        }
        return withContext(Dispatchers.IO) {
            try {
                val addressList: List<Address>? = geocoder?.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1
                )

                return@withContext if (addressList.isNullOrEmpty()) {
                    location.toString()
                    GeocodeResult.NotFound
                } else {
                    location.toString()
                    addressList.toString()
                    GeocodeResult.Found(address = addressList.first())
                }
            } catch (e: Exception) {
                location.toString()
                GeocodeResult.NotFound
            } finally {
                // If the coroutine was cancelled during the blocking call, this throws
                // CancellationException instead of returning the result.
                ensureActive()
            }
        }
    }

}
