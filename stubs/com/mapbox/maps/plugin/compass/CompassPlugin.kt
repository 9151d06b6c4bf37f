// Stand-in for the Mapbox Maps SDK: the compass plugin's settings, kept as given.
package com.mapbox.maps.plugin.compass

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class CompassPlugin internal constructor() {
    var enabled = true
    var marginLeft = 0f
    var marginTop = 0f
    var marginRight = 0f
    var marginBottom = 0f
}

val MapView.compass: CompassPlugin
    get() = getPlugin<CompassPlugin>(Plugin.MAPBOX_COMPASS_PLUGIN_ID)!!
