/*
 * Supplies the density 1 stop: dark red at alpha 0.8, with the color channels given on a 0–255
 * scale.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapColorStopDarkRed : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(1L)
        builder.rgba(68.0, 7.0, 3.0, 0.8)
    }
}
