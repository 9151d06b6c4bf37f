package com.lorvirex.earthquake.provider.sap.registration

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * The SAP Push token-provider key to determine which device type/provider token has been
 * registered.
 */
@Serializable
@Parcelize
@Keep
enum class PushTokenProvider(val value: String) : Parcelable {
    /**
     * Each value string equals its constant name; the value is what identifies the registered
     * provider.
     */
    APNS("APNS"),
    FCM("FCM"),
    HCM("HCM")
}
