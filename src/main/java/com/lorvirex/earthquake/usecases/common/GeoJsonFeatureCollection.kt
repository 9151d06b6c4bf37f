/*
 * A GeoJSON feature collection, decodable by kotlinx.serialization and parcelable as a type
 * string, a feature count, and then each feature inline in list order.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class GeoJsonFeatureCollection(
    val type: String,
    val features: List<GeoJsonFeature>
) : Parcelable {
    class GeoJsonFeatureCollectionCreator : Parcelable.Creator<GeoJsonFeatureCollection> {

        override fun newArray(size: Int): Array<GeoJsonFeatureCollection?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): GeoJsonFeatureCollection = with(parcel) {
            GeoJsonFeatureCollection(
                readString()!!,
                (0 until readInt())
                    .map { GeoJsonFeature.CREATOR.createFromParcel(parcel) }
            )
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        with(features) {
            dest.writeInt(size)
            forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoJsonFeatureCollection> = GeoJsonFeatureCollectionCreator()
    }
}
