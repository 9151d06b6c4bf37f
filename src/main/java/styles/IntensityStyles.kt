/*
 * Maps an Intensity, or a magnitude for the widget, to one of three groups, and every style comes
 * from that group, so all members of a group share one colour resource, hex fill and icon. Icon
 * names are built from the lowercased group label, and IMPERCEPTIBLE gets a name of its own. Many
 * members are aliases that return the same resource or name.
 */
package styles

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.usecases.common.Intensity

/**
 * Colours and map icon names per intensity, in the three groups the app uses everywhere: weak
 * (imperceptible to light), moderate (moderate to moderately strong) and strong (strong and up).
 */
object IntensityStyles {
    private enum class Group { WEAK, MODERATE, STRONG }

    /**
     * The when is an expression over the enum with no else branch, so adding an Intensity entry
     * fails to compile until it is placed in a group.
     */
    private fun groupOf(intensity: Intensity): Group = when (intensity) {
        Intensity.IMPERCEPTIBLE, Intensity.MUY_LIGERO, Intensity.LIGERO -> Group.WEAK
        Intensity.MODERADO, Intensity.MODERADO_FUERTE -> Group.MODERATE
        Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO,
        Intensity.MUY_VIOLENTO, Intensity.EXTREMO -> Group.STRONG
    }

    /** The colour resource of each intensity. */
    object colors {
        /**
         * Every per-intensity colour getter below goes through resolve, so changing a group's
         * resource here changes all of them.
         */
        @ColorRes
        fun resolve(intensity: Intensity): Int = when (groupOf(intensity)) {
            Group.WEAK -> R.color.zone_advisory_color
            Group.MODERATE -> R.color.zone_watch_color
            Group.STRONG -> R.color.zone_warning_color
        }
    }

    /**
     * colorResOf, backgroundColorRes, backgroundTintColor and textColor all return resolve's
     * result, so the background and the text of one intensity get the same colour resource.
     */
    @ColorRes
    fun colorResOf(intensity: Intensity): Int = colors.resolve(intensity)

    @ColorRes
    fun backgroundColorRes(intensity: Intensity): Int = colors.resolve(intensity)

    @ColorRes
    fun backgroundTintColor(intensity: Intensity): Int = colors.resolve(intensity)

    /** Icons are drawn white over the intensity colour. */
    @ColorRes
    fun iconTintColor(intensity: Intensity): Int = android.R.color.white

    /** The intensity colour as a hex string, for map shapes. */
    fun fillColor(intensity: Intensity): String = when (groupOf(intensity)) {
        // These hex strings are separate from the colour resources in resolve, so a change to one
        // does not reach the other.
        Group.WEAK -> "#00696b"
        Group.MODERATE -> "#D2B921"
        Group.STRONG -> "#c00000"
    }

    /** Name of the map style image of the user marker (the alert screens add the images under these names). */
    fun userIconName(intensity: Intensity): String = "user_${lowerName(intensity)}_local_intensity_map_icon"

    /** Name of the map style image of the epicentre marker. */
    fun epicenterIconName(intensity: Intensity): String = "epicenter_${lowerName(intensity)}_intensity_icon"

    /**
     * Same as epicenterIconName. For example, FUERTE gives "epicenter_strong_intensity_icon",
     * LIGERO gives "epicenter_weak_intensity_icon" and IMPERCEPTIBLE gives
     * "epicenter_imperceptible_intensity_icon".
     */
    fun iconImageName(intensity: Intensity): String = epicenterIconName(intensity)

    /** The group part of the map style image names. */
    private fun lowerName(intensity: Intensity): String =
        if (intensity == Intensity.IMPERCEPTIBLE) "imperceptible" else groupOf(intensity).label.lowercase()

    // The older events and family screens ask for the same images under these names.
    fun epicenterIcon(intensity: Intensity): String = epicenterIconName(intensity)

    fun iconName(intensity: Intensity): String = epicenterIconName(intensity)

    /**
     * Same as userIconName. For example, MODERADO gives "user_moderate_local_intensity_map_icon".
     */
    fun intensityIcon(intensity: Intensity): String = userIconName(intensity)

    /** The epicentre icon of the events feed. */
    @DrawableRes
    fun iconRes(intensity: Intensity): Int = when {
        // IMPERCEPTIBLE is tested first because groupOf puts it in WEAK, yet it has its own
        // drawable. The WEAK branch below therefore serves only MUY_LIGERO and LIGERO.
        intensity == Intensity.IMPERCEPTIBLE -> R.drawable.events_feed_epicenter_imperceptible_icon
        else -> when (groupOf(intensity)) {
            Group.WEAK -> R.drawable.events_feed_epicenter_weak_icon
            Group.MODERATE -> R.drawable.events_feed_epicenter_moderate_icon
            Group.STRONG -> R.drawable.events_feed_epicenter_strong_icon
        }
    }

    @ColorRes
    fun textColor(intensity: Intensity): Int = colors.resolve(intensity)

    /**
     * The labels are uppercase and are lowercased where they are used, so image names contain
     * "weak", "moderate" or "strong".
     */
    private val Group.label: String
        get() = when (this) {
            Group.WEAK -> "WEAK"
            Group.MODERATE -> "MODERATE"
            Group.STRONG -> "STRONG"
        }

    // By magnitude, for the earthquakes widget and its detail screen: weak below 5, moderate below
    // 6, strong from 6 up.
    private fun groupOf(magnitude: Double): Group = when {
        // The tests run from the top down, so exactly 6.0 is STRONG and 5.0 is MODERATE, while
        // 4.9, negatives and NaN (every comparison with it is false) fall to WEAK. In
        // iconImageFor, 2.5 gives the imperceptible name, 4.0 gives weak and 6.0 gives strong.
        magnitude >= 6 -> Group.STRONG
        magnitude >= 5 -> Group.MODERATE
        else -> Group.WEAK
    }

    @ColorRes
    fun colorResource(magnitude: Double): Int = when (groupOf(magnitude)) {
        // These are the same resources as the intensity groups, so magnitude 5.5 and intensity
        // MODERADO both give zone_watch_color.
        Group.WEAK -> R.color.zone_advisory_color
        Group.MODERATE -> R.color.zone_watch_color
        Group.STRONG -> R.color.zone_warning_color
    }

    @ColorRes
    fun tintColorFor(magnitude: Double): Int = colorResource(magnitude)

    /** The magnitude text is white over its tint. */
    @ColorRes
    fun textColorFor(magnitude: Double): Int = android.R.color.white

    /** The widget is white behind texts drawn in the magnitude colour. */
    fun backgroundResource(magnitude: Double): Int = android.R.color.white

    /** Name of the map style image of the epicentre marker (the epicenter_*_intensity_icon drawables). */
    fun iconImageFor(magnitude: Double): String =
        if (magnitude < 3) "epicenter_imperceptible_intensity_icon" else "epicenter_${groupOf(magnitude).label.lowercase()}_intensity_icon"
}
