/*
 * Supplies the density 0.1 stop in magenta at alpha 0.8; the first argument is the input and the
 * second is the output.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapColorStopMagenta : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(0.1)
        builder.rgba(205.0, 0.0, 103.0, 0.8)
    }
}
