/*
 * Styles a heatmap layer with color, radius and intensity taken from interpolate expressions built
 * by DensityColorInterpolation, AltHeatmapRadiusInterpolation and
 * AltHeatmapIntensityInterpolation, and weights each point by a constant 1.0.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.generated.HeatmapLayerDsl

internal object HeatmapLayerStyleA : (HeatmapLayerDsl) -> Unit {
    override fun invoke(layer: HeatmapLayerDsl) {
        layer.heatmapColor(interpolate(DensityColorInterpolation))
        layer.heatmapRadius(interpolate(AltHeatmapRadiusInterpolation))
        layer.heatmapIntensity(interpolate(AltHeatmapIntensityInterpolation))
        layer.heatmapWeight(1.0)
    }
}
