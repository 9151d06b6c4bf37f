/*
 * Maps each risk level to its display resources and serialises it in two ways.
 * kotlinx.serialization uses the snake_case SerialName, while Parcel writes the Kotlin constant
 * name and reads it back with valueOf. The constants run from lowest to highest risk, so ordinal
 * order is risk order.
 */
package com.lorvirex.earthquake.usecases.weather.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.lorvirex.earthquake.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The risk level of a weather alert, from none to extreme, with the colours and name the screens
 * show for it. [hexColor] is the same colour as [colorResId], for the map polygon.
 */
@Keep
@Serializable
enum class WeatherAlertLevel(
    val hexColor: String,
    @ColorRes val colorResId: Int,
    @ColorRes val backgroundColorResId: Int,
    @ColorRes val tintColorResId: Int,
    @StringRes val displayNameResId: Int,
) : Parcelable {
    /**
     * The JSON name is fixed here, so renaming a constant keeps JSON input working but changes
     * what writeToParcel writes.
     */
    @SerialName("no_risk")
    NO_RISK("#4CAF50", R.color.weather_level_no_risk, R.color.weather_level_no_risk_background, R.color.weather_level_no_risk, R.string.weather_level_no_risk),

    @SerialName("low_risk")
    LOW_RISK("#FBC02D", R.color.weather_level_low_risk, R.color.weather_level_low_risk_background, R.color.weather_level_low_risk, R.string.weather_level_low_risk),

    @SerialName("moderate_risk")
    MODERATE_RISK("#FF9800", R.color.weather_level_moderate_risk, R.color.weather_level_moderate_risk_background, R.color.weather_level_moderate_risk, R.string.weather_level_moderate_risk),

    @SerialName("high_risk")
    HIGH_RISK("#F44336", R.color.weather_level_high_risk, R.color.weather_level_high_risk_background, R.color.weather_level_high_risk, R.string.weather_level_high_risk),

    @SerialName("extreme_risk")
    EXTREME_RISK("#9C27B0", R.color.weather_level_extreme_risk, R.color.weather_level_extreme_risk_background, R.color.weather_level_extreme_risk, R.string.weather_level_extreme_risk);

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    /**
     * Named CREATOR so the companion compiles to the static CREATOR field that Android looks up
     * when reading a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<WeatherAlertLevel> {
        /**
         * A null string throws at !!, and a name no constant has makes valueOf throw
         * IllegalArgumentException, so writer and reader must share the same constant names.
         */
        override fun createFromParcel(parcel: Parcel): WeatherAlertLevel = valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<WeatherAlertLevel?> = arrayOfNulls(size)
    }
}
