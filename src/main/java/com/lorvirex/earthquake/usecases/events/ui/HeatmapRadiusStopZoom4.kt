/*
 * Supplies the zoom 4 radius stop of 2, which keeps the radius flat at 2 from zoom 0 through zoom
 * 4.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapRadiusStopZoom4 : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(4L)
        builder.literal(2L)
    }
}
