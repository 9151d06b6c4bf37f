/*
 * Carries an optional coordinate, depth and magnitude and lets them pass through an Android
 * Parcel. writeToParcel emits each of the three in declaration order as an int flag (0 for null, 1
 * for present), followed by the value when present. The private constructor reads them back in
 * that same order, so any change to one side must be mirrored on the other.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SsnInfo(
    val coordinate: Coordinate? = null,
    val depth: Double? = null,
    val magnitude: SsnMagnitude? = null
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes; a nonzero flag means the value follows.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) Coordinate.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) SsnMagnitude.CREATOR.createFromParcel(parcel) else null,
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (coordinate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            coordinate.writeToParcel(parcel, flags)
        }
        if (depth == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(depth)
        }
        if (magnitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            magnitude.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<SsnInfo> {
        override fun createFromParcel(parcel: Parcel) = SsnInfo(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SsnInfo>(size)
    }
}
