/*
 * Sets a GeoJSON source builder's data to the stored JSON string, the same behavior as
 * LiveJsonSource.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

internal class LiveJsonSourceUpdate(private val json: String) : (GeoJsonSource.Builder) -> Unit {
    override fun invoke(geoJsonSource: GeoJsonSource.Builder) {
        geoJsonSource.data(json)
    }
}
