/*
 * Holds one intensity report point with an optional id and intensity and a required coordinate and
 * geohash. It can be encoded by kotlinx.serialization and also written to an Android Parcel. The
 * write order is id, intensity marker plus intensity, coordinate, then geohash, and
 * IntensityReportFeatureCreator must read in that same order.
 */
package com.lorvirex.earthquake.usecases.timeline.model.heatmap

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.util.Coordinate

import kotlinx.serialization.Serializable

@Keep
@Serializable
data class IntensityReportFeature(
    var id: String? = null,
    var intensity: Intensity? = null,
    val coordinate: Coordinate,
    val geohash: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A 0 marker means null, and nothing else is written for intensity; a 1 means Intensity's
        // own parcel data follows.
        if (intensity == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            intensity!!.writeToParcel(dest, flags)
        }
        // The coordinate is non-null, so it is written with no marker, and the reader always
        // parses one.
        coordinate.writeToParcel(dest, flags)
        dest.writeString(geohash)
    }

    class IntensityReportFeatureCreator : Parcelable.Creator<IntensityReportFeature> {
        override fun createFromParcel(parcel: Parcel): IntensityReportFeature {
            // Because geohash is non-nullable, a null string read back from the parcel makes the
            // !! throw instead of producing a feature.
            return IntensityReportFeature(
                id = parcel.readString(),
                intensity = if (parcel.readInt() == 0) null else Intensity.CREATOR.createFromParcel(parcel),
                coordinate = Coordinate.CREATOR.createFromParcel(parcel),
                geohash = parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<IntensityReportFeature?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntensityReportFeature> = IntensityReportFeatureCreator()
    }

}
