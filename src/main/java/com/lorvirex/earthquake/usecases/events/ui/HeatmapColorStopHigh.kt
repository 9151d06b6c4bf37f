/*
 * Supplies the top stop at density 1: red at 80% opacity, with the channels given on a 0–255
 * scale.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapColorStopHigh : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(1L)
        builder.rgba(228.0, 52.0, 52.0, 0.8)
    }
}
