/*
 * Holds an authorization value, a push device token and a RalriNex value. Kotlinx serialization
 * writes the last two as "token" and "data", and Parcelize makes the object Parcelable.
 */
package com.lorvirex.earthquake.provider.sap.registration.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
@Parcelize
internal data class RalriNexRequest(
        var authorization: String?,
        @SerialName("token")
        var pushDeviceToken: String,
        @SerialName("data")
        var registration: RalriNex) : Parcelable
