package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression

object DensityColorInterpolation {

    /**
     * Expects a fresh interpolate builder; the stops must stay in ascending density order, as
     * Mapbox requires.
     */
    fun buildInterpolation(builder: Expression.InterpolatorBuilder) {
        builder.run {
            linear()
            heatmapDensity()
            stop {
                literal(0)
                rgba(0.0, 0.0, 0.0, 0.0)
            }
            stop {
                literal(0.1)
                rgba(255.0, 255.0, 64.0, 0.8)
            }
            stop {
                literal(1)
                rgba(254.0, 166.0, 32.0, 0.8)
            }
        }
    }

}
