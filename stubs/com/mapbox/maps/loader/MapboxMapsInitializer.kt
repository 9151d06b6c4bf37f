// Stand-in for the Mapbox Maps SDK: the androidx.startup initializer that readies the map library.
// The stand-in has no native library to load, so it only has to exist and be created.
package com.mapbox.maps.loader

import android.content.Context
import androidx.startup.Initializer

class MapboxMapsInitializer : Initializer<MapboxMapsInitializer> {
    override fun create(context: Context): MapboxMapsInitializer = this

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
