/*
 * Carries the distance thresholds that decide when a form section is shown, keyed by magnitude and
 * by intensity. It can be serialized by kotlinx under snake_case names or passed through a Parcel,
 * where writeToParcel and CREATOR must keep the same field order.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.lorvirex.earthquake.usecases.common.Intensity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class IntensityFormShowCriteria(
    @SerialName("min_distance_per_magnitude")
    val minDistancePerMagnitude: Map<Double, Int>,
    @SerialName("min_distance_per_intensity")
    val minDistancePerIntensity: Map<Intensity, Int>
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntensityFormShowCriteria> = object : Parcelable.Creator<IntensityFormShowCriteria> {
            override fun createFromParcel(parcel: Parcel): IntensityFormShowCriteria {
                // Reads back exactly what writeToParcel wrote: a count, then that many pairs; e.g.
                // a map {4.5 to 10} arrives as 1, 4.5, 10.
                val magnitudeSize = parcel.readInt()
                // LinkedHashMap keeps the entries in the order they were written.
                val minDistancePerMagnitude = LinkedHashMap<Double, Int>(magnitudeSize)
                repeat(magnitudeSize) {
                    minDistancePerMagnitude[parcel.readDouble()] = parcel.readInt()
                }

                val intensitySize = parcel.readInt()
                val minDistancePerIntensity = LinkedHashMap<Intensity, Int>(intensitySize)
                repeat(intensitySize) {
                    // Intensity reads its own bytes through its CREATOR, so it must consume
                    // exactly what Intensity.writeToParcel wrote, or the next readInt reads the
                    // wrong data.
                    val intensity = Intensity.CREATOR.createFromParcel(parcel)
                    minDistancePerIntensity[intensity] = parcel.readInt()
                }

                return IntensityFormShowCriteria(
                    minDistancePerMagnitude = minDistancePerMagnitude,
                    minDistancePerIntensity = minDistancePerIntensity
                )
            }

            override fun newArray(size: Int): Array<IntensityFormShowCriteria?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the magnitude map first, then the intensity map, each as a size followed by its
     * pairs; changing this order breaks createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(minDistancePerMagnitude.size)
        minDistancePerMagnitude.forEach { (magnitude, distance) ->
            dest.writeDouble(magnitude)
            dest.writeInt(distance)
        }
        dest.writeInt(minDistancePerIntensity.size)
        minDistancePerIntensity.forEach { (intensity, distance) ->
            intensity.writeToParcel(dest, flags)
            dest.writeInt(distance)
        }
    }
}
