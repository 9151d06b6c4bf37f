/*
 * Maps heatmap density to a colour ramp, from transparent through yellow to orange. The same ramp
 * can be applied through buildInterpolation or by invoking the object as an InterpolatorBuilder
 * function.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

object DensityColorInterpolation : (InterpolatorBuilder) -> Unit {

    /**
     * Zero density is fully transparent so that empty areas reveal the map. Density 0.05 blends
     * halfway toward the yellow stop, giving rgba(127.5, 127.5, 32, 0.4). From 0.1 upward the
     * colour shifts toward orange at a constant 0.8 alpha.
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

    /**
     * The input must be heatmapDensity rather than zoom, because heatmap colour is evaluated per
     * pixel of density.
     */
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.heatmapDensity()
        interpolator.stop(HeatmapColorStopTransparent)
        interpolator.stop(HeatmapColorStopLow)
        interpolator.stop(HeatmapColorStopHigh)
    }
}
