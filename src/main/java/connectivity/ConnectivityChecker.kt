/*
 * Asks ConnectivityManager for the active network's capabilities and answers CONNECTED only when
 * they include internet access. A missing service, no active network or no capabilities all fall
 * to ERROR.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Reads the active network's state from the system. */
object ConnectivityChecker {
    fun currentState(context: Context): ConnectivityState {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ConnectivityState.ERROR
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            ?: return ConnectivityState.ERROR
        // NET_CAPABILITY_INTERNET means the network claims internet access, not that a connection
        // was validated.
        return if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            ConnectivityState.CONNECTED
        } else {
            ConnectivityState.ERROR
        }
    }
}
