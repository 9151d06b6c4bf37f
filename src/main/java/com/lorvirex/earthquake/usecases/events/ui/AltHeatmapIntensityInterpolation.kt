/*
 * Builds a linear heatmap-intensity interpolation driven by map zoom. The object can serve as a
 * builder step through buildInterpolation, or be passed directly as a function wherever an
 * InterpolatorBuilder lambda is expected.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

object AltHeatmapIntensityInterpolation : (InterpolatorBuilder) -> Unit {

    /**
     * Intensity goes from 1 at zoom 0 to 3 at zoom 9, so zoom 4.5 gives 2, and zooms past 9 stay
     * at 3.
     */
    fun buildInterpolation(builder: Expression.InterpolatorBuilder) {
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

    /**
     * Sets the interpolation type, then the input, then the stops in ascending zoom order, as
     * Mapbox interpolate expressions require.
     */
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.zoom()
        interpolator.stop(HeatmapIntensityStopZoom0)
        interpolator.stop(HeatmapIntensityStopZoom9)
    }
}
