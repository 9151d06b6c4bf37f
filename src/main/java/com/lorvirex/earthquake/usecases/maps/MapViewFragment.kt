/*
 * Builds its MapView in code instead of inflating a layout, and passes start and stop on to it.
 * The stored listener gets the map in onViewCreated on every new view, and gets it once more at
 * once when it is set after a view exists.
 */
package com.lorvirex.earthquake.usecases.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

/**
 * A fragment that holds one [MapView]. The listener given to [setOnMapReadyListener] gets the map
 * once the view exists, at once when it already does.
 */
class MapViewFragment : Fragment() {
    lateinit var mapView: MapView
        private set
    /**
     * The listener is kept after it is called, so each recreated view hands its new map to the
     * same listener.
     */
    private var onMapReady: ((MapboxMap) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mapView = MapView(inflater.context)
        return mapView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onMapReady?.invoke(mapView.getMapboxMap())
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    fun setOnMapReadyListener(listener: (MapboxMap) -> Unit) {
        onMapReady = listener
        // Before onCreateView the lateinit property is unset and reading it would throw, so the
        // isInitialized check comes first.
        if (::mapView.isInitialized) listener(mapView.getMapboxMap())
    }

    fun setOnMapLoaded(listener: (MapboxMap) -> Unit) = setOnMapReadyListener(listener)
}
