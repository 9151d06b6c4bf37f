/*
 * Holds a single GeoJSON point geometry as a flat list of doubles, serializable by
 * kotlinx.serialization. It is parcelled as type, then count, then each double, and CREATOR reads
 * the parcel back in that exact order.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GeoJsonFeatureGeometryPoint(
    val type: String,
    val coordinates: List<Double>,
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // The count lets the reader know how many doubles to consume; for [10.5, 20.0] the stream
        // is 2, 10.5, 20.0.
        dest.writeInt(coordinates.size)
        coordinates.forEach {
            dest.writeDouble(it)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeoJsonFeatureGeometryPoint> {
            override fun createFromParcel(parcel: Parcel): GeoJsonFeatureGeometryPoint {
                // Throws NullPointerException if a null string is found here.
                val type = parcel.readString()!!
                val coordinatesSize = parcel.readInt()

                val coordinates = ArrayList<Double>(coordinatesSize)
                repeat(coordinatesSize) {
                    coordinates.add(parcel.readDouble())
                }

                return GeoJsonFeatureGeometryPoint(
                    type,
                    coordinates = coordinates,
                )
            }

            override fun newArray(size: Int): Array<GeoJsonFeatureGeometryPoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
