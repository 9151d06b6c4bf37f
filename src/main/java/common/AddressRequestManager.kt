/*
 * Edits in place the request list that AddressFetcherIntentService returns, with entries keyed by
 * requestId. The callback's onResult only forwards to onAddressesFetched with the same arguments.
 */
package common

import android.location.Address
import com.lorvirex.earthquake.AddressFetcherIntentService

/** Told the addresses that AddressFetcherIntentService found for a request (status 2: found, 1: failed). */
interface AddressFetchCallback {
    fun onAddressesFetched(statusCode: Int, message: String, addresses: List<Address>)

    fun onResult(statusCode: Int, message: String, addresses: List<Address>) = onAddressesFetched(statusCode, message, addresses)
}

/** A screen's registration, under [requestId], for the results of AddressFetcherIntentService. */
class AddressRequestManager(val requestId: String, val callback: AddressFetchCallback) {
    /**
     * A getter, so the list is fetched from the service on every use instead of being cached here.
     */
    private val requests get() = AddressFetcherIntentService.getRequests() as MutableList<AddressRequestManager>

    fun register() {
        // Removing first keeps one entry per requestId: registering twice, or a new manager under
        // the same id, replaces the earlier entry.
        unregister()
        requests.add(this)
    }

    fun unregister() {
        requests.removeAll { it.requestId == requestId }
    }
}
