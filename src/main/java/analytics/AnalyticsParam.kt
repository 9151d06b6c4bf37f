/*
 * Fixes the parameter names for analytics events; the enum does not tie a parameter to a
 * particular event, so callers choose the pairing.
 */
package analytics

/** Parameters attached to [AnalyticsEvent]s; [key] is the logged parameter name. */
enum class AnalyticsParam(val key: String) {
    APP_STATE("app_state"),
    IS_ENABLED("is_enabled"),
    LOCATION_METHOD("location_method"),
    PERMISSION_GRANTED("permission_granted"),
    PERMISSION_ID("permission_id"),
    PREMIUM_FLOW_STEP_ID("premium_flow_step_id"),
    SETTINGS_ID("settings_id"),
    SETTINGS_SELECTION("settings_selection"),
    TUTORIAL_STEP_ID("tutorial_step_id")
}
