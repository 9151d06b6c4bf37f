/*
 * A notification region that is either a polygon or a point with a radius in meters. Parcelling
 * writes the polygon flag as an int, then the coordinate count, each coordinate through its own
 * writeToParcel, and finally the radius. RegionParcelCreator reads the fields back in that same
 * order. parse turns a delimited text form into the coordinate list.
 */
package com.lorvirex.earthquake.provider.notifications.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class NotificationRegion(
    val isPolygon: Boolean, val pointOrArea: List<Coordinate>, val radiusFromPointInMeters: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The field order here must match the read order in RegionParcelCreator, or the ints are
        // read into the wrong fields.
        writeInt(if (isPolygon) 1 else 0)
        writeInt(pointOrArea.size)
        pointOrArea.forEach {
            it.writeToParcel(this, flags)
        }
        writeInt(radiusFromPointInMeters)
    }

    class RegionParcelCreator : Parcelable.Creator<NotificationRegion> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Kotlin evaluates the arguments left to right, so the flag, the count with its
            // coordinates, and the radius are read in parcel order.
            NotificationRegion(
                readInt() != 0, readInt().let { count ->
                    ArrayList<Coordinate>(count).apply {
                        repeat(count) {
                            // this@with is the parcel, not the list that apply is building.
                            add(Coordinate.CREATOR.createFromParcel(this@with))
                        }
                    }
                }, readInt()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<NotificationRegion>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationRegion> = RegionParcelCreator()
        private const val STRING_SET_DELIMITER = ";"
        private const val STRING_ITEM_DELIMITER = ","

        // Parses "a,b;c,d" into coordinates; null if any part is malformed or nothing is parsed.
        fun parse(from: String): List<Coordinate>? {
            if (from.isEmpty()) {
                return null
            }

            // Example: "1.5,2.5;3,4" splits into two pieces, which give Coordinate(1.5, 2.5) and
            // Coordinate(3.0, 4.0).
            val split = from.split(STRING_SET_DELIMITER)
            val points = mutableListOf<Coordinate>()
            split.forEach {
                // A trailing or doubled ";" yields an empty piece, and that rejects the whole
                // string.
                if (it.isEmpty()) {
                    return null
                }

                val item = it.split(STRING_ITEM_DELIMITER)
                // Each piece must have exactly one comma, so "1,2,3" or "1" returns null.
                if (item.size != 2) {
                    return null
                }
                // Any non-numeric part aborts the whole parse instead of skipping that point.
                val lat = item[0].toDoubleOrNull() ?: return null
                val long = item[1].toDoubleOrNull() ?: return null
                points.add(Coordinate(lat, long))
            }

            return if (points.isEmpty()) {
                null
            } else {
                points
            }
        }
    }
}
