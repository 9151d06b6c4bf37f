// Stand-in for the Mapbox Maps SDK: keeps the views pinned to map positions. Each view is inflated
// into the map view and kept with its options.
package com.mapbox.maps.viewannotation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.mapbox.maps.ViewAnnotationOptions

class ViewAnnotationManager internal constructor(private val mapView: ViewGroup) {
    private val annotations = LinkedHashMap<View, ViewAnnotationOptions>()

    fun addViewAnnotation(@LayoutRes resId: Int, options: ViewAnnotationOptions): View {
        // There is no geometry check here; the SDK throws when the options have no geometry.
        val view = LayoutInflater.from(mapView.context).inflate(resId, mapView, false)
        mapView.addView(view)
        annotations[view] = options
        return view
    }

    /** False for a view that was never added here. */
    fun updateViewAnnotation(view: View, options: ViewAnnotationOptions): Boolean {
        if (!annotations.containsKey(view)) return false
        annotations[view] = options
        return true
    }
}
