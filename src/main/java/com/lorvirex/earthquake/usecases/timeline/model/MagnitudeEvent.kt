/*
 * Describes one located event with magnitude and depth that kotlinx.serialization can decode and
 * that Android components can pass to each other as a Parcelable.
 */
package com.lorvirex.earthquake.usecases.timeline.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from removing or renaming the class. Serialized input may omit fields
 * that have defaults. The snake_case keys map onto the SerialName properties, and id is the only
 * field that can change after construction.
 */
@Keep
@Serializable
@Parcelize
data class MagnitudeEvent(
    var id: String? = null,
    val coordinate: Coordinate,
    val date: String,
    val timestamp: Long,
    @SerialName("source_id") val sourceId: String,
    @SerialName("parent_id") val parentId: String? = null,
    val geohash: String? = null,
    val locality: String,
    val magnitude: Double,
    @SerialName("magnitude_type") val magnitudeType: String? = null,
    val depth: Double,
    val preliminary: Boolean? = null
) : Parcelable
