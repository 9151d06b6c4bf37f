package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

/**
 * Radius in pixels by zoom: 2 up to zoom 4, then growing to 16 at zoom 10.
 */
internal object AltHeatmapRadiusInterpolation : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.zoom()
        interpolator.stop(HeatmapRadiusStopZoom0)
        // Two stops with the same output hold the radius flat between zoom 0 and 4.
        interpolator.stop(HeatmapRadiusStopZoom4)
        interpolator.stop(HeatmapRadiusStopZoom10)
    }
}
