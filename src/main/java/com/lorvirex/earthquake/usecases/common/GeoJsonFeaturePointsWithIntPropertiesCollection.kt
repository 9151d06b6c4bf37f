/*
 * Holds a GeoJSON-style feature collection (a type string plus a mutable list of point features
 * with integer properties) that both kotlinx.serialization and an Android Parcel can carry.
 * writeToParcel writes the type, then the feature count, then each feature inline. CREATOR reads
 * them back in exactly that order, so the two methods must change together.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Serializable
@Keep
data class GeoJsonFeaturePointsWithIntPropertiesCollection(
    val type: String,
    val features: MutableList<GeoJsonFeaturePointsWithIntProperties>,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // The count tells createFromParcel how many feature blocks follow, since features have no
        // separator; for example, 3 features are written as 3 followed by three feature blocks.
        parcel.writeInt(features.size)
        for (i in features) {
            i.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoJsonFeaturePointsWithIntPropertiesCollection> =
            object : Parcelable.Creator<GeoJsonFeaturePointsWithIntPropertiesCollection> {
                override fun createFromParcel(parcel: Parcel): GeoJsonFeaturePointsWithIntPropertiesCollection {
                    val type = parcel.readString()!!
                    val len = parcel.readInt()
                    val features = ArrayList<GeoJsonFeaturePointsWithIntProperties>(len)
                    for (i in 0 until len) {
                        features.add(GeoJsonFeaturePointsWithIntProperties.CREATOR.createFromParcel(parcel))
                    }
                    return GeoJsonFeaturePointsWithIntPropertiesCollection(type, features)
                }

                override fun newArray(size: Int): Array<GeoJsonFeaturePointsWithIntPropertiesCollection?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
