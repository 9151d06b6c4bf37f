/*
 * Builds a linear curve from zoom to radius that stays at 2 from zoom 0 to 4, then rises to 16 at
 * zoom 10, so zoom 7 gives 2 + 14 × 3/6 = 9.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object HeatmapRadiusZoomB : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.zoom()
        interpolator.stop(HeatmapRadiusStopZoom0)
        interpolator.stop(HeatmapRadiusStopZoom4)
        interpolator.stop(HeatmapRadiusStopZoom10)
    }
}
