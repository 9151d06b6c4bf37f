/*
 * Runs Android Geocoder lookups in both directions on BackgroundExecutor and delivers each answer
 * through a callback. The two public async methods need ApplicationCore.context. They create one
 * shared Geocoder on first use, then wrap the work in a Runnable. Each Runnable is recorded in
 * pendingTasks under an increasing id before it is posted. The private run methods make the
 * blocking Geocoder call and turn each Address into an AddressSearchResult; on any exception they
 * log it and pass back an empty list. cancelAll withdraws every recorded Runnable from the
 * executor.
 */
package geocode

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.SparseArray
import androidx.core.util.valueIterator
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.util.Coordinate
import executors.BackgroundExecutor
import logging.ErrorLogger
import java.util.Locale
import java.util.UUID

object GeocodeProviderSession {
    private var geocoder: Geocoder? = null
    private var nextTaskId: Int = 1
    /**
     * Entries are removed only by cancelAll, so this holds every Runnable posted since the last
     * cancel, keyed by the id taken from nextTaskId.
     */
    private val pendingTasks: SparseArray<Runnable> = SparseArray<Runnable>()

    private fun runReverseGeocode(atLocation: Coordinate, maxResults: Int, callback: (List<AddressSearchResult>) -> Unit, addressId: String?) {
        try {
            geocoder?.let { geocoder ->
                val resultList: ArrayList<AddressSearchResult> = ArrayList()
                val list: List<Address>? = geocoder.getFromLocation(
                    atLocation.latitude,
                    atLocation.longitude,
                    maxResults
                )

                list?.forEach { address ->
                    address.toString()
                    // When addressId is given, every result of this lookup shares that id;
                    // otherwise each result gets its own random UUID.
                    resultList.add(
                        AddressSearchResult(
                            id = addressId ?: UUID.randomUUID().toString(),
                            address = address,
                            location = Coordinate(address.latitude, address.longitude)
                        )
                    )
                }

                callback(resultList)
            }
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.logException(e)
            callback(emptyList())
        }
    }

    private fun runForwardGeocode(atAddress: String, maxResults: Int, callback: (List<AddressSearchResult>) -> Unit) {
        try {
            geocoder?.let { geocoder ->
                if (atAddress.isEmpty()) {
                    // Returns without calling the callback; forwardGeocodeAsync already answers an
                    // empty search before posting, so posted work never reaches this with an empty
                    // string.
                    return@let
                }
                val resultList: ArrayList<AddressSearchResult> = ArrayList()
                val list: List<Address>? = geocoder.getFromLocationName(atAddress, maxResults)
                list?.forEach { address ->
                    address.toString()
                    // Forward results always get a fresh UUID, unlike reverse results, which can
                    // reuse the caller's id.
                    val result = AddressSearchResult(
                        id = UUID.randomUUID().toString(),
                        address = address,
                        location = Coordinate(address.latitude, address.longitude)
                    )

                    resultList.add(result)
                }
                callback(resultList)
            }
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.logException(e)
            callback.invoke(emptyList())
        }
    }

    /**
     * nextTaskId is not reset here, so ids issued after a cancel keep counting up.
     */
    fun cancelAll() {
        pendingTasks.valueIterator().forEach { runnable ->
            BackgroundExecutor.instance.remove(runnable)
        }
        pendingTasks.clear()
    }

    fun reverseGeocodeAsync(coordinate: Coordinate, maxResults: Int, addressId: String?, callback: (List<AddressSearchResult>) -> Unit) {
        coordinate.toString()
        val context: Context? = ApplicationCore.context
        // Without a context, the callback runs at once on the caller's thread with an empty list,
        // and nothing is posted.
        if (context == null) {
            ErrorLogger.logException(Exception("GeocodeProviderSession.mainApplicationContext cannot be null."))
            callback(emptyList())
            return
        }
        // The Geocoder keeps the default locale from its first creation for all later lookups.
        if (geocoder == null) {
            geocoder = Geocoder(context, Locale.getDefault())
        }
        // The id is read before the increment, so the first call records id 1 and leaves
        // nextTaskId at 2.
        val taskId: Int = nextTaskId
        val runnable = Runnable { runReverseGeocode(coordinate, maxResults, callback, addressId) }
        pendingTasks.put(taskId, runnable)
        nextTaskId++
        BackgroundExecutor.instance.post(runnable)
    }

    fun forwardGeocodeAsync(search: String, maxResults: Int, callback: (List<AddressSearchResult>) -> Unit) {
        // Only a zero-length string is caught here; a search made only of spaces still goes to the
        // Geocoder.
        if (search.isEmpty()) {
            callback(emptyList())
            return
        }
        val context: Context? = ApplicationCore.context
        if (context == null) {
            ErrorLogger.logException(Exception("GeocodeProviderSession.mainApplicationContext cannot be null."))
            callback(emptyList())
            return
        }
        if (geocoder == null) {
            geocoder = Geocoder(context, Locale.getDefault())
        }
        val taskId: Int = nextTaskId
        val runnable = Runnable { runForwardGeocode(search, maxResults, callback) }
        pendingTasks.put(taskId, runnable)
        nextTaskId++
        BackgroundExecutor.instance.post(runnable)
    }

}
