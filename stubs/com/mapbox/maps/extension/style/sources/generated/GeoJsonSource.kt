// Stand-in for the Mapbox Maps SDK: a GeoJSON source, which keeps its data as GeoJSON text.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource internal constructor(builder: Builder) : Source(builder.sourceId) {
    internal var data: String? = builder.data

    fun feature(value: Feature) {
        data = value.toJson()
    }

    class Builder internal constructor(internal val sourceId: String) {
        internal var data: String? = null

        fun data(value: String): Builder = apply { data = value }

        fun feature(value: Feature): Builder = apply { data = value.toJson() }

        fun featureCollection(value: FeatureCollection): Builder = apply { data = value.toJson() }

        internal fun build(): GeoJsonSource = GeoJsonSource(this)
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()
