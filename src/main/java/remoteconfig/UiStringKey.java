/*
 * Enumerates fixed constants, each paired with a lowercase string key that getKey returns. The key
 * is set once by the constructor from the literal beside each constant and never changes. No two
 * constants share a key. The keys usually equal the lowercased constant name, but several differ,
 * so callers must use getKey rather than derive a key from name().
 */
package remoteconfig;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UiStringKey {
    /**
     * Permission constants come in TITLE/DESCRIPTION pairs whose keys are the lowercased constant
     * names, e.g. PERMISSION_DND_TITLE gives permission_dnd_title.
     */
    PERMISSION_LOCATION_TITLE("permission_location_title"),
    PERMISSION_LOCATION_DESCRIPTION("permission_location_description"),
    PERMISSION_BACKGROUND_LOCATION_TITLE("permission_background_location_title"),
    PERMISSION_BACKGROUND_LOCATION_DESCRIPTION("permission_background_location_description"),
    PERMISSION_NOTIFICATIONS_TITLE("permission_notifications_title"),
    PERMISSION_NOTIFICATIONS_DESCRIPTION("permission_notifications_description"),
    PERMISSION_FULLSCREEN_NOTIFICATIONS_TITLE("permission_fullscreen_notifications_title"),
    PERMISSION_FULLSCREEN_NOTIFICATIONS_DESCRIPTION("permission_fullscreen_notifications_description"),
    PERMISSION_BATTERY_TITLE("permission_battery_title"),
    PERMISSION_BATTERY_DESCRIPTION("permission_battery_description"),
    PERMISSION_BACKGROUND_TITLE("permission_background_title"),
    PERMISSION_BACKGROUND_DESCRIPTION("permission_background_description"),
    PERMISSION_EXACT_ALARMS_TITLE("permission_exact_alarms_title"),
    PERMISSION_EXACT_ALARMS_DESCRIPTION("permission_exact_alarms_description"),
    PERMISSION_OVERLAY_TITLE("permission_overlay_title"),
    PERMISSION_OVERLAY_DESCRIPTION("permission_overlay_description"),
    PERMISSION_XIAOMI_PERMISSIONS_TITLE("permission_xiaomi_permissions_title"),
    PERMISSION_XIAOMI_PERMISSIONS_DESCRIPTION("permission_xiaomi_permissions_description"),
    PERMISSION_DND_TITLE("permission_dnd_title"),
    PERMISSION_DND_DESCRIPTION("permission_dnd_description"),
    PERMISSION_BACKGROUND_BEHAVIOR_XIAOMI_TITLE("permission_background_behavior_xiaomi_title"),
    PERMISSION_BACKGROUND_BEHAVIOR_XIAOMI_DESCRIPTION("permission_background_behavior_xiaomi_description"),
    PERMISSION_BACKGROUND_BEHAVIOR_OPPO_TITLE("permission_background_behavior_oppo_title"),
    PERMISSION_BACKGROUND_BEHAVIOR_OPPO_DESCRIPTION("permission_background_behavior_oppo_description"),
    PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_TITLE("permission_background_behavior_huawei_title"),
    PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_DESCRIPTION("permission_background_behavior_huawei_description"),
    PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_LEGACY_TITLE("permission_background_behavior_huawei_legacy_title"),
    PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_LEGACY_DESCRIPTION("permission_background_behavior_huawei_legacy_description"),
    /**
     * These keys break the naming pattern: ONBOARD_ITEM_ONE_TITLE maps to onboarding_one_title,
     * which drops "item" and spells "onboard" as "onboarding". Renaming a constant here therefore
     * leaves its key untouched, and the reverse also holds.
     */
    ONBOARD_ITEM_ONE_TITLE("onboarding_one_title"),
    ONBOARD_ITEM_ONE_DESCRIPTION("onboarding_one_description"),
    ONBOARD_ITEM_TWO_TITLE("onboarding_two_title"),
    ONBOARD_ITEM_TWO_DESCRIPTION("onboarding_two_description"),
    ONBOARD_ITEM_THREE_TITLE("onboarding_three_title"),
    ONBOARD_ITEM_THREE_DESCRIPTION("onboarding_three_description"),
    ONBOARD_ITEM_FOUR_TITLE("onboarding_four_title"),
    ONBOARD_ITEM_FOUR_DESCRIPTION("onboarding_four_description"),
    ONBOARD_ITEM_FIVE_TITLE("onboarding_five_title"),
    ONBOARD_ITEM_FIVE_DESCRIPTION("onboarding_five_description"),
    /**
     * Quick-guide keys again equal the lowercased names, e.g. QUICK_GUIDE_ALL_SET_DESCRIPTION
     * gives quick_guide_all_set_description.
     */
    QUICK_GUIDE_LEARN_TITLE("quick_guide_learn_title"),
    QUICK_GUIDE_LEARN_DESCRIPTION("quick_guide_learn_description"),
    QUICK_GUIDE_EQW_TITLE("quick_guide_eqw_title"),
    QUICK_GUIDE_EQW_DESCRIPTION("quick_guide_eqw_description"),
    QUICK_GUIDE_EQN_TITLE("quick_guide_eqn_title"),
    QUICK_GUIDE_EQN_DESCRIPTION("quick_guide_eqn_description"),
    QUICK_GUIDE_ALL_SET_TITLE("quick_guide_all_set_title"),
    QUICK_GUIDE_ALL_SET_DESCRIPTION("quick_guide_all_set_description"),
    PREMIUM_DASHBOARD_TITLE("premium_dashboard_title"),
    PREMIUM_DASHBOARD_SUMMARY("premium_dashboard_summary"),
    PREMIUM_PLAN_LIST_TITLE("premium_plan_list_title"),
    PREMIUM_PLAN_LIST_DISCOUNT_COUNTDOWN_TITLE("premium_plan_list_discount_countdown_title"),
    PREMIUM_PLAN_LIST_TERMS_TITLE("premium_plan_list_terms_title"),
    PREMIUM_PLAN_LIST_CTA_BUTTON("premium_plan_list_cta_button"),
    /**
     * Here the key writes the number as a digit: ONE_YEAR becomes 1_year. The exact string is
     * premium_plan_list_1_year_title, not premium_plan_list_one_year_title, and the same holds for
     * the one-month entry below.
     */
    PREMIUM_PLAN_LIST_ONE_YEAR_TITLE("premium_plan_list_1_year_title"),
    PREMIUM_PLAN_LIST_ONE_MONTH_TITLE("premium_plan_list_1_month_title"),
    PREMIUM_FEATURE_POPUP_ALERTS_SUMMARY("premium_feature_popup_alerts_summary"),
    PREMIUM_FEATURE_DISABLE_ADS_SUMMARY("premium_feature_disable_ads_summary"),
    PREMIUM_FEATURE_CALLOUTS_SUMMARY("premium_feature_callouts_summary"),
    PREMIUM_FEATURE_ALWAYS_ON_SUMMARY("premium_feature_always_on_summary"),
    PREMIUM_ACTIVITY_TITLE("premium_activity_title"),
    PREMIUM_ACTIVITY_SUBTITLE("premium_activity_subtitle"),
    PREMIUM_ACTIVITY_CTA_BUTTON("premium_activity_cta_button"),
    PREMIUM_SPEED_COMPARISON_TITLE("premium_speed_comparison_title"),
    PREMIUM_SPEED_COMPARISON_FREE_USERS_TITLE("premium_speed_comparison_free_users_title"),
    PREMIUM_SPEED_COMPARISON_FREE_USERS_DESCRIPTION("premium_speed_comparison_free_users_description"),
    PREMIUM_SPEED_COMPARISON_PREMIUM_USERS_TITLE("premium_speed_comparison_premium_users_title"),
    PREMIUM_SPEED_COMPARISON_PREMIUM_USERS_DESCRIPTION("premium_speed_comparison_premium_users_description"),
    PREMIUM_DISPLAY_PRICE_PER_DAY("premium_display_price_per_day"),
    PREMIUM_PRICE_PER_DAY_SUMMARY("premium_price_per_day_summary"),
    /**
     * These keys follow the lowercased names, in groups of three (TITLE, SUMMARY, CTA) per
     * variant.
     */
    EQW_DETAILS_PREMIUM_TITLE("eqw_details_premium_title"),
    EQW_DETAILS_PREMIUM_SUMMARY("eqw_details_premium_summary"),
    EQW_DETAILS_PREMIUM_CTA("eqw_details_premium_cta"),
    EQW_DETAILS_MINOR_GET_PREMIUM_TITLE("eqw_details_minor_get_premium_title"),
    EQW_DETAILS_MINOR_GET_PREMIUM_SUMMARY("eqw_details_minor_get_premium_summary"),
    EQW_DETAILS_MINOR_GET_PREMIUM_CTA("eqw_details_minor_get_premium_cta"),
    EQW_DETAILS_MAJOR_GET_PREMIUM_TITLE("eqw_details_major_get_premium_title"),
    EQW_DETAILS_MAJOR_GET_PREMIUM_SUMMARY("eqw_details_major_get_premium_summary"),
    EQW_DETAILS_MAJOR_GET_PREMIUM_CTA("eqw_details_major_get_premium_cta"),
    /**
     * The key adds "android", which the constant name lacks: ADS_NATIVE_LAYOUT_VERSION maps to
     * ads_native_layout_android_version.
     */
    ADS_NATIVE_LAYOUT_VERSION("ads_native_layout_android_version"),
    ADS_BANNER_OR_NATIVE("ads_banner_or_native"),
    ADS_CACHE_ENABLED("ads_cache_enabled"),
    DONATION_POPUP_ENABLED("donation_popup_enabled"),
    INTENSITY_REPORT_FORM_TEMPLATE("intensity_report_form_template"),
    /**
     * The key is plural where the name is singular (intensity_reports_criteria), while
     * INTENSITY_REPORT_FORM_TEMPLATE above keeps "report" singular in both.
     */
    INTENSITY_REPORT_CRITERIA("intensity_reports_criteria"),
    /**
     * Declaration order up to this semicolon fixes each constant's ordinal and the order of
     * values() and ENTRIES. Inserting or reordering constants shifts those ordinals but changes no
     * key.
     */
    ;


    /**
     * Holds the string that getKey exposes for this constant. For several constants it differs
     * from name(), so it must not be rebuilt from the enum name.
     */
    private final String key;

    /**
     * Each constant passes a non-null literal here, so every constant has a key.
     */
    private UiStringKey(String key) {
        this.key = key;
    }

    /**
     * Returns the key exactly as written in the constant's declaration. It is final, so it cannot
     * be overridden, and it never returns null.
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * A Kotlin EnumEntries read-only list of all constants, built once at class initialization
     * from values() in declaration order.
     */
    private static final EnumEntries<UiStringKey> ENTRIES = EnumEntriesKt.enumEntries(values());
}
