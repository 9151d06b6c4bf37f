/*
 * Supplies a zoom 0 radius stop of 2, the same pair that HeatmapRadiusStopZoom0 emits, and
 * HeatmapRadiusZoomC uses it.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapRadiusStopZoom0B : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(0L)
        builder.literal(2L)
    }
}
