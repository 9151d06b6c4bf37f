package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression

object AltHeatmapRadiusInterpolation {

    fun buildInterpolation(builder: Expression.InterpolatorBuilder) {
        // Same as the main radius curve except zoom 4 gives 6 instead of 8, e.g. zoom 2 gives 4.
        builder.run {
            linear()
            zoom()
            stop {
                literal(0)
                literal(2)
            }
            stop {
                literal(4)
                literal(6)
            }
            stop {
                literal(10)
                literal(16)
            }
        }
    }

}
