/*
 * Uses the same Parcel layout as Esdeca but without the Region: number, id, name, State and
 * Coordinate, written and read in that order.
 */
package com.lorvirex.earthquake.util.talnovik.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate

@Keep
data class Esrepe(
    var number: Int,
    var id: String,
    var name: String,
    var state: State,
    var coordinate: Coordinate
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(number)
        parcel.writeString(id)
        parcel.writeString(name)
        state.writeToParcel(parcel, flags)
        coordinate.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is the field
     * the Parcelable contract looks up. Renaming it would leave Esrepe unreadable from Parcels. A
     * null id or name string fails at the !! reads.
     */
    companion object CREATOR : Parcelable.Creator<Esrepe> {
        override fun createFromParcel(parcel: Parcel): Esrepe {
            return Esrepe(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                State.CREATOR.createFromParcel(parcel),
                Coordinate.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Esrepe?> {
            return arrayOfNulls(size)
        }
    }
}
