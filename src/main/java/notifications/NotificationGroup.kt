/*
 * The shade group id shared by the monitor's channels and notifications.
 */
package notifications

/**
 * Groups that keep the monitor's notifications together in the shade.
 */
enum class NotificationGroup(val id: String) {
    PERMANENT_NOTIFICATIONS("permanent_notifications")
}
