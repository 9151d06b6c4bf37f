// Stand-in for the Mapbox Maps SDK: the current camera of a map.
package com.mapbox.maps

import com.mapbox.geojson.Point

/**
 * zoom is internal here, while Mapbox's CameraState exposes it publicly.
 */
class CameraState internal constructor(val center: Point, internal val zoom: Double)
