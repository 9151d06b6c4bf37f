/*
 * Pairs each notification group with a key under the app's package and a numeric ID; the IDs run
 * 10001 to 10003 in declaration order.
 */
package app.alerts;

/*
 * Notification Group Enumerations
 */
public enum NotificationGroup {
    DEFAULT_NOTIFICATIONS(
            "com.lorvirex.earthquake.DEFAULT_NOTIFICATIONS_GROUP",
            10001
    ),
    APP_NOTIFICATIONS(
          "com.lorvirex.earthquake.APP_NOTIFICATIONS_GROUP",
          10002
    ),
    ALERT_NOTIFICATIONS(
            "com.lorvirex.earthquake.ALERT_NOTIFICATIONS_GROUP",
            10003
    );

    private final String groupKey;
    private final int groupId;

    NotificationGroup(String groupKey, int groupId) {
        this.groupKey = groupKey;
        this.groupId = groupId;
    }

    public final int getGroupId() {
        return groupId;
    }

    public final String getGroupKey() {
        return groupKey;
    }
}
