/*
 * The notification channels the monitor registers, each with its channel id, name resource and
 * NotificationManager importance.
 */
package notifications

import com.lorvirex.earthquake.R

/**
 * The older version's monitor channels: the service's permanent notification, the missing
 * permission reminder and the network alerts.
 */
enum class NotificationChannelType(val id: String, val nameResId: Int, val importance: Int) {
    /**
     * Importance 1 is min, 4 is high and 3 is default.
     */
    PERMANENT_NOTIFICATION("permanent_notification", R.string.channel_permanent_notification, 1),
    MISSING_PERMISSIONS("missing_permissions", R.string.channel_missing_permissions, 4),
    NETWORK_ALERTS("network_alerts", R.string.channel_network_alerts, 3)
}
