// Stand-in for the Mapbox Maps SDK: where a view annotation is placed on the map.
package com.mapbox.maps

import com.mapbox.geojson.Geometry

class ViewAnnotationOptions internal constructor(internal val geometry: Geometry?) {
    class Builder internal constructor() {
        internal var geometry: Geometry? = null

        internal fun build(): ViewAnnotationOptions = ViewAnnotationOptions(geometry)
    }
}
