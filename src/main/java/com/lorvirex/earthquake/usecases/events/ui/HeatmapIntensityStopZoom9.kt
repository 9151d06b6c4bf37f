/*
 * Supplies the zoom 9 intensity stop of 3, and past zoom 9 interpolation holds the intensity at 3.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapIntensityStopZoom9 : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(9L)
        builder.literal(3L)
    }
}
