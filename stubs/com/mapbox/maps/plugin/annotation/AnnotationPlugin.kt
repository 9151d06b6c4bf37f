// Stand-in for the Mapbox Maps SDK: the annotations plugin of a MapView, which keeps the annotation
// managers made on it.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class AnnotationPlugin internal constructor() {
    internal val managers = mutableListOf<AnnotationManagerImpl<*, *>>()
}

val MapView.annotations: AnnotationPlugin
    get() = getPlugin<AnnotationPlugin>(Plugin.MAPBOX_ANNOTATION_PLUGIN_ID)!!
