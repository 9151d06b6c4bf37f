package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression

object AltHeatmapIntensityInterpolation {

    fun buildInterpolation(builder: Expression.InterpolatorBuilder) {
        // Zoom 4.5 gives intensity 2; past zoom 9 it stays 3.
        builder.run {
            linear()
            zoom()
            stop {
                literal(0)
                literal(1)
            }
            stop {
                literal(9)
                literal(3)
            }
        }
    }

}
