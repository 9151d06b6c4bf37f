package geocoding

import com.lorvirex.earthquake.util.Coordinate

sealed class LocationOutcome {
  data class Success(val coordinate: Coordinate, val city: String, val address: String) :
    LocationOutcome()

  /**
   * Carries a coordinate but no city or address, unlike Success.
   */
  data class SuccessWithGeocodeError(val coordinate: Coordinate, val canRetryGeocoding: Boolean) :
    LocationOutcome()

  data object CanRetry : LocationOutcome()

  data object NotAllowed : LocationOutcome()
}
