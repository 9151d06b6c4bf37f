/*
 * Holds one form section as read from Firestore: its questions, a weighing and optional show
 * criteria, with two fields mapped to snake_case stored names.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import androidx.annotation.Keep

import com.google.firebase.firestore.PropertyName

@Keep
data class IntensityFormSectionDb(
    val id: String,
    val weighing: Double,
    @get:PropertyName("display_name")
    val displayName: String,
    val questions: List<IntensityFormQuestionDb>,
    @get:PropertyName("show_criteria")
    val showCriteria: IntensityFormShowCriteriaDb? = null
)
