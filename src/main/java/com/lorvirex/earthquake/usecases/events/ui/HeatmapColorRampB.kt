/*
 * Builds a linear color ramp over heatmap density: transparent at 0, then from 0.1 to 1 it blends
 * HeatmapColorStopLow into HeatmapColorStopHigh, so density 0.55 gives red 240.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object HeatmapColorRampB : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.heatmapDensity()
        interpolator.stop(HeatmapColorStopTransparent)
        interpolator.stop(HeatmapColorStopLow)
        interpolator.stop(HeatmapColorStopHigh)
    }
}
