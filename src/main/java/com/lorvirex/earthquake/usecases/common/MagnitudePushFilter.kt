/*
 * Holds a filter's minimum magnitude, address, location, radius and any-distance flag, with Gson
 * mapping the hyphenated JSON keys onto minMagnitude and anyDistance.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class MagnitudePushFilter(
  var id: String?,

  @SerializedName("min-magnitude")
  var minMagnitude: Double,
  var address: String,
  var location: Coordinate,
  var radius: Double,

  @SerializedName("any-distance")
  var anyDistance: Boolean,
)
