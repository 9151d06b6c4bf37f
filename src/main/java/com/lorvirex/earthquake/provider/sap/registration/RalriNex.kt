package com.lorvirex.earthquake.provider.sap.registration

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.firebase.firestore.PropertyName
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stores the device registration information for SAP push messages.
 */
@Serializable
@Parcelize
@Keep
data class RalriNex(
    /**
     * The SAP Push Device token.
     */
    @SerialName("token")
    @get:PropertyName("token")
    @set:PropertyName("token")
    var pushDeviceToken: String,

    /**
     * The SAP Push provider key (APNS/HCM/FCM).
     */
    @SerialName("token_provider")
    @get:PropertyName("token_provider")
    @set:PropertyName("token_provider")
    var pushTokenProvider: PushTokenProvider,

    /**
     * The associated user ID, if any.
     */
    @SerialName("uid")
    @get:PropertyName("uid")
    @set:PropertyName("uid")
    var associatedUid: String?,

    /**
     * This device's registration time, in ms.
     */
    @SerialName("creation_date")
    @get:PropertyName("creation_date")
    @set:PropertyName("creation_date")
    var creationTimeInMills: Long,

    /**
     * The device's coordinate.
     */
    @SerialName("location")
    @get:PropertyName("location")
    @set:PropertyName("location")
    var deviceCoordinate: Coordinate,

    @SerialName("device_manufacturer")
    @get:PropertyName("device_manufacturer")
    @set:PropertyName("device_manufacturer")
    var deviceManufacturer: String,

    @SerialName("device_model")
    @get:PropertyName("device_model")
    @set:PropertyName("device_model")
    var deviceModel: String,

    @SerialName("os")
    @get:PropertyName("os")
    @set:PropertyName("os")
    var androidVersion: Int
) : Parcelable
