/*
 * Carries one weather alert as an immutable value that travels both as JSON through
 * kotlinx.serialization and between Android components as a Parcelable, so every property type
 * must support both.
 */
package com.lorvirex.earthquake.usecases.weather.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
@Parcelize
data class WeatherAlertSnapshot(
    val area: List<Coordinate>,
    val title: String,
    val summary: String,
    val level: WeatherAlertLevel,
    @SerialName("source_display_name") val sourceDisplayName: String,
    @SerialName("time_policy") val timePolicy: CloudMessageTimePolicy,
    @SerialName("map_zoom_level") val mapZoomLevel: Double,
    val source: WeatherAlertSourceSnapshot,
    @SerialName("sgirpc_type") val sgirpcType: SgirpcAlertType? = null,
    @SerialName("siatct_type") val siatctType: SiatctAlertType? = null,
) : Parcelable
