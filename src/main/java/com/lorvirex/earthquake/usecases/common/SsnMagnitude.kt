/*
 * Holds a final and a preliminary magnitude, either of which may be absent, and moves them through
 * a Parcel as two flag-and-double pairs, final first.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SsnMagnitude(
    val `final`: Double? = null,
    val preliminary: Double? = null
) : Parcelable {
    /**
     * Each flag is read before its double; a flag of 0 yields null and consumes no double.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (`final` == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(`final`)
        }
        if (preliminary == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(preliminary)
        }
    }

    /**
     * SsnInfo calls this when its magnitude flag is nonzero.
     */
    companion object CREATOR : Parcelable.Creator<SsnMagnitude> {
        override fun createFromParcel(parcel: Parcel) = SsnMagnitude(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SsnMagnitude>(size)
    }
}
