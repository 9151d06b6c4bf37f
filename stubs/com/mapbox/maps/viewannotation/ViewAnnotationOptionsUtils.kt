// Stand-in for the Mapbox Maps SDK: the builder functions for view annotation options.
package com.mapbox.maps.viewannotation

import com.mapbox.geojson.Geometry
import com.mapbox.maps.ViewAnnotationOptions

/**
 * Applies the block to a fresh Builder, then builds.
 */
fun viewAnnotationOptions(block: ViewAnnotationOptions.Builder.() -> Unit): ViewAnnotationOptions =
    ViewAnnotationOptions.Builder().apply(block).build()

fun ViewAnnotationOptions.Builder.geometry(geometry: Geometry): ViewAnnotationOptions.Builder =
    apply { this.geometry = geometry }
