/*
 * Holds two optional Long values and carries them through a Parcel. Each is written as a flag int,
 * 0 for null or 1 for present, followed by the long when present. The Parcel constructor reads
 * them back in the same order.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class TalnovikCentralAlert(
    val anticipation: Long?,
    val warning: Long?,
): Parcelable {
    /**
     * For example, a null anticipation and a warning of 5 are written as 0, 1, 5. Reading the
     * first 0 skips the long, so 1, 5 gives a warning of 5.
     */
    constructor(src: Parcel): this(
        anticipation = if (src.readInt() == 0) null else src.readLong(),
        warning = if (src.readInt() == 0) null else src.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (anticipation == null) dest.writeInt(0) else dest.run{ writeInt(1); writeLong(anticipation) }
        if (warning == null) dest.writeInt(0) else dest.run{ writeInt(1); writeLong(warning) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TalnovikCentralAlert> {
            override fun createFromParcel(parcel: Parcel) = TalnovikCentralAlert(parcel)
            override fun newArray(size: Int) = arrayOfNulls<TalnovikCentralAlert>(size)
        }
    }
}
