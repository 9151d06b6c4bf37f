/*
 * A GeoJSON feature with a type string and a geometry, decodable by kotlinx.serialization and also
 * passable through a Parcel. The geometry is nested inline after the type, not written as a
 * separate parcelable.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class GeoJsonFeature(
    val type: String,
    val geometry: GeoJsonFeatureGeometry
) : Parcelable {
    class GeoJsonFeatureCreator : Parcelable.Creator<GeoJsonFeature> {

        override fun newArray(size: Int): Array<GeoJsonFeature?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): GeoJsonFeature = with(parcel) {
            GeoJsonFeature(
                readString()!!,
                GeoJsonFeatureGeometry.CREATOR.createFromParcel(parcel)
            )
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        geometry.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoJsonFeature> = GeoJsonFeatureCreator()
    }
}
