/*
 * Mirrors the question model for Firestore storage: the get:PropertyName annotations map
 * display_name, show_criteria and answer_option document fields to camel-case properties, and the
 * optional criteria and answer default to null.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import androidx.annotation.Keep
import com.google.firebase.firestore.PropertyName

@Keep
data class IntensityFormQuestionDb(
        val id: String,
        @get:PropertyName("display_name")
        val displayName: String,
        val options: List<IntensityFormQuestionOptionDb>,
        @get:PropertyName("show_criteria")
        val showCriteria: IntensityFormShowCriteriaDb? = null,
        @get:PropertyName("answer_option")
        var answerOption: IntensityFormQuestionOptionDb? = null
)
