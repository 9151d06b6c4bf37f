/*
 * Holds one device's registration record and moves it between three forms: Firestore documents and
 * kotlinx serialization both use the snake_case keys on each property, and Android parcels use the
 * hand-written writeToParcel and CREATOR pair. The parcel path writes the ten properties in a
 * fixed order, and createFromParcel reads them back in that same order, so the two must change
 * together.
 */
package com.lorvirex.earthquake.provider.sap.registration.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.firebase.firestore.PropertyName
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.provider.sap.registration.PushTokenProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object that hold information for user SAP registration.
 */
@Keep
@Serializable
internal data class RalriNex(
    @get:PropertyName("tv_device")
    @set:PropertyName("tv_device")
    @SerialName("tv_device")
    var tvDevice: Boolean,

    @get:PropertyName("aem_supported")
    @set:PropertyName("aem_supported")
    @SerialName("aem_supported")
    var aemSupported: Boolean,

    @get:PropertyName("token")
    @set:PropertyName("token")
    @SerialName("token")
    var pushDeviceToken: String,

    @get:PropertyName("token_provider")
    @set:PropertyName("token_provider")
    @SerialName("token_provider")
    var pushTokenProvider: PushTokenProvider,

    @get:PropertyName("uid")
    @set:PropertyName("uid")
    @SerialName("uid")
    var associatedUid: String?,

    @get:PropertyName("creation_date")
    @set:PropertyName("creation_date")
    @SerialName("creation_date")
    var creationTimeInMills: Long,

    @get:PropertyName("location")
    @set:PropertyName("location")
    @SerialName("location")
    var deviceCoordinate: Coordinate,

    @get:PropertyName("device_manufacturer")
    @set:PropertyName("device_manufacturer")
    @SerialName("device_manufacturer")
    var deviceManufacturer: String,

    @get:PropertyName("device_model")
    @set:PropertyName("device_model")
    @SerialName("device_model")
    var deviceModel: String,

    @get:PropertyName("os")
    @set:PropertyName("os")
    @SerialName("os")
    var androidVersion: Int
) : Parcelable {
    /**
     * Zero means the parcel carries no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans travel as ints: true is written as 1 and false as 0, and the reader treats any
        // nonzero value as true.
        dest.writeInt(if (tvDevice) 1 else 0)
        dest.writeInt(if (aemSupported) 1 else 0)
        dest.writeString(pushDeviceToken)
        // The reader rebuilds this value with PushTokenProvider.valueOf on a single string, so
        // this call must write the enum's name as exactly one string.
        pushTokenProvider.writeToParcel(dest, flags)
        // Only this string may be null; the other strings are read back with !! and throw if null.
        dest.writeString(associatedUid)
        dest.writeLong(creationTimeInMills)
        deviceCoordinate.writeToParcel(dest, flags)
        dest.writeString(deviceManufacturer)
        dest.writeString(deviceModel)
        dest.writeInt(androidVersion)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RalriNex> = object : Parcelable.Creator<RalriNex> {
            override fun createFromParcel(parcel: Parcel): RalriNex {
                return RalriNex(
                    tvDevice = parcel.readInt() != 0,
                    aemSupported = parcel.readInt() != 0,
                    pushDeviceToken = parcel.readString()!!,
                    pushTokenProvider = PushTokenProvider.valueOf(parcel.readString()!!),
                    associatedUid = parcel.readString(),
                    creationTimeInMills = parcel.readLong(),
                    deviceCoordinate = Coordinate.CREATOR.createFromParcel(parcel),
                    deviceManufacturer = parcel.readString()!!,
                    deviceModel = parcel.readString()!!,
                    androidVersion = parcel.readInt()
                )
            }

            // Supports parcelling arrays; every slot starts as null.
            override fun newArray(size: Int): Array<RalriNex?> {
                return arrayOfNulls(size)
            }
        }
    }
}
