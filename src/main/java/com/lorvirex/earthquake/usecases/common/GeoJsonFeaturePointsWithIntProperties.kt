/*
 * Represents a GeoJSON feature made of a point geometry and integer-valued properties.
 * writeToParcel writes type, then the geometry's fields inline, then the properties as a count
 * followed by key/value pairs. CREATOR reads in the same order and hands the geometry segment to
 * the point's own CREATOR, which must consume exactly what the point wrote.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GeoJsonFeaturePointsWithIntProperties(
    val type: String,
    val geometry: GeoJsonFeatureGeometryPoint,
    val properties: Map<String, Int>,
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // The geometry is written inline with no marker or null flag, so the reader must call
        // GeoJsonFeatureGeometryPoint.CREATOR directly at this position.
        geometry.writeToParcel(dest, flags)

        dest.writeInt(properties.size)
        // For {"mag": 5} this writes 1, then "mag", then 5.
        properties.forEach {
            dest.writeString(it.key)
            dest.writeInt(it.value)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeoJsonFeaturePointsWithIntProperties> {
            override fun createFromParcel(parcel: Parcel): GeoJsonFeaturePointsWithIntProperties {
                val type = parcel.readString()!!
                val geometry = GeoJsonFeatureGeometryPoint.CREATOR.createFromParcel(parcel)
                val propertiesSize = parcel.readInt()

                // LinkedHashMap keeps keys in the order they were parcelled.
                val properties = LinkedHashMap<String, Int>(propertiesSize)
                repeat(propertiesSize) {
                    // The key is read before the value, matching the order in which writeToParcel
                    // wrote them.
                    properties[parcel.readString()!!] = parcel.readInt()
                }

                return GeoJsonFeaturePointsWithIntProperties(
                    type,
                    geometry = geometry,
                    properties = properties,
                )
            }

            override fun newArray(size: Int): Array<GeoJsonFeaturePointsWithIntProperties?> {
                return arrayOfNulls(size)
            }
        }
    }
}
