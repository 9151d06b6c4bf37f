/*
 * Exposes layout IDs as public static, non-final int fields: one literal, then eleven fields read
 * from R.layout, each named in camel case after the underscore resource it reads.
 */
package app.resources;

public abstract class LayoutResourceIds { 


/**
 * layoutId has no hex suffix and no R counterpart here. Its value is set directly and can be
 * reassigned like every other field.
 */
public static int layoutId = 2130771980;

// Named members the callers read, taken from the generated R class.
public static int detailsScreen = com.lorvirex.earthquake.R.layout.details_screen;
public static int dualInput = com.lorvirex.earthquake.R.layout.dual_input;
public static int emptyState = com.lorvirex.earthquake.R.layout.empty_state;
public static int formProgress = com.lorvirex.earthquake.R.layout.form_progress;
public static int formScreen = com.lorvirex.earthquake.R.layout.form_screen;
public static int infoRow = com.lorvirex.earthquake.R.layout.info_row;
public static int lottieState = com.lorvirex.earthquake.R.layout.lottie_state;
public static int mapScreen = com.lorvirex.earthquake.R.layout.map_screen;
public static int plainConstraint = com.lorvirex.earthquake.R.layout.plain_constraint;
public static int singleInput = com.lorvirex.earthquake.R.layout.single_input;
public static int titleSubtitle = com.lorvirex.earthquake.R.layout.title_subtitle;
}
