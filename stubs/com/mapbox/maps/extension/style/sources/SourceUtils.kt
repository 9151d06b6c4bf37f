// Stand-in for the Mapbox Maps SDK: adding and finding sources in a style. A source added under an
// id already there replaces it.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

fun Style.addSource(source: Source) {
    // The SDK throws on a duplicate source id.
    sources[source.sourceId] = source
}

fun Style.getSource(sourceId: String): Source? = sources[sourceId]
