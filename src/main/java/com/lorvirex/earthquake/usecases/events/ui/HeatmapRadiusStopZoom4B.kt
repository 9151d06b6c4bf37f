/*
 * Supplies a zoom 4 radius stop of 2, which holds HeatmapRadiusZoomC flat at 2 up to zoom 4.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapRadiusStopZoom4B : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(4L)
        builder.literal(2L)
    }
}
