/*
 * Defines five weather alert kinds, each pairing a lowercase code with a drawable to show for it.
 * kotlinx.serialization maps the @SerialName code to the constant. Parcelable support carries the
 * Kotlin constant name instead, such as HIGH_TEMPERATURE, and restores it through valueOf.
 */
package com.lorvirex.earthquake.usecases.weather.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.resources.DrawableResourceIds

/**
 * [iconResId] is the resource ID of the Drawable.
 */
@Keep
@Serializable
enum class SgirpcAlertType(
    val value: String,
    @DrawableRes val iconResId: Int,
): Parcelable {

    @SerialName("rain")
    RAIN(
        value = "rain",
        iconResId = DrawableResourceIds.rain,
    ),

    @SerialName("wind")
    WIND(
        value = "wind",
        iconResId = DrawableResourceIds.wind,
    ),

    @SerialName("uv")
    UV(
        value = "uv",
        iconResId = DrawableResourceIds.uv,
    ),

    /**
     * The serial name and value must stay equal, since the two are declared separately for each
     * constant.
     */
    @SerialName("ht")
    HIGH_TEMPERATURE(
        value = "ht",
        iconResId = DrawableResourceIds.ht,
    ),

    @SerialName("lt")
    LOW_TEMPERATURE(
        value = "lt",
        iconResId = DrawableResourceIds.lt,
    );

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the name is written, so renaming a constant breaks reading parcels written before
        // the rename.
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SgirpcAlertType> =
            object : Parcelable.Creator<SgirpcAlertType> {
                override fun createFromParcel(parcel: Parcel): SgirpcAlertType {
                    // A null string fails at !!, and an unknown name makes valueOf throw
                    // IllegalArgumentException.
                    return valueOf(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<SgirpcAlertType?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
