/*
 * Holds the remote-config thresholds, read from the JSON field min_weight_per_intensity, that give
 * the minimum weighted answer total for each Intensity.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.usecases.common.Intensity
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Parcelize
@Serializable
data class IntensityFormCriteria(
    @SerialName("min_weight_per_intensity")
    val minWeightPerIntensity: Map<Intensity, Double>
): Parcelable
