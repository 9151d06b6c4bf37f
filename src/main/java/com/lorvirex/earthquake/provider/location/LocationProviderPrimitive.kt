/*
 * Holds the Listener that is told either onLocationUpdated or onLocationUnavailable.
 */
package com.lorvirex.earthquake.provider.location

/**
 * One party waiting for LocationService's result: the service tells its listener whether the
 * location was updated.
 */
class LocationProviderPrimitive(val listener: Listener) {
    interface Listener {
        fun onLocationUpdated()

        fun onLocationUnavailable()
    }
}
