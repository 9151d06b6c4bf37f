/*
 * One weighted, named section of an intensity form that holds its questions, stored as JSON with
 * snake_case keys and parcelable.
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
data class IntensityFormSection(
    val id: String,
    val weighing: Double,

    @SerialName("display_name")
    val displayName: String,

    val questions: MutableList<IntensityFormQuestion>,

    @SerialName("show_criteria")
    val showCriteria: IntensityFormShowCriteria? = null,
) : Parcelable
