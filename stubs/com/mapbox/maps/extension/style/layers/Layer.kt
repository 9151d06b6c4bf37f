// Stand-in for the Mapbox Maps SDK: a style layer; it keeps its id, its source and the properties
// set on it, by their style names.
package com.mapbox.maps.extension.style.layers

abstract class Layer internal constructor(internal val layerId: String, internal val sourceId: String) {
    internal val properties = LinkedHashMap<String, Any>()
}
