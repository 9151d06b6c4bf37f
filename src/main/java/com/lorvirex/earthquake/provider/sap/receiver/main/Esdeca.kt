/*
 * Describes one numbered entry with an id, a name, a locality and a Coordinate, and moves it
 * through parcels field by field. As a data class it also gets value equality from these five
 * fields.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate

@Keep
data class Esdeca(
    val number: Int,
    val id: String,
    val name: String,
    val locality:String,
    val coordinate: Coordinate
) : Parcelable {
    /**
     * Writes in the order createFromParcel reads, with the Coordinate last through its own writer
     * and CREATOR.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(number)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(locality)
        coordinate.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Esdeca> {
        override fun createFromParcel(parcel: Parcel): Esdeca {
            return Esdeca(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                Coordinate.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Esdeca?> {
            return arrayOfNulls(size)
        }
    }
}
