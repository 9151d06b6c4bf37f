package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

/**
 * Colour ramp over heatmap density from 0 to 1, with stops in rising input order.
 */
internal object DensityColorInterpolation : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.heatmapDensity()
        // Input values of stops must rise strictly, so transparent, low, high order matters.
        interpolator.stop(HeatmapColorStopTransparent)
        interpolator.stop(HeatmapColorStopLow)
        interpolator.stop(HeatmapColorStopHigh)
    }
}
