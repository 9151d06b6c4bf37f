/*
 * Holds one earthquake event for kotlinx serialization and Parcel passing. The intensity is read
 * from the "epicenter-intensity" key, and id is optional and can be reassigned.
 */
package com.lorvirex.earthquake.usecases.timeline.model

import android.os.Parcelable

import androidx.annotation.Keep

import com.lorvirex.earthquake.usecases.common.Intensity

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
@Keep
data class EqwEvent(
    var id: String? = null,
    val epicenter: String,
    val date: String,
    val timestamp: Long,
    @SerialName("epicenter-intensity") val intensity: Intensity
) : Parcelable
