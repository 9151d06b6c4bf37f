/*
 * Holds one earthquake event, read from JSON by Gson and passed between Android components as a
 * Parcelable. @SerializedName maps snake_case keys onto the fields. writeToParcel writes the
 * fields in constructor order, and EventRecordCreator.createFromParcel reads them back in that
 * same order, so the two methods must be changed together. Each nullable number or flag is
 * preceded by a presence int: 0 for null and 1 for a value.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EventRecord(
        var id: String? = null,
        val coordinate: Coordinate?,
        val date: String?,
        val timestamp: Long?,
        @SerializedName("source_id")
        val sourceId: String? = null,
        @SerializedName("parent_id")
        val parentId: String? = null,
        val geohash: String? = null,
        val locality: String?,
        val magnitude: Double? = null,
        @SerializedName("magnitude_type")
        val magnitudeType: String? = null,
        val depth: Double? = null,
        val preliminary: Boolean? = null
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // Coordinate writes its own fields after the flag, and the reader calls Coordinate.CREATOR
        // only when the flag is 1.
        if (coordinate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            coordinate.writeToParcel(out, flags)
        }
        out.writeString(date)
        if (timestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(timestamp)
        }
        out.writeString(sourceId)
        out.writeString(parentId)
        out.writeString(geohash)
        out.writeString(locality)
        if (magnitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(magnitude)
        }
        out.writeString(magnitudeType)
        if (depth == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(depth)
        }
        // A Boolean takes two ints: preliminary = true writes 1 then 1, false writes 1 then 0, and
        // null writes just 0.
        if (preliminary == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (preliminary) 1 else 0)
        }
    }

    class EventRecordCreator : Parcelable.Creator<EventRecord> {
        /**
         * Each read must match the type and position of the write in writeToParcel. Reading one
         * value out of order shifts every later field.
         */
        override fun createFromParcel(`in`: Parcel): EventRecord {
            return EventRecord(
                    `in`.readString(),
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        Coordinate.CREATOR.createFromParcel(`in`)
                    },
                    `in`.readString(),
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        `in`.readLong()
                    },
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        `in`.readDouble()
                    },
                    `in`.readString(),
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        `in`.readDouble()
                    },
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        `in`.readInt() != 0
                    }
            )
        }

        override fun newArray(size: Int): Array<EventRecord?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventRecord> = EventRecordCreator()
    }
}
