/*
 * Bundles four feature collections, one per heatmap band from weak to extreme, into one object
 * that both kotlinx.serialization and an Android Parcel can carry.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Serializable
@Keep
data class IntensityHeatmapFeature(
    var weak: GeoJsonFeaturePointsWithIntPropertiesCollection,
    var moderate: GeoJsonFeaturePointsWithIntPropertiesCollection,
    var strong: GeoJsonFeaturePointsWithIntPropertiesCollection,
    var extreme: GeoJsonFeaturePointsWithIntPropertiesCollection,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each collection writes its own feature count, so the four blocks need no separators, but
     * they must be read back in this same order: weak, moderate, strong, extreme.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        weak.writeToParcel(parcel, flags)
        moderate.writeToParcel(parcel, flags)
        strong.writeToParcel(parcel, flags)
        extreme.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntensityHeatmapFeature> =
            object : Parcelable.Creator<IntensityHeatmapFeature> {
                override fun createFromParcel(parcel: Parcel): IntensityHeatmapFeature {
                    // Kotlin evaluates arguments from left to right, so the four reads fill weak,
                    // moderate, strong and extreme in the order they were written.
                    return IntensityHeatmapFeature(
                        GeoJsonFeaturePointsWithIntPropertiesCollection.CREATOR.createFromParcel(parcel),
                        GeoJsonFeaturePointsWithIntPropertiesCollection.CREATOR.createFromParcel(parcel),
                        GeoJsonFeaturePointsWithIntPropertiesCollection.CREATOR.createFromParcel(parcel),
                        GeoJsonFeaturePointsWithIntPropertiesCollection.CREATOR.createFromParcel(parcel),
                    )
                }

                override fun newArray(size: Int): Array<IntensityHeatmapFeature?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
