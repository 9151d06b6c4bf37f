/*
 * Fixed notification ids, each distinct so one service's notification never replaces another's.
 */
package notifications

/**
 * Ids of the notifications the older services post; requestCode is the same number, used where a
 * PendingIntent is tied to that notification.
 */
enum class NotificationId(val id: Int) {
    MONITOR_SERVICE(1001),
    MONITOR_SERVICE_NETWORK_ALERTS(1002),
    ALERT_SERVICE_FOREGROUND(1003),
    ALERT_SERVICE_PUSH(1004);

    /**
     * Always equal to id.
     */
    val requestCode: Int
        get() = id
}
