package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

/**
 * Intensity by zoom: 1 at zoom 0 rising to 3 at zoom 9, held beyond.
 */
internal object AltHeatmapIntensityInterpolation : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.zoom()
        // Linear between stops, so zoom 4.5 gives intensity 2.
        interpolator.stop(HeatmapIntensityStopZoom0)
        interpolator.stop(HeatmapIntensityStopZoom9)
    }
}
