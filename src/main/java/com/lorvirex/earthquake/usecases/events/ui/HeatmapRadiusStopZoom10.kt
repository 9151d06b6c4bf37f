/*
 * Supplies the zoom 10 radius stop of 16, and beyond zoom 10 interpolation keeps the radius at 16.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapRadiusStopZoom10 : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(10L)
        builder.literal(16L)
    }
}
