// Stand-in for the Mapbox Maps SDK: a heatmap layer and its builder.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

interface HeatmapLayerDsl {
    fun minZoom(minZoom: Double): HeatmapLayer

    fun maxZoom(maxZoom: Double): HeatmapLayer

    fun heatmapColor(heatmapColor: Expression): HeatmapLayer

    fun heatmapIntensity(heatmapIntensity: Expression): HeatmapLayer

    fun heatmapOpacity(heatmapOpacity: Double): HeatmapLayer

    fun heatmapOpacity(heatmapOpacity: Expression): HeatmapLayer

    fun heatmapRadius(heatmapRadius: Double): HeatmapLayer

    fun heatmapRadius(heatmapRadius: Expression): HeatmapLayer

    fun heatmapWeight(heatmapWeight: Double): HeatmapLayer
}

/**
 * Keeps the value only in the properties map, under its style property name; the real SDK layer
 * also applies it to the map style once the layer has been added to one.
 */
class HeatmapLayer internal constructor(layerId: String, sourceId: String) : Layer(layerId, sourceId), HeatmapLayerDsl {
    private fun set(name: String, value: Any): HeatmapLayer = apply { properties[name] = value }

    override fun minZoom(minZoom: Double): HeatmapLayer = set("minzoom", minZoom)

    override fun maxZoom(maxZoom: Double): HeatmapLayer = set("maxzoom", maxZoom)

    override fun heatmapColor(heatmapColor: Expression): HeatmapLayer = set("heatmap-color", heatmapColor)

    override fun heatmapIntensity(heatmapIntensity: Expression): HeatmapLayer =
        set("heatmap-intensity", heatmapIntensity)

    override fun heatmapOpacity(heatmapOpacity: Double): HeatmapLayer = set("heatmap-opacity", heatmapOpacity)

    override fun heatmapOpacity(heatmapOpacity: Expression): HeatmapLayer = set("heatmap-opacity", heatmapOpacity)

    override fun heatmapRadius(heatmapRadius: Double): HeatmapLayer = set("heatmap-radius", heatmapRadius)

    override fun heatmapRadius(heatmapRadius: Expression): HeatmapLayer = set("heatmap-radius", heatmapRadius)

    override fun heatmapWeight(heatmapWeight: Double): HeatmapLayer = set("heatmap-weight", heatmapWeight)
}

fun heatmapLayer(layerId: String, sourceId: String, block: HeatmapLayerDsl.() -> Unit): HeatmapLayer =
    HeatmapLayer(layerId, sourceId).apply(block)
