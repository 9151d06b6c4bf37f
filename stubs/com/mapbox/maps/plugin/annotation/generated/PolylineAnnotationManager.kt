// Stand-in for the Mapbox Maps SDK: makes and keeps lines.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationManagerImpl
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolylineAnnotationManager internal constructor(annotationConfig: AnnotationConfig?) :
    AnnotationManagerImpl<PolylineAnnotation, PolylineAnnotationOptions>(annotationConfig) {
    override fun build(option: PolylineAnnotationOptions): PolylineAnnotation = option.build()
}

fun AnnotationPlugin.createPolylineAnnotationManager(annotationConfig: AnnotationConfig? = null): PolylineAnnotationManager =
    PolylineAnnotationManager(annotationConfig).also { managers.add(it) }
