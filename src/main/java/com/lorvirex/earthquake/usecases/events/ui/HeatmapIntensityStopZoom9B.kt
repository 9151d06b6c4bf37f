/*
 * Supplies a zoom 9 intensity stop of 3, the same pair that HeatmapIntensityStopZoom9 writes.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapIntensityStopZoom9B : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(9L)
        builder.literal(3L)
    }
}
