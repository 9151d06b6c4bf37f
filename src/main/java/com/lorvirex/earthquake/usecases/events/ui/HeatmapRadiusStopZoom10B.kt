/*
 * Supplies a zoom 10 radius stop of 16, which serves as the last stop of HeatmapRadiusZoomC.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapRadiusStopZoom10B : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(10L)
        builder.literal(16L)
    }
}
