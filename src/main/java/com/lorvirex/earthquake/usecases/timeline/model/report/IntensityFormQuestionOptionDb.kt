/*
 * The Firestore form of an answer option; the getter annotations make Firestore read and write the
 * snake_case field names.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import androidx.annotation.Keep
import com.google.firebase.firestore.PropertyName

@Keep
data class IntensityFormQuestionOptionDb(
    val id: String,
    val weight: Double,

    @get:PropertyName("display_name")
    val displayName: String,

    @get:PropertyName("show_criteria")
    val showCriteria: IntensityFormShowCriteriaDb? = null,
)
