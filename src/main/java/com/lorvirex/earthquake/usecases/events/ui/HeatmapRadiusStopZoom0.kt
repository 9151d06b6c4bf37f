/*
 * Supplies the zoom 0 radius stop of 2 pixels; the first literal is the zoom and the second is the
 * radius.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapRadiusStopZoom0 : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(0L)
        builder.literal(2L)
    }
}
