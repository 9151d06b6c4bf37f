/*
 * Supplies the density 0 stop with zero alpha, so map areas without any points get no tint.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapColorStopTransparent : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(0L)
        builder.rgba(0.0, 0.0, 0.0, 0.0)
    }
}
