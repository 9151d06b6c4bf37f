/*
 * Holds a named location record filled by Gson, with displayName read from the "display_name" key,
 * and makes it Parcelable. Fields pass through the Parcel in declaration order. Coordinate and id
 * carry an int presence flag before their value, while the four strings rely on writeString's own
 * null handling.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TalnovikCentral(
    val coordinate: Coordinate?,

    @SerializedName("display_name")
    val displayName: String?,

    val geohash: String?,
    val id: Long?,
    val locality: String?,
    val name: String?
): Parcelable {
    /**
     * Must mirror writeToParcel exactly. Coordinate.CREATOR runs only when the leading flag is
     * nonzero, so a null coordinate consumes just one int.
     */
    constructor(src: Parcel): this(
        coordinate = if (src.readInt() == 0) null else Coordinate.CREATOR.createFromParcel(src),
        displayName = src.readString(),
        geohash = src.readString(),
        id = if (src.readInt() == 0) null else src.readLong(),
        locality = src.readString(),
        name = src.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (coordinate == null) dest.writeInt(0) else dest.run{ writeInt(1); coordinate.writeToParcel(this, flags) }
        dest.writeString(displayName)
        dest.writeString(geohash)
        // Because id is a val, it smart-casts to Long inside the else branch, so writeLong needs
        // no !!.
        if (id == null) dest.writeInt(0) else dest.run{ writeInt(1); writeLong(id) }
        dest.writeString(locality)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TalnovikCentral> {
            override fun createFromParcel(parcel: Parcel) = TalnovikCentral(parcel)
            override fun newArray(size: Int) = arrayOfNulls<TalnovikCentral>(size)
        }
    }
}
