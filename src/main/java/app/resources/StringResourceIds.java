/*
 * Holds integer resource IDs as public static, non-final fields. A block of STRING_ literals comes
 * first, followed by fields read from the generated R class. Despite the class name, those fields
 * mix string IDs from R.string with color IDs from R.color, so the R group on each line, not the
 * class, tells which kind a field holds. Every field can be reassigned at run time, and none can
 * serve as a switch case label.
 */
package app.resources;

public abstract class StringResourceIds { 


/**
 * Every STRING_ literal equals 2131099648 plus its hex suffix. For STRING_0431, 0x431 is 1073 and
 * 2131099648 + 1073 = 2131100721, so a hand-edited value can be checked against its name.
 */
public static int STRING_0431 = 2131100721;
public static int STRING_043A = 2131100730;
public static int STRING_043B = 2131100731;
public static int STRING_043C = 2131100732;
public static int STRING_0442 = 2131100738;
public static int STRING_0443 = 2131100739;
public static int STRING_0444 = 2131100740;
public static int STRING_0445 = 2131100741;
public static int STRING_0446 = 2131100742;
public static int STRING_0447 = 2131100743;
public static int STRING_0449 = 2131100745;
public static int STRING_044A = 2131100746;
public static int STRING_044E = 2131100750;
public static int STRING_0450 = 2131100752;
public static int STRING_0458 = 2131100760;
public static int STRING_0459 = 2131100761;
public static int STRING_045A = 2131100762;
public static int STRING_045C = 2131100764;
public static int STRING_045D = 2131100765;
public static int STRING_045E = 2131100766;
public static int STRING_0460 = 2131100768;
public static int STRING_0461 = 2131100769;
public static int STRING_0462 = 2131100770;
public static int STRING_0464 = 2131100772;
public static int STRING_0471 = 2131100785;
/**
 * The order restarts here at a much lower suffix, so the block is not sorted. STRING_0036, at
 * 2131099702, is the smallest value, 1083 below the largest, STRING_0471's 2131100785 on the line
 * just above.
 */
public static int STRING_0036 = 2131099702;
public static int STRING_0045 = 2131099717;
public static int STRING_0051 = 2131099729;
public static int STRING_0053 = 2131099731;
public static int STRING_005C = 2131099740;
public static int STRING_0402 = 2131100674;
public static int STRING_0405 = 2131100677;
public static int STRING_040B = 2131100683;
public static int STRING_040C = 2131100684;
public static int STRING_040D = 2131100685;
public static int STRING_040E = 2131100686;
public static int STRING_040F = 2131100687;
public static int STRING_0410 = 2131100688;
public static int STRING_0411 = 2131100689;
public static int STRING_0412 = 2131100690;
public static int STRING_0413 = 2131100691;
public static int STRING_0414 = 2131100692;
public static int STRING_0415 = 2131100693;
public static int STRING_0416 = 2131100694;
public static int STRING_0417 = 2131100695;
public static int STRING_041A = 2131100698;
public static int STRING_041D = 2131100701;
public static int STRING_041E = 2131100702;
public static int STRING_041F = 2131100703;
public static int STRING_0421 = 2131100705;
public static int STRING_0428 = 2131100712;

// Named members the callers read, taken from the generated R class.
public static int A = com.lorvirex.earthquake.R.string.A;
public static int B = com.lorvirex.earthquake.R.string.B;
/**
 * X and the lower-case single letters other than z read R.color, while A, B and z read R.string.
 * Neither the letter nor its case shows which group a field uses.
 */
public static int X = com.lorvirex.earthquake.R.color.X;
public static int a = com.lorvirex.earthquake.R.color.a;
public static int alertSettingsAction = com.lorvirex.earthquake.R.string.alertSettingsAction;
public static int alertsDisabledMessage = com.lorvirex.earthquake.R.string.alertsDisabledMessage;
public static int alertsEnabledMessage = com.lorvirex.earthquake.R.string.alertsEnabledMessage;
public static int criticalStateAction = com.lorvirex.earthquake.R.string.criticalStateAction;
public static int criticalStateSummary = com.lorvirex.earthquake.R.string.criticalStateSummary;
public static int criticalStateTitle = com.lorvirex.earthquake.R.string.criticalStateTitle;
public static int defaultCardAction = com.lorvirex.earthquake.R.string.defaultCardAction;
public static int defaultStateSummary = com.lorvirex.earthquake.R.string.defaultStateSummary;
public static int g = com.lorvirex.earthquake.R.color.g;
public static int h = com.lorvirex.earthquake.R.color.h;
public static int k = com.lorvirex.earthquake.R.color.k;
public static int n = com.lorvirex.earthquake.R.color.n;
public static int noLocationTitle = com.lorvirex.earthquake.R.string.noLocationTitle;
public static int no_alert = com.lorvirex.earthquake.R.string.no_alert;
public static int okStateTitle = com.lorvirex.earthquake.R.string.okStateTitle;
/**
 * permission_icon_tint and swipeRefreshColor also read R.color. Every other longer-named field in
 * this class reads R.string.
 */
public static int permission_icon_tint = com.lorvirex.earthquake.R.color.permission_icon_tint;
public static int permissionsAction = com.lorvirex.earthquake.R.string.permissionsAction;
public static int q = com.lorvirex.earthquake.R.color.q;
public static int swipeRefreshColor = com.lorvirex.earthquake.R.color.swipeRefreshColor;
public static int t = com.lorvirex.earthquake.R.color.t;
public static int tipStateTitle = com.lorvirex.earthquake.R.string.tipStateTitle;
public static int u = com.lorvirex.earthquake.R.color.u;
public static int v = com.lorvirex.earthquake.R.color.v;
public static int y = com.lorvirex.earthquake.R.color.y;
public static int z = com.lorvirex.earthquake.R.string.z;
}
