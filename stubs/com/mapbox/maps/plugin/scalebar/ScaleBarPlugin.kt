// Stand-in for the Mapbox Maps SDK: the scale bar plugin's settings, kept as given. The project
// reaches it under both spellings, scalebar and scaleBar.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class ScaleBarPlugin internal constructor() {
    var enabled = true
}

val MapView.scalebar: ScaleBarPlugin
    get() = getPlugin<ScaleBarPlugin>(Plugin.MAPBOX_SCALEBAR_PLUGIN_ID)!!

val MapView.scaleBar: ScaleBarPlugin
    get() = scalebar
