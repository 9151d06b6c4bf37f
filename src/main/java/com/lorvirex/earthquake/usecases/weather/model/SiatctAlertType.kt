/*
 * Defines three tropical cyclone alert kinds, each with a lowercase code and a drawable to show
 * for it. JSON uses the @SerialName code, while parcels carry the constant name, which
 * createFromParcel resolves with valueOf.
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
enum class SiatctAlertType(
    val value: String,
    @DrawableRes val iconResId: Int,
): Parcelable {

    @SerialName("depression")
    TROPICAL_DEPRESSION(
        value = "depression",
        iconResId = DrawableResourceIds.siatctTropicalDepression,
    ),

    /**
     * TROPICAL_STORM and HURRICANE share the same drawable, so iconResId cannot tell them apart.
     * Compare value or the constant instead.
     */
    @SerialName("storm")
    TROPICAL_STORM(
        value = "storm",
        iconResId = DrawableResourceIds.weather,
    ),

    @SerialName("hurricane")
    HURRICANE(
        value = "hurricane",
        iconResId = DrawableResourceIds.weather,
    );

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The name is written here and read back by createFromParcel, so the parcel never carries
        // the code or the icon.
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SiatctAlertType> =
            object : Parcelable.Creator<SiatctAlertType> {
                override fun createFromParcel(parcel: Parcel): SiatctAlertType {
                    // Both the !! on a null string and valueOf on an unmatched name throw instead
                    // of returning a default.
                    return valueOf(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<SiatctAlertType?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
