// Stand-in for the Mapbox Maps SDK: makes and keeps point markers, and keeps the click listeners
// and icon placement settings given to it.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationManagerImpl
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PointAnnotationManager internal constructor(annotationConfig: AnnotationConfig?) :
    AnnotationManagerImpl<PointAnnotation, PointAnnotationOptions>(annotationConfig) {
    private val clickListeners = mutableListOf<OnPointAnnotationClickListener>()
    var iconAllowOverlap: Boolean? = null
    var iconIgnorePlacement: Boolean? = null

    override fun build(option: PointAnnotationOptions): PointAnnotation = option.build()

    /**
     * Listeners are only kept here and never called; the SDK calls them when a marker is tapped.
     */
    fun addClickListener(listener: OnPointAnnotationClickListener): Boolean = clickListeners.add(listener)
}

fun interface OnPointAnnotationClickListener {
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

fun AnnotationPlugin.createPointAnnotationManager(annotationConfig: AnnotationConfig? = null): PointAnnotationManager =
    PointAnnotationManager(annotationConfig).also { managers.add(it) }
