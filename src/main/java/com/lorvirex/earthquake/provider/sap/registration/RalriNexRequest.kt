/*
 * Serializable, parcelable request body that pairs an optional authorization value and a push
 * device token with the RalriNex registration data.
 */
package com.lorvirex.earthquake.provider.sap.registration

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
@Keep
data class RalriNexRequest(
    var authorization: String?,
    @SerialName("token") var pushDeviceToken: String,
    @SerialName("data") var registration: RalriNex
): Parcelable
