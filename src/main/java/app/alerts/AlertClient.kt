/*
 * Declares the single callback that a warning listener implements.
 */
package app.alerts

import com.lorvirex.earthquake.provider.alerts.model.Alert

/** Told by EqwAlertManager of each new earthquake warning. */
interface AlertClient {
    fun onAlert(alert: Alert)
}
