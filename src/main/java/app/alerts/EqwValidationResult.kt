/*
 * A result value that pairs a display decision with the current AlertLevel zone and an integer
 * kilometre distance.
 */
package app.alerts

import com.lorvirex.earthquake.provider.alerts.model.AlertLevel

data class EqwValidationResult(
    val shouldDisplay: Boolean,
    val currentZone: AlertLevel.Zone,
    val distanceInKm: Int
)
