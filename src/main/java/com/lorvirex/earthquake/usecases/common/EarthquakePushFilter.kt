/*
 * Holds a minimum magnitude, a place with coordinates and radius, and an any-distance flag. Gson
 * maps the two hyphenated JSON keys onto the annotated properties.
 */
package com.lorvirex.earthquake.usecases.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EarthquakePushFilter(
        var id: String?,
        @SerializedName("min-magnitude")
        var minMagnitude: Double,
        var address: String,
        var latitude: Double,
        var longitude: Double,
        var radius: Double,
        @SerializedName("any-distance")
        var anyDistance: Boolean
)
