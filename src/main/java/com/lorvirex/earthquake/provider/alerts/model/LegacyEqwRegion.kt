/*
 * Describes a named region with a locality, a coordinate and an optional mutable callout; it is
 * serializable with kotlinx and parceled field by field.
 */
package com.lorvirex.earthquake.provider.alerts.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class LegacyEqwRegion(
    val displayName: String,
    val locality: String,
    val coordinate: Coordinate,
    var callout: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LegacyEqwRegion> {
            override fun createFromParcel(parcel: Parcel) = LegacyEqwRegion(parcel)
            override fun newArray(size: Int): Array<LegacyEqwRegion?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in write order; both names are asserted non-null, so a null there throws, while
     * callout may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        Coordinate.CREATOR.createFromParcel(parcel),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        dest.writeString(locality)
        // Coordinate writes its own fields inline, and Coordinate.CREATOR reads them back.
        coordinate.writeToParcel(dest, flags)
        dest.writeString(callout)
    }
}
