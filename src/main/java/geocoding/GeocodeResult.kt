/*
 * The three outcomes a reverse-geocoding lookup can report, kept in a sealed type so a when
 * expression over them covers every case.
 */
package geocoding

import android.location.Address

/**
 * The answer of one reverse-geocoding lookup.
 */
sealed class GeocodeResult {
    data class Found(val address: Address) : GeocodeResult()

    /** The lookup ran but gave no address (or failed). */
    data object NotFound : GeocodeResult()

    /** The platform has no geocoder backend, so no lookup was made. */
    data object Unavailable : GeocodeResult()
}
