// Stand-in for the Mapbox Maps SDK: a camera change; fields left unset keep the current value.
package com.mapbox.maps

import com.mapbox.geojson.Point

/**
 * Center and zoom are internal here; Mapbox exposes them publicly.
 */
class CameraOptions private constructor(internal val center: Point?, internal val zoom: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null

        fun center(center: Point?): Builder = apply { this.center = center }

        fun zoom(zoom: Double?): Builder = apply { this.zoom = zoom }

        fun build(): CameraOptions = CameraOptions(center, zoom)
    }
}
