/*
 * Builds a linear heatmap-radius interpolation over map zoom with three stops. It is usable either
 * through buildInterpolation or as the function object itself.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

object AltHeatmapRadiusInterpolation : (InterpolatorBuilder) -> Unit {

    /**
     * The radius rises from 2 at zoom 0 to 6 at zoom 4 and 16 at zoom 10. Zoom 2 yields 4, zoom 7
     * yields 6 + 10 × 3/6 = 11, and zooms beyond 10 stay at 16.
     */
    fun buildInterpolation(builder: Expression.InterpolatorBuilder) {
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

    /**
     * Stops must stay in ascending zoom order, or the resulting expression is invalid.
     */
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.zoom()
        interpolator.stop(HeatmapRadiusStopZoom0)
        interpolator.stop(HeatmapRadiusStopZoom4)
        interpolator.stop(HeatmapRadiusStopZoom10)
    }
}
