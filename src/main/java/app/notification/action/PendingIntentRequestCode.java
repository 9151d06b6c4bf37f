/*
 * Gives each pending-intent action its own request code, 1 through 10 in declaration order.
 */
package app.notification.action;

public enum PendingIntentRequestCode {
    CRITICAL_MISSING_PERMISSIONS_ACTION(1),
    CRITICAL_MISSING_PERMISSION_BUTTON_ACTION(2),
    NETWORK_ALERTS_ACTION(3),
    CORE_SERVICE_REDELIVER_INTENT_ACTION(4),
    ALERT_CLOSE_ACTION(5),
    ALERT_SCREEN_INTENT(6),
    ALERT_WIDGET_ACTION(7),
    ALERT_DISABLE_NON_CRITICAL_ALERTS(8),
    TEST_NOTIFICATION_TURN_OFF_ACTION(9),
    SAP_CLIENT_SEND_PING(10);


    /**
     * Codes must stay distinct; getActionId returns this value unchanged.
     */
    private final int actionId;

    PendingIntentRequestCode(int actionId) {
        this.actionId = actionId;
    }

    public final int getActionId() {
        return actionId;
    }
}
