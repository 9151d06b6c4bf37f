// Stand-in for the Mapbox Maps SDK: adding and finding layers in a style. A layer added under an id
// already there replaces it; one added below an id the style lacks goes on top.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

fun Style.addLayer(layer: Layer) {
    addLayerBelow(layer, null)
}

fun Style.addLayerBelow(layer: Layer, below: String?) {
    // The SDK throws when a layer with this id already exists.
    layers.removeAll { it.layerId == layer.layerId }
    val index = layers.indexOfFirst { it.layerId == below }
    if (index < 0) layers.add(layer) else layers.add(index, layer)
}

fun Style.getLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }
