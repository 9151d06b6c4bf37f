/*
 * Describes one user report of shaking as a Firestore document: whether it was felt, its location,
 * geohash, date, timestamp, maximum intensity and uid, plus an optional form and an event
 * reference that can be set later.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import androidx.annotation.Keep

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.PropertyName
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.util.Coordinate

@Keep
data class IntensityReport(
    val form: IntensityFormDb? = null,
    val felt: Boolean,
    @get:PropertyName("location")
    val coordinate: Coordinate,
    val geohash: String,
    val date: String,
    val timestamp: Long,
    @get:PropertyName("max-intensity")
    val maxIntensity: Intensity,
    val uid: String,
    @get:PropertyName("event-reference")
    var eventReference: DocumentReference? = null
)
