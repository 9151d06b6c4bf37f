/*
 * Holds a GeoJSON geometry whose coordinates are three levels of nested lists of doubles. It is
 * serializable through kotlinx.serialization and can be passed between Android components as a
 * Parcelable. writeToParcel flattens the nesting into length-prefixed runs, and
 * CREATOR.createFromParcel reads them back in the same order, so the two must change together.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GeoJsonFeatureGeometry(
    val type: String,
    val coordinates: List<List<List<Double>>>,
) : Parcelable {
    // Each nesting level is written as its size followed by its elements.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // For coordinates [[[1.0, 2.0]]], the stream after type is 1, 1, 2, 1.0, 2.0.
        dest.writeInt(coordinates.size)
        coordinates.forEach { layer1 ->
            dest.writeInt(layer1.size)
            layer1.forEach { layer2 ->
                dest.writeInt(layer2.size)
                layer2.forEach { coordinate ->
                    dest.writeDouble(coordinate)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeoJsonFeatureGeometry> {
            override fun createFromParcel(parcel: Parcel): GeoJsonFeatureGeometry {
                // The !! throws if the parcel holds null at this position, as happens when the
                // stream is misaligned.
                val type = parcel.readString()!!

                val layer1Size = parcel.readInt()
                val coordinates = ArrayList<List<List<Double>>>(layer1Size)

                repeat(layer1Size) {
                    val layer2Size = parcel.readInt()
                    val layer1 = ArrayList<List<Double>>(layer2Size)

                    repeat(layer2Size) {
                        val layer3Size = parcel.readInt()
                        val layer2 = ArrayList<Double>(layer3Size)

                        repeat(layer3Size) {
                            layer2.add(parcel.readDouble())
                        }

                        layer1.add(layer2)
                    }

                    coordinates.add(layer1)
                }

                return GeoJsonFeatureGeometry(type, coordinates = coordinates)
            }

            override fun newArray(size: Int): Array<GeoJsonFeatureGeometry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
