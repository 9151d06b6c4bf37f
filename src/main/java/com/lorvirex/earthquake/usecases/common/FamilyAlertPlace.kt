/*
 * Carries a place record (id, address, nickname, coordinate and two push settings) and makes it
 * Parcelable so it can be passed between Android components. Gson maps the JSON keys location,
 * push_enabled and push_enabled_for_all_earthquakes onto fields with other names, so a renamed
 * field must keep its @SerializedName. writeToParcel and FamilyAlertPlaceCreator.createFromParcel
 * must use one field order: three strings, then a flagged Coordinate, then two flagged Booleans.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FamilyAlertPlace(
        val id: String?,
        val address: String?,
        val nickname: String?,
        @SerializedName("location")
        val coordinate: Coordinate?,
        @SerializedName("push_enabled")
        val pushEnabled: Boolean?,
        @SerializedName("push_enabled_for_all_earthquakes")
        val minorEarthquakesEnabled: Boolean?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(address)
        out.writeString(nickname)
        if (coordinate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            coordinate.writeToParcel(out, flags)
        }
        // Each nullable Boolean takes two ints when set and one when null. For example,
        // pushEnabled = false writes 1 and then 0.
        if (pushEnabled == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (pushEnabled) 1 else 0)
        }
        if (minorEarthquakesEnabled == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (minorEarthquakesEnabled) 1 else 0)
        }
    }

    class FamilyAlertPlaceCreator : Parcelable.Creator<FamilyAlertPlace> {
        /**
         * Reads in the exact order the fields were written. The first readInt of each flagged
         * block decides whether a value follows.
         */
        override fun createFromParcel(`in`: Parcel): FamilyAlertPlace {
            return FamilyAlertPlace(
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        Coordinate.CREATOR.createFromParcel(`in`)
                    },
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        `in`.readInt() != 0
                    },
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        `in`.readInt() != 0
                    }
            )
        }

        override fun newArray(size: Int): Array<FamilyAlertPlace?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Android finds the creator through this static field when it rebuilds the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FamilyAlertPlace> = FamilyAlertPlaceCreator()
    }
}
