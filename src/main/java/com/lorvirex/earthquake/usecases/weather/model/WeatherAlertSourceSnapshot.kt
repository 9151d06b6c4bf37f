/*
 * Names the source a weather alert snapshot came from; in JSON each constant is written and read
 * as the lowercase string set by SerialName, not as its constant name.
 */
package com.lorvirex.earthquake.usecases.weather.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Keep
@Serializable
enum class WeatherAlertSourceSnapshot : Parcelable {
    @SerialName("sgirpc")
    SGIRPC,

    @SerialName("siatct")
    SIATCT,

    @SerialName("generic")
    GENERIC,
}
