/*
 * Holds the settings for filtering events: an optional centre coordinate and its name, a radius in
 * km, a source switch, a minimum magnitude and an optional date range. The defaults are 20 km, all
 * sources and magnitude 3.0. The Parcel form is written and read in one fixed field order, with
 * int markers for nullable values.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class EventFilter(
        var coordinate: Coordinate? = null,
        var coordinateName: String? = null,
        var radiusFromCoordinateInKm: Double? = 20.0,
        var showAllSources: Boolean = true,
        var minMagnitude: Double = 3.0,
        var dateRangeInMills: Pair<Long, Long>? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        coordinate.let {
            if(it == null) out.writeInt(0) else {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            }
        }
        out.writeString(coordinateName)
        radiusFromCoordinateInKm.let {
            if(it == null) out.writeInt(0) else {
                out.writeInt(1)
                out.writeDouble(it)
            }
        }
        // Stored as 1 or 0; the reader treats any nonzero int as true.
        out.writeInt(if(showAllSources) 1 else 0)
        out.writeDouble(minMagnitude)
        // Kotlin's Pair is Serializable, so the range goes through Java serialization, which also
        // carries null. The reader casts it back without a check.
        out.writeSerializable(dateRangeInMills)
    }

    companion object CREATOR : Parcelable.Creator<EventFilter> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): EventFilter = EventFilter(
                parcel.readInt().let { if (it == 0) null else Coordinate.CREATOR.createFromParcel(parcel) },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
                parcel.readInt() != 0,
                parcel.readDouble(),
                parcel.readSerializable() as Pair<Long, Long>?
        )

        override fun newArray(size: Int): Array<EventFilter?> = arrayOfNulls(size)
    }
}
