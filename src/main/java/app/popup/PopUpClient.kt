/*
 * Callback for reacting when the alert pop-up appears or closes.
 */
package app.popup

/** Told by EqwAlertManager whether the alert pop-up is on screen. */
interface PopUpClient {
    fun onPopUpVisibilityChanged(isEmergencyVisible: Boolean)
}
