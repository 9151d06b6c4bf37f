// Stand-in for the Mapbox Maps SDK: a line layer and its builder.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin

interface LineLayerDsl {
    fun lineColor(lineColor: Int): LineLayer

    fun lineColor(lineColor: String): LineLayer

    fun lineWidth(lineWidth: Double): LineLayer

    fun lineOpacity(lineOpacity: Double): LineLayer

    fun lineCap(lineCap: LineCap): LineLayer

    fun lineJoin(lineJoin: LineJoin): LineLayer

    fun lineDasharray(lineDasharray: List<Double>): LineLayer
}

class LineLayer internal constructor(layerId: String, sourceId: String) : Layer(layerId, sourceId), LineLayerDsl {
    private fun set(name: String, value: Any): LineLayer = apply { properties[name] = value }

    /**
     * Stores the packed colour Int as given, whereas the real SDK turns it into an rgba colour
     * expression before setting line-color.
     */
    override fun lineColor(lineColor: Int): LineLayer = set("line-color", lineColor)

    override fun lineColor(lineColor: String): LineLayer = set("line-color", lineColor)

    override fun lineWidth(lineWidth: Double): LineLayer = set("line-width", lineWidth)

    override fun lineOpacity(lineOpacity: Double): LineLayer = set("line-opacity", lineOpacity)

    override fun lineCap(lineCap: LineCap): LineLayer = set("line-cap", lineCap)

    override fun lineJoin(lineJoin: LineJoin): LineLayer = set("line-join", lineJoin)

    override fun lineDasharray(lineDasharray: List<Double>): LineLayer = set("line-dasharray", lineDasharray)
}

fun lineLayer(layerId: String, sourceId: String, block: LineLayerDsl.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)
