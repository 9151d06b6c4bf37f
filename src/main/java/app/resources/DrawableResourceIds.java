/*
 * Holds drawable resource IDs as public static int fields, so callers can read them by field name.
 * The first block assigns fixed numeric literals whose names end in a four-digit hex suffix. The
 * second block takes its values from R.drawable. No initializer reads another field of this class,
 * so declaration order has no effect on any value, and the class has no methods.
 */
package app.resources;

/**
 * The class is declared abstract and has no constructor of its own, so it cannot be created with
 * new. The compiler still supplies a default constructor, which a subclass can use. All use goes
 * through the static fields.
 */
public abstract class DrawableResourceIds { 


/**
 * None of these fields is final, so any class can reassign one at run time and every reader then
 * sees the new value. For the same reason none of them is a constant expression that a switch case
 * label could use. The suffix tracks the value: DRAWABLE_017A is 2131231098 and DRAWABLE_017B, one
 * higher in suffix, is 2131231099.
 */
public static int DRAWABLE_017A = 2131231098;
public static int DRAWABLE_017B = 2131231099;
/**
 * DRAWABLE_01C2 is 0x1C2 - 0x17A = 450 - 378 = 72 suffix steps past DRAWABLE_017A, and its value
 * 2131231170 is likewise 72 above 2131231098.
 */
public static int DRAWABLE_01C2 = 2131231170;
public static int DRAWABLE_01FA = 2131231226;
public static int DRAWABLE_01FB = 2131231227;
public static int DRAWABLE_01FC = 2131231228;
public static int DRAWABLE_01FD = 2131231229;
public static int DRAWABLE_01FE = 2131231230;
/**
 * The suffixes skip values. After DRAWABLE_01FE (2131231230) comes DRAWABLE_0200 (2131231232), and
 * no field here holds 2131231231, so a neighbouring ID cannot be found by adding one to a field.
 */
public static int DRAWABLE_0200 = 2131231232;
public static int DRAWABLE_0202 = 2131231234;
public static int DRAWABLE_0203 = 2131231235;
public static int DRAWABLE_0206 = 2131231238;
public static int DRAWABLE_020B = 2131231243;
public static int DRAWABLE_020C = 2131231244;
public static int DRAWABLE_0214 = 2131231252;
public static int DRAWABLE_0219 = 2131231257;
public static int DRAWABLE_0229 = 2131231273;
public static int DRAWABLE_022D = 2131231277;
public static int DRAWABLE_022E = 2131231278;
public static int DRAWABLE_0231 = 2131231281;
public static int DRAWABLE_0235 = 2131231285;
public static int DRAWABLE_023A = 2131231290;
public static int DRAWABLE_023B = 2131231291;
public static int DRAWABLE_023D = 2131231293;
public static int DRAWABLE_023E = 2131231294;
public static int DRAWABLE_0281 = 2131231361;
/**
 * From here low and high suffixes alternate line by line, so the list is not in value order.
 * DRAWABLE_007F holds the smallest literal, 2131230847, and DRAWABLE_02DD the largest, 2131231453;
 * every literal in this class lies within that span.
 */
public static int DRAWABLE_007F = 2131230847;
public static int DRAWABLE_0282 = 2131231362;
public static int DRAWABLE_0083 = 2131230851;
public static int DRAWABLE_0283 = 2131231363;
public static int DRAWABLE_0086 = 2131230854;
public static int DRAWABLE_0285 = 2131231365;
public static int DRAWABLE_009C = 2131230876;
public static int DRAWABLE_0286 = 2131231366;
public static int DRAWABLE_009E = 2131230878;
public static int DRAWABLE_0288 = 2131231368;
public static int DRAWABLE_009F = 2131230879;
public static int DRAWABLE_0289 = 2131231369;
public static int DRAWABLE_00A2 = 2131230882;
public static int DRAWABLE_028B = 2131231371;
public static int DRAWABLE_00E2 = 2131230946;
public static int DRAWABLE_02AA = 2131231402;
public static int DRAWABLE_00E3 = 2131230947;
public static int DRAWABLE_02AB = 2131231403;
public static int DRAWABLE_00E4 = 2131230948;
public static int DRAWABLE_02AC = 2131231404;
public static int DRAWABLE_00E5 = 2131230949;
public static int DRAWABLE_02AD = 2131231405;
public static int DRAWABLE_00E6 = 2131230950;
public static int DRAWABLE_02B3 = 2131231411;
public static int DRAWABLE_00E7 = 2131230951;
public static int DRAWABLE_02BB = 2131231419;
public static int DRAWABLE_00E8 = 2131230952;
public static int DRAWABLE_02C7 = 2131231431;
public static int DRAWABLE_00EE = 2131230958;
public static int DRAWABLE_02CD = 2131231437;
public static int DRAWABLE_00F3 = 2131230963;
public static int DRAWABLE_02CF = 2131231439;
public static int DRAWABLE_00F6 = 2131230966;
public static int DRAWABLE_02DB = 2131231451;
public static int DRAWABLE_011F = 2131231007;
public static int DRAWABLE_02DC = 2131231452;
public static int DRAWABLE_0120 = 2131231008;
public static int DRAWABLE_02DD = 2131231453;
public static int DRAWABLE_012A = 2131231018;
public static int DRAWABLE_012D = 2131231021;
/**
 * The run DRAWABLE_0175 to DRAWABLE_0179 (2131231093 to 2131231097) continues straight into
 * DRAWABLE_017A and DRAWABLE_017B at the top. That gives seven consecutive values split across
 * both ends of the block.
 */
public static int DRAWABLE_0175 = 2131231093;
public static int DRAWABLE_0176 = 2131231094;
public static int DRAWABLE_0177 = 2131231095;
public static int DRAWABLE_0178 = 2131231096;
public static int DRAWABLE_0179 = 2131231097;

// Named members the callers read, taken from the generated R class.
public static int A = com.lorvirex.earthquake.R.drawable.A;
/**
 * Unlike the literals above, these initializers run during static initialization of this class, on
 * its first use. They are just as non-final and can be overwritten afterwards. Every field in this
 * block has the same name as the R.drawable member it reads.
 */
public static int ALERT_ICON = com.lorvirex.earthquake.R.drawable.ALERT_ICON;
public static int ALL_SET_IMAGE = com.lorvirex.earthquake.R.drawable.ALL_SET_IMAGE;
public static int B = com.lorvirex.earthquake.R.drawable.B;
public static int EQN_IMAGE = com.lorvirex.earthquake.R.drawable.EQN_IMAGE;
public static int EQW_IMAGE = com.lorvirex.earthquake.R.drawable.EQW_IMAGE;
public static int LEARN_IMAGE = com.lorvirex.earthquake.R.drawable.LEARN_IMAGE;
/**
 * Java names are case-sensitive, so alertIcon reads a different R member from ALERT_ICON above.
 * Both also differ from genericAlertIcon and ic_alert below, so changing the resource behind one
 * leaves the others as they are.
 */
public static int alertIcon = com.lorvirex.earthquake.R.drawable.alertIcon;
public static int animated_alert = com.lorvirex.earthquake.R.drawable.animated_alert;
public static int criticalIcon = com.lorvirex.earthquake.R.drawable.criticalIcon;
public static int criticalIconBackground = com.lorvirex.earthquake.R.drawable.criticalIconBackground;
public static int genericAlertIcon = com.lorvirex.earthquake.R.drawable.genericAlertIcon;
public static int ht = com.lorvirex.earthquake.R.drawable.ht;
public static int i = com.lorvirex.earthquake.R.drawable.i;
public static int ic_alert = com.lorvirex.earthquake.R.drawable.ic_alert;
public static int ic_notification = com.lorvirex.earthquake.R.drawable.ic_notification;
public static int ic_permission_background = com.lorvirex.earthquake.R.drawable.ic_permission_background;
public static int ic_permission_background_behavior = com.lorvirex.earthquake.R.drawable.ic_permission_background_behavior;
public static int ic_permission_battery = com.lorvirex.earthquake.R.drawable.ic_permission_battery;
public static int ic_permission_dnd = com.lorvirex.earthquake.R.drawable.ic_permission_dnd;
public static int ic_permission_exact_alarms = com.lorvirex.earthquake.R.drawable.ic_permission_exact_alarms;
public static int ic_permission_full_screen_notifications = com.lorvirex.earthquake.R.drawable.ic_permission_full_screen_notifications;
public static int ic_permission_location = com.lorvirex.earthquake.R.drawable.ic_permission_location;
public static int ic_permission_notifications = com.lorvirex.earthquake.R.drawable.ic_permission_notifications;
public static int ic_permission_overlay = com.lorvirex.earthquake.R.drawable.ic_permission_overlay;
public static int ic_permission_xiaomi = com.lorvirex.earthquake.R.drawable.ic_permission_xiaomi;
public static int j = com.lorvirex.earthquake.R.drawable.j;
public static int k = com.lorvirex.earthquake.R.drawable.k;
public static int latest_icon_minor_quakes_off = com.lorvirex.earthquake.R.drawable.latest_icon_minor_quakes_off;
public static int latest_icon_minor_quakes_on = com.lorvirex.earthquake.R.drawable.latest_icon_minor_quakes_on;
public static int locationOkIcon = com.lorvirex.earthquake.R.drawable.locationOkIcon;
public static int locationWarningIcon = com.lorvirex.earthquake.R.drawable.locationWarningIcon;
public static int lt = com.lorvirex.earthquake.R.drawable.lt;
public static int m = com.lorvirex.earthquake.R.drawable.m;
public static int o = com.lorvirex.earthquake.R.drawable.o;
public static int okIcon = com.lorvirex.earthquake.R.drawable.okIcon;
public static int okIconBackground = com.lorvirex.earthquake.R.drawable.okIconBackground;
public static int onboardItemFive = com.lorvirex.earthquake.R.drawable.onboardItemFive;
public static int onboardItemFour = com.lorvirex.earthquake.R.drawable.onboardItemFour;
public static int onboardItemOne = com.lorvirex.earthquake.R.drawable.onboardItemOne;
public static int onboardItemThree = com.lorvirex.earthquake.R.drawable.onboardItemThree;
public static int onboardItemTwo = com.lorvirex.earthquake.R.drawable.onboardItemTwo;
public static int playIcon = com.lorvirex.earthquake.R.drawable.playIcon;
public static int q = com.lorvirex.earthquake.R.drawable.q;
public static int rain = com.lorvirex.earthquake.R.drawable.rain;
public static int semaphore_mini_advisory = com.lorvirex.earthquake.R.drawable.semaphore_mini_advisory;
public static int semaphore_mini_disabled = com.lorvirex.earthquake.R.drawable.semaphore_mini_disabled;
public static int semaphore_mini_warning = com.lorvirex.earthquake.R.drawable.semaphore_mini_warning;
public static int semaphore_mini_watch = com.lorvirex.earthquake.R.drawable.semaphore_mini_watch;
public static int siatctTropicalDepression = com.lorvirex.earthquake.R.drawable.siatctTropicalDepression;
/**
 * The status_* icon and background fields read their own R members, apart from criticalIcon,
 * okIcon, tipIcon and their Background fields above. The two sets can therefore point at different
 * drawables.
 */
public static int status_critical_background = com.lorvirex.earthquake.R.drawable.status_critical_background;
public static int status_critical_icon = com.lorvirex.earthquake.R.drawable.status_critical_icon;
public static int status_ok_background = com.lorvirex.earthquake.R.drawable.status_ok_background;
public static int status_ok_icon = com.lorvirex.earthquake.R.drawable.status_ok_icon;
public static int status_tip_background = com.lorvirex.earthquake.R.drawable.status_tip_background;
public static int status_tip_icon = com.lorvirex.earthquake.R.drawable.status_tip_icon;
public static int stopIcon = com.lorvirex.earthquake.R.drawable.stopIcon;
public static int talnovikMap = com.lorvirex.earthquake.R.drawable.talnovikMap;
public static int tipIcon = com.lorvirex.earthquake.R.drawable.tipIcon;
public static int tipIconBackground = com.lorvirex.earthquake.R.drawable.tipIconBackground;
public static int userMarker = com.lorvirex.earthquake.R.drawable.userMarker;
public static int uv = com.lorvirex.earthquake.R.drawable.uv;
public static int v = com.lorvirex.earthquake.R.drawable.v;
public static int w = com.lorvirex.earthquake.R.drawable.w;
public static int weather = com.lorvirex.earthquake.R.drawable.weather;
public static int wind = com.lorvirex.earthquake.R.drawable.wind;
public static int x = com.lorvirex.earthquake.R.drawable.x;
public static int y = com.lorvirex.earthquake.R.drawable.y;
public static int z = com.lorvirex.earthquake.R.drawable.z;
}
