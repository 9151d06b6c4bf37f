/*
 * When invoked, serializes the feature's moderate part with Gson and sets it as the GeoJSON source
 * builder's data, so each call serializes it again.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.google.gson.Gson
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.lorvirex.earthquake.usecases.common.IntensityHeatmapFeature

internal class ModerateSource(
	private val gson: Gson,
	private val feature: IntensityHeatmapFeature,
) : (GeoJsonSource.Builder) -> Unit {
	override fun invoke(geoJsonSource: GeoJsonSource.Builder) {
		geoJsonSource.data(gson.toJson(feature.moderate))
	}
}
