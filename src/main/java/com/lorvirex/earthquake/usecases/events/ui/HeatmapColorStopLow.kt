/*
 * Supplies the density 0.1 stop, a bright red at alpha 0.8, so densities between 0 and 0.1 fade in
 * from transparent.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapColorStopLow : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(0.1)
        builder.rgba(252.0, 56.0, 57.0, 0.8)
    }
}
