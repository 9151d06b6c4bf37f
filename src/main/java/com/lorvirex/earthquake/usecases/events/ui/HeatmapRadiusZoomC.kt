/*
 * Builds the same radius curve as HeatmapRadiusZoomB from the B stops: flat at 2 up to zoom 4,
 * then linear to 16 at zoom 10.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object HeatmapRadiusZoomC : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.zoom()
        interpolator.stop(HeatmapRadiusStopZoom0B)
        interpolator.stop(HeatmapRadiusStopZoom4B)
        interpolator.stop(HeatmapRadiusStopZoom10B)
    }
}
