/*
 * Styles a heatmap layer with the density color ramp HeatmapColorRampB and the zoom curves
 * HeatmapRadiusZoomB and HeatmapIntensityZoomB, giving every point an equal weight of 1.0.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.generated.HeatmapLayerDsl

internal object HeatmapLayerStyleB : (HeatmapLayerDsl) -> Unit {
    override fun invoke(layer: HeatmapLayerDsl) {
        layer.heatmapColor(interpolate(HeatmapColorRampB))
        layer.heatmapRadius(interpolate(HeatmapRadiusZoomB))
        layer.heatmapIntensity(interpolate(HeatmapIntensityZoomB))
        layer.heatmapWeight(1.0)
    }
}
