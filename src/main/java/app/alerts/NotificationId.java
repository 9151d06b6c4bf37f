/*
 * Gives each notification kind a fixed integer ID from 1 to 5, returned by getId.
 */
package app.alerts;

public enum NotificationId {
    STATUS_NOTIFICATION(1),
    ALERT_NOTIFICATION(2),
    PENDING_SETTINGS(3),
    NETWORK_ALERTS(4),
    FAMILY_ALERTS(5);

    private final int channelId;

    NotificationId(int channelId) {
        this.channelId = channelId;
    }

    public final int getId() {
        return channelId;
    }
}
