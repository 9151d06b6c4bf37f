/*
 * Both public calls run the same private step: read the last saved location and the stored push
 * token, then pass them to ApplicationCore.updateLocation. Each calls back as soon as that step
 * returns.
 */
package common

import android.content.Context
import app.location.LocationStore
import app.preferences.PreferenceStore
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.util.Coordinate

/**
 * The oldest version's link to the alert server: it sends the registration (push token and saved
 * location) again, through the current registration ([ApplicationCore.updateLocation]).
 */
object AlertDispatcher {
    private fun register() {
        val location = LocationStore.getLastLocation()
        val token = PreferenceStore.getString("ebs_current_fcm_token_key")
        // The first two entries of the stored location become the Coordinate, in that order.
        ApplicationCore.updateLocation(token, Coordinate(location[0], location[1]))
    }

    /** Sends the registration for the saved location, then calls [onDone]. */
    fun dispatchAlerts(context: Context, onDone: () -> Unit) {
        register()
        onDone()
    }

    /** Checks the registration by sending it again; [onResult] gets whether it was handed on. */
    fun verifyConnection(context: Context, onResult: (Boolean) -> Unit) {
        // Read before registering, so the result reflects only whether ApplicationCore has a
        // context, not how the registration went.
        val sent = ApplicationCore.context != null
        register()
        onResult(sent)
    }
}
