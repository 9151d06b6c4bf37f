/*
 * Gives each PendingIntent a fixed, distinct request code from 101 to 107. code and requestCode
 * both return value, so all three names give the same number.
 */
package requests

/**
 * Request codes of the older services' PendingIntents.
 */
enum class RequestCode(val value: Int) {
    MONITOR_SERVICE_ACTION(101),
    MONITOR_OPEN_APP_ACTION(102),
    MONITOR_CRITICAL_MISSING_PERMISSION_BUTTON_ACTION(103),
    MONITOR_SERVICE_NETWORK_ALERTS_ACTION(104),
    SAP_MESSAGE_HANDLER_SERVICE_REDELIVER_INTENT_ACTION(105),
    LOCATION_SERVICE_ACTION(106),
    LOCATION_SERVICE_REDELIVER_INTENT_ACTION(107);

    val code: Int
        get() = value

    val requestCode: Int
        get() = value
}
