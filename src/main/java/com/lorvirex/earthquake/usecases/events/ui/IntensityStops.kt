/*
 * Builds a linear, zoom-driven interpolation with two stops for heatmap intensity.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val IntensityStops = { b: Expression.InterpolatorBuilder ->
	b.linear()
	b.zoom()
	b.stop(HeatmapIntensityStopZoom0B)
	b.stop(HeatmapIntensityStopZoom9B)
}
