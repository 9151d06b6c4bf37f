/*
 * Builds a linear density color ramp: transparent at 0, magenta at 0.1 and dark red at 1, with
 * stops added in ascending density order as interpolation requires.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object HeatmapColorRampC : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.heatmapDensity()
        interpolator.stop(HeatmapColorStopTransparentAlt)
        interpolator.stop(HeatmapColorStopMagenta)
        interpolator.stop(HeatmapColorStopDarkRed)
    }
}
