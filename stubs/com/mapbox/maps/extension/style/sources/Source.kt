// Stand-in for the Mapbox Maps SDK: a style source, kept under its id.
package com.mapbox.maps.extension.style.sources

abstract class Source internal constructor(internal val sourceId: String)
