package alert

/** A text for the voice callout; a null text asks the speech queue to stop. */
data class AlertMessage(val text: String?)
