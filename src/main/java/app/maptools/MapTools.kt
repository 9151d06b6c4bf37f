/*
 * Map helpers: drawable-to-bitmap conversion for markers, style selection and loading, and
 * freezing a map's controls. setupLocation and disableLocationComponent only forward to
 * loadMapStyle, so they differ in name alone. Style loading is asynchronous; the caller's listener
 * runs once the style is ready.
 */
package app.maptools

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import theme.ThemeUtils

/** Map helpers shared by the map screens: marker bitmaps and the style each map loads. */
object MapTools {
    private const val STREETS = "mapbox://styles/mapbox/streets-v12"
    private const val DARK = "mapbox://styles/mapbox/dark-v11"
    private const val SATELLITE = "mapbox://styles/mapbox/satellite-v9"
    private const val HYBRID = "mapbox://styles/mapbox/satellite-streets-v12"

    /** Draws the drawable into a bitmap of its intrinsic size (a marker image); null for none. */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        // A BitmapDrawable that already has a bitmap is returned as is, and nothing is drawn.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1.
        // Each side is therefore raised to at least 1, so a ColorDrawable becomes a 1x1 bitmap.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds must be set before draw(); otherwise the drawable draws with whatever bounds it
        // had, possibly empty ones.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Loads the map's style and calls [listener] once it is ready. An alert map is always dark;
     * other maps follow the night mode, and the events map ([standardOnly] false) also follows the
     * layer the user picked (satellite or hybrid).
     */
    fun loadMapStyle(
        map: MapboxMap,
        alert: Boolean,
        activity: Activity,
        standardOnly: Boolean,
        listener: Style.OnStyleLoaded
    ) {
        // With standardOnly true the saved layer is never read, so only the alert flag and night
        // mode can change the style.
        val layer = if (standardOnly) null else PreferenceStore.getString(PreferenceKey.EVENTS_MAP_LAYER_STYLE)
        // Branches are checked in order, so an alert map is dark even when satellite is saved. A
        // saved satellite or hybrid layer wins over night mode. Otherwise night mode picks dark
        // and daytime picks streets.
        val uri = when {
            alert -> DARK
            layer == PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key -> SATELLITE
            layer == PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID.key -> HYBRID
            ThemeUtils.isNightMode(activity) -> DARK
            else -> STREETS
        }
        map.loadStyleUri(uri, listener)
    }

    /** Loads the style of a map that shows the user's place (drawn by the screen as a marker). */
    fun setupLocation(
        map: MapboxMap,
        alert: Boolean,
        activity: Activity,
        standardOnly: Boolean,
        listener: Style.OnStyleLoaded
    ) = loadMapStyle(map, alert, activity, standardOnly, listener)

    /** Loads the style of a map that doesn't follow the device's location. */
    fun disableLocationComponent(
        map: MapboxMap,
        alert: Boolean,
        activity: Activity,
        standardOnly: Boolean,
        listener: Style.OnStyleLoaded
    ) = loadMapStyle(map, alert, activity, standardOnly, listener)

    /** Makes a map a still picture: no gestures, compass or scale bar. */
    fun disableMapControls(mapView: MapView) {
        // Every gesture that moves, zooms, tilts or rotates the camera is turned off, leaving the
        // view where the caller placed it.
        mapView.gestures.rotateEnabled = false
        mapView.gestures.scrollEnabled = false
        mapView.gestures.pinchToZoomEnabled = false
        mapView.gestures.pitchEnabled = false
        mapView.gestures.doubleTapToZoomInEnabled = false
        mapView.gestures.doubleTouchToZoomOutEnabled = false
        mapView.compass.enabled = false
        mapView.scalebar.enabled = false
    }
}
