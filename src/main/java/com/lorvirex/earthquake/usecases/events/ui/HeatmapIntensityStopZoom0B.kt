/*
 * Supplies a zoom 0 intensity stop of 1, the same input and output pair that
 * HeatmapIntensityStopZoom0 emits.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapIntensityStopZoom0B : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(0L)
        builder.literal(1L)
    }
}
