/*
 * Holds one named record with its ids, state, two coordinates and a coverage radius in kilometres,
 * for kotlinx serialization and as a Parcelable. The parcel carries bare values with no names, so
 * writeToParcel and createFromParcel must visit the fields in the same order. State and Coordinate
 * are written inline by their own writers and read back by their CREATORs.
 */
package com.lorvirex.earthquake.util.talnovik.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Easas(
        var number: Int,
        var id: String,
        var legacyId: String,
        var shortName: String,
        var displayName: String,
        var state: State,
        var realCoordinate: Coordinate,
        var criteriaCoordinate: Coordinate,
        var coverageRadiusInKm: Float
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(number)
        parcel.writeString(id)
        parcel.writeString(legacyId)
        parcel.writeString(shortName)
        parcel.writeString(displayName)
        // Nested values are written inline with no null flag, so the matching CREATOR reads them
        // straight from the current parcel position.
        state.writeToParcel(parcel, flags)
        realCoordinate.writeToParcel(parcel, flags)
        criteriaCoordinate.writeToParcel(parcel, flags)
        parcel.writeFloat(coverageRadiusInKm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Easas> {
            override fun createFromParcel(parcel: Parcel): Easas {
                return Easas(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        State.CREATOR.createFromParcel(parcel),
                        Coordinate.CREATOR.createFromParcel(parcel),
                        Coordinate.CREATOR.createFromParcel(parcel),
                        parcel.readFloat())
            }

            override fun newArray(size: Int): Array<Easas?> {
                return arrayOfNulls(size)
            }
        }
    }
}
