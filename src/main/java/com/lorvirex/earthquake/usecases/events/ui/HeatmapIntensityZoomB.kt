/*
 * Builds a linear curve from zoom to intensity, going from 1 at zoom 0 to 3 at zoom 9, so zoom 4.5
 * yields intensity 2.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object HeatmapIntensityZoomB : (InterpolatorBuilder) -> Unit {
    override fun invoke(interpolator: InterpolatorBuilder) {
        interpolator.linear()
        interpolator.zoom()
        interpolator.stop(HeatmapIntensityStopZoom0)
        interpolator.stop(HeatmapIntensityStopZoom9)
    }
}
