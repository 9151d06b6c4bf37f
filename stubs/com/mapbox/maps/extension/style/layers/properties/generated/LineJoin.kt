// Stand-in for the Mapbox Maps SDK: how a line's corners are drawn.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class LineJoin {
    /**
     * The SDK also has BEVEL and MITER.
     */
    ROUND,
}
