/*
 * Holds a set of filter values (an optional coordinate with its name and radius, source toggle,
 * minimum magnitude, optional date range and a UI flag) and converts them to and from an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and TimelineFilterCreator must read
 * them back in that same order.
 */
package com.lorvirex.earthquake.usecases.timeline.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.lorvirex.earthquake.util.Coordinate

import daterange.DateRange

@Keep
data class TimelineFilter(
    var coordinate: Coordinate? = null,
    var coordinateName: String? = null,
    var radiusFromCoordinateInKm: Double? = 20.0,
    var showAllSources: Boolean = false,
    var minMagnitude: Double = 0.0,
    var dateRangeInMills: DateRange? = null,
    var shouldHideTimeSensitiveUi: Boolean = false,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0/1 marker comes before the coordinate so the reader knows whether a Coordinate
        // follows; createFromParcel checks this same int.
        dest.writeInt(if (coordinate == null) 0 else 1)
        coordinate?.writeToParcel(dest, flags)
        dest.writeString(coordinateName)
        // The radius defaults to 20.0 but can be set to null; in that case only a 0 is written,
        // and the reader returns null without reading a double.
        if (radiusFromCoordinateInKm == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            radiusFromCoordinateInKm!!.let { dest.writeDouble(it) }
        }
        dest.writeInt(if (showAllSources) 1 else 0)
        dest.writeDouble(minMagnitude)
        // The date range goes through Java serialization, so createFromParcel has to cast the
        // result back to DateRange?.
        dest.writeSerializable(dateRangeInMills)
        dest.writeInt(if (shouldHideTimeSensitiveUi) 1 else 0)
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them; changing the order on either
     * side misaligns every value that follows.
     */
    class TimelineFilterCreator : Parcelable.Creator<TimelineFilter> {
        override fun createFromParcel(parcel: Parcel): TimelineFilter {
            return TimelineFilter(
                coordinate = if (parcel.readInt() == 0) null else Coordinate.CREATOR.createFromParcel(
                    parcel
                ),
                coordinateName = parcel.readString(),
                radiusFromCoordinateInKm = if (parcel.readInt() == 0) null else parcel.readDouble(),
                showAllSources = parcel.readInt() != 0,
                minMagnitude = parcel.readDouble(),
                dateRangeInMills = parcel.readSerializable() as DateRange?,
                shouldHideTimeSensitiveUi = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<TimelineFilter?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * mechanism looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TimelineFilter> = TimelineFilterCreator()
    }

}
