// Stand-in for the Mapbox Maps SDK: the style layer id that an annotation manager draws into.
package com.mapbox.maps.plugin.annotation

class AnnotationConfig(internal val layerId: String? = null)
