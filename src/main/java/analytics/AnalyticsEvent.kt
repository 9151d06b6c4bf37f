/*
 * Fixes the event names the app can report, so callers pass an enum constant instead of a raw
 * string.
 */
package analytics

/** Events the app reports to Firebase Analytics; [key] is the logged event name. */
enum class AnalyticsEvent(val key: String) {
    /**
     * Keys follow the Firebase naming rule of letters, digits and underscores; changing a key
     * reports the event under a new name, apart from earlier data.
     */
    APP_STATE_CHANGED("app_state_changed"),
    LOCATION_METHOD_SELECTED("location_method_selected"),
    ON_EQW_DETAIL("on_eqw_detail"),
    PERMISSION_RESULT("permission_result"),
    PREMIUM_FLOW_BEGIN("premium_flow_begin"),
    PREMIUM_FLOW_CANCELED("premium_flow_canceled"),
    PREMIUM_FLOW_COMPLETED("premium_flow_completed"),
    PREMIUM_FLOW_STEP_BEGIN("premium_flow_step_begin"),
    SETTINGS_SELECTION_CHANGED("settings_selection_changed"),
    SETTINGS_TOGGLE("settings_toggle"),
    TUTORIAL_ALERT_DEMO_EXECUTED("tutorial_alert_demo_executed"),
    TUTORIAL_ALERT_DEMO_REQUESTED("tutorial_alert_demo_requested"),
    TUTORIAL_SCROLL("tutorial_scroll"),
    TUTORIAL_STEP_BEGIN("tutorial_step_begin"),
    WIDGET_ADDED("widget_added"),
    WIDGET_REMOVED("widget_removed")
}
