/*
 * Builds the drill alert for a zone by delegating to EqwAlertManager.buildZoneAlert.
 */
package app.alertmanager

import com.lorvirex.earthquake.provider.alerts.model.Alert
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel

/** The drill alert shown by the test pop-up. */
object TestAlertFactory {
    fun createAlert(zone: AlertLevel.Zone): Alert = EqwAlertManager.buildZoneAlert(zone)
}
