/*
 * Configures a Mapbox heatmap layer: color and radius interpolate via HeatmapColorRampC and
 * HeatmapRadiusZoomC, intensity via IntensityStops, and every point weighs 1.0.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.generated.HeatmapLayerDsl

internal val HeatmapLayerConfig =
	{ heatmapLayer: HeatmapLayerDsl ->
		heatmapLayer.heatmapColor(interpolate(HeatmapColorRampC))
		heatmapLayer.heatmapRadius(interpolate(HeatmapRadiusZoomC))
		heatmapLayer.heatmapIntensity(interpolate(IntensityStops))
		heatmapLayer.heatmapWeight(1.0)
	}
