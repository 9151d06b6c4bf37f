package geocoding

import com.lorvirex.earthquake.util.Coordinate

sealed class LocationOutcome {
  data class Resolved(val coordinate: Coordinate, val city: String, val address: String) :
    LocationOutcome()

  /**
   * Carries a coordinate but no city or address, unlike Resolved.
   */
  data class Fallback(val coordinate: Coordinate, val addressLookupAttempted: Boolean) :
    LocationOutcome()

  data object Unavailable : LocationOutcome()

  data object Disabled : LocationOutcome()
}
