// Stand-in for the Mapbox Maps SDK: the map controller of a MapView. It loads a style (handed over
// from the main looper, as a style arrives after the call), keeps the camera and its bounds, and
// keeps the gesture listeners given to it; nothing is drawn.
package com.mapbox.maps

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener

class MapboxMap internal constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var style: Style? = null
    private var loadingStyle: Style? = null
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom = 0.0
    private var minZoom = 0.0
    private var maxZoom = 22.0
    internal val onMapClickListeners = mutableListOf<OnMapClickListener>()
    internal val onMoveListeners = mutableListOf<OnMoveListener>()

    /** A later load replaces one still pending, whose callback is then not made. */
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded) {
        // The URI is never fetched, so every style loads and none fails as a bad URI would in
        // Mapbox.
        val next = Style(styleUri)
        loadingStyle = next
        handler.post {
            if (loadingStyle === next) {
                loadingStyle = null
                style = next
                onStyleLoaded.onStyleLoaded(next)
            }
        }
    }

    /** Adds the image to the loaded style; before a style has loaded there is none to hold it. */
    fun addImage(imageId: String, bitmap: Bitmap) {
        style?.addImage(imageId, bitmap)
    }

    fun setCamera(cameraOptions: CameraOptions) {
        cameraOptions.center?.let { center = it }
        cameraOptions.zoom?.let { zoom = it.coerceIn(minZoom, maxZoom) }
    }

    fun setBounds(options: CameraBoundsOptions) {
        options.minZoom?.let { minZoom = it }
        options.maxZoom?.let { maxZoom = it }
        zoom = zoom.coerceIn(minZoom, maxZoom)
    }

    fun getCameraState(): CameraState = CameraState(center, zoom)
}
