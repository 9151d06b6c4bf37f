// Stand-in for the Mapbox Maps SDK: the logo plugin, which keeps its settings.
package com.mapbox.maps.plugin.logo

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.logo.generated.LogoSettings

class LogoPlugin internal constructor() {
    private var settings = LogoSettings.Builder().build()

    fun updateSettings(block: LogoSettings.Builder.() -> Unit) {
        settings = settings.toBuilder().apply(block).build()
    }
}

val MapView.logo: LogoPlugin
    get() = getPlugin<LogoPlugin>(Plugin.MAPBOX_LOGO_PLUGIN_ID)!!
