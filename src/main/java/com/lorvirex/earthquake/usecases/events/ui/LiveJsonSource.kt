/*
 * Source builder callback that sets a GeoJSON source's data to the stored JSON string as given.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

internal class LiveJsonSource(private val json: String) : (GeoJsonSource.Builder) -> Unit {
    override fun invoke(geoJsonSource: GeoJsonSource.Builder) {
        geoJsonSource.data(json)
    }
}
