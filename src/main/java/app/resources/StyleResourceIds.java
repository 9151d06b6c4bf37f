/*
 * Holds integer resource IDs as public static, non-final fields. Thirteen STYLE_ literals each
 * equal 2131951616 plus their hex suffix. The named fields that follow are read from R.raw, not
 * from any style group, so they hold raw resource IDs.
 */
package app.resources;

public abstract class StyleResourceIds { 


public static int STYLE_0000 = 2131951616;
public static int STYLE_0001 = 2131951617;
public static int STYLE_0004 = 2131951620;
public static int STYLE_0005 = 2131951621;
public static int STYLE_0006 = 2131951622;
public static int STYLE_0007 = 2131951623;
public static int STYLE_0008 = 2131951624;
public static int STYLE_0009 = 2131951625;
public static int STYLE_000A = 2131951626;
/**
 * STYLE_000A (2131951626) is followed by STYLE_0011 (2131951633), seven higher. The suffixes skip
 * here, and the class holds no ID for the values in between.
 */
public static int STYLE_0011 = 2131951633;
public static int STYLE_0013 = 2131951635;
public static int STYLE_0014 = 2131951636;
public static int STYLE_0019 = 2131951641;

// Named members the callers read, taken from the generated R class.
public static int DARK_ANIMATION = com.lorvirex.earthquake.R.raw.DARK_ANIMATION;
/**
 * LIGHT_ANIMATION and DARK_ANIMATION read two separate R.raw members, so replacing one resource
 * leaves the other unchanged.
 */
public static int LIGHT_ANIMATION = com.lorvirex.earthquake.R.raw.LIGHT_ANIMATION;
public static int all_set_animation = com.lorvirex.earthquake.R.raw.all_set_animation;
public static int background_animation = com.lorvirex.earthquake.R.raw.background_animation;
public static int background_behavior_animation = com.lorvirex.earthquake.R.raw.background_behavior_animation;
public static int battery_animation = com.lorvirex.earthquake.R.raw.battery_animation;
public static int dnd_animation = com.lorvirex.earthquake.R.raw.dnd_animation;
public static int exact_alarms_animation = com.lorvirex.earthquake.R.raw.exact_alarms_animation;
public static int huawei_background_behavior_animation = com.lorvirex.earthquake.R.raw.huawei_background_behavior_animation;
public static int location_animation = com.lorvirex.earthquake.R.raw.location_animation;
public static int notifications_animation = com.lorvirex.earthquake.R.raw.notifications_animation;
public static int overlay_animation = com.lorvirex.earthquake.R.raw.overlay_animation;
public static int xiaomi_permissions_animation = com.lorvirex.earthquake.R.raw.xiaomi_permissions_animation;
}
