/*
 * Stores show criteria as read from Firestore, with both threshold maps keyed by strings because
 * Firestore map keys are strings.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import androidx.annotation.Keep

import com.google.firebase.firestore.PropertyName

@Keep
data class IntensityFormShowCriteriaDb(
    @get:PropertyName("min_distance_per_magnitude")
    val minDistancePerMagnitude: Map<String, Int>,
    @get:PropertyName("min_distance_per_intensity")
    val minDistancePerIntensity: Map<String, Int>
)
