/*
 * Firestore copy of an intensity form; its Date is stored under the field name timestamp.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import androidx.annotation.Keep
import com.google.firebase.firestore.PropertyName
import java.util.Date

@Keep
data class IntensityFormDb(
    val id: String,
    @get:PropertyName("timestamp")
    val lastUpdateTimestamp: Date,
    val sections: List<IntensityFormSectionDb>
)
