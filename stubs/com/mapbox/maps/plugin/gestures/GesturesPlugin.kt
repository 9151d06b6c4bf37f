// Stand-in for the Mapbox Maps SDK: the gestures plugin's settings and listener types. The map view
// draws nothing and moves by camera calls only; the settings are kept as given.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point

class GesturesPlugin internal constructor() {
    var rotateEnabled = true
    var pinchToZoomEnabled = true
    var scrollEnabled = true
    var pitchEnabled = true
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
    var pinchScrollEnabled = true
}

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)

    fun onMove(detector: MoveGestureDetector): Boolean

    fun onMoveEnd(detector: MoveGestureDetector)
}
