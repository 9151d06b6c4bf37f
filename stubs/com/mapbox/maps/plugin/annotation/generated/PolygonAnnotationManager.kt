// Stand-in for the Mapbox Maps SDK: makes and keeps filled polygons.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationManagerImpl
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolygonAnnotationManager internal constructor(annotationConfig: AnnotationConfig?) :
    AnnotationManagerImpl<PolygonAnnotation, PolygonAnnotationOptions>(annotationConfig) {
    override fun build(option: PolygonAnnotationOptions): PolygonAnnotation = option.build()
}

fun AnnotationPlugin.createPolygonAnnotationManager(annotationConfig: AnnotationConfig? = null): PolygonAnnotationManager =
    PolygonAnnotationManager(annotationConfig).also { managers.add(it) }
