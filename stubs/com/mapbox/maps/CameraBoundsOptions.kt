// Stand-in for the Mapbox Maps SDK: limits for the camera's zoom.
package com.mapbox.maps

/**
 * The limits are internal here; Mapbox exposes them publicly.
 */
class CameraBoundsOptions private constructor(internal val minZoom: Double?, internal val maxZoom: Double?) {
    class Builder {
        private var minZoom: Double? = null
        private var maxZoom: Double? = null

        fun minZoom(minZoom: Double?): Builder = apply { this.minZoom = minZoom }

        fun maxZoom(maxZoom: Double?): Builder = apply { this.maxZoom = maxZoom }

        fun build(): CameraBoundsOptions = CameraBoundsOptions(minZoom, maxZoom)
    }
}
