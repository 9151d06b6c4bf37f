// Stand-in for the Mapbox Maps SDK: access to the gestures plugin and the map's gesture listeners.
package com.mapbox.maps.plugin.gestures

import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.Plugin

val MapView.gestures: GesturesPlugin
    get() = getPlugin<GesturesPlugin>(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!

fun MapboxMap.addOnMapClickListener(onMapClickListener: OnMapClickListener) {
    onMapClickListeners.add(onMapClickListener)
}

fun MapboxMap.addOnMoveListener(onMoveListener: OnMoveListener) {
    onMoveListeners.add(onMoveListener)
}

fun MapboxMap.removeOnMapClickListener(onMapClickListener: OnMapClickListener) {
    onMapClickListeners.remove(onMapClickListener)
}
