/*
 * Carries a record of number, id, name, Region, State and Coordinate through Android Parcels and
 * kotlinx.serialization. writeToParcel and CREATOR must agree on one field order, because a Parcel
 * stores values with no field names.
 */
package com.lorvirex.earthquake.util.talnovik.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Esdeca(
    var number: Int,
    var id: String,
    var name: String,
    var region: Region,
    var state: State,
    var coordinate: Coordinate
) : Parcelable {
    /**
     * The order is number, id, name, then region, state and coordinate through their own writers.
     * Reordering here without the same change in createFromParcel shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(number)
        parcel.writeString(id)
        parcel.writeString(name)
        region.writeToParcel(parcel, flags)
        state.writeToParcel(parcel, flags)
        coordinate.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<Esdeca> {
            // Both strings are required: a null id or name read from the Parcel makes the !! throw
            // NullPointerException.
            override fun createFromParcel(parcel: Parcel): Esdeca {
                return Esdeca(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    Region.CREATOR.createFromParcel(parcel),
                    State.CREATOR.createFromParcel(parcel),
                    Coordinate.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Esdeca?> {
                return arrayOfNulls(size)
            }
        }
    }
}
