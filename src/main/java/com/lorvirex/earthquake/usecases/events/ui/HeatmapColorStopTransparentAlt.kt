/*
 * Supplies a fully transparent stop at density 0, with the same values as
 * HeatmapColorStopTransparent, and HeatmapColorRampC uses it.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HeatmapColorStopTransparentAlt : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(0L)
        builder.rgba(0.0, 0.0, 0.0, 0.0)
    }
}
