/*
 * One answer option of an intensity form question, decoded from JSON with snake_case keys and
 * passed between Android components as a Parcelable.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
@Parcelize
data class IntensityFormQuestionOption(
    val id: String,
    val weight: Double,
    @SerialName("display_name")
    val displayName: String,
    @SerialName("show_criteria")
    val showCriteria: IntensityFormShowCriteria? = null,
) : Parcelable
