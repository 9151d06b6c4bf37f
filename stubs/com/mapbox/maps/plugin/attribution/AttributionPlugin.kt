// Stand-in for the Mapbox Maps SDK: the attribution plugin, which keeps its settings.
package com.mapbox.maps.plugin.attribution

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.attribution.generated.AttributionSettings

class AttributionPlugin internal constructor() {
    private var settings = AttributionSettings.Builder().build()

    fun updateSettings(block: AttributionSettings.Builder.() -> Unit) {
        settings = settings.toBuilder().apply(block).build()
    }
}

val MapView.attribution: AttributionPlugin
    get() = getPlugin<AttributionPlugin>(Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID)!!
