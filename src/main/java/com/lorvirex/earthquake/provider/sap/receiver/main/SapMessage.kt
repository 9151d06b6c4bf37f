/*
 * A push-notification payload that Gson fills from hyphenated or upper-case JSON keys through
 * @SerializedName, and that Android components can pass to each other through a hand-written
 * Parcelable implementation. writeToParcel and CREATOR.createFromParcel must walk the fields in
 * the same order. Strings are written directly, messageType is written without a flag, and each
 * nullable nested parcelable is preceded by an int presence flag. Adding, removing or reordering a
 * field in only one of the two methods shifts every later read onto the wrong value.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lorvirex.earthquake.usecases.common.Intensity
import kotlinx.serialization.Serializable

/**
 * Every property except messageType has a null default, so a constructor call only needs the
 * notification type.
 */
@Serializable
@Keep
data class SapMessage(
    var title: String? = null,
    var message: String? = null,
    var thumbnail: String? = null,
    @SerializedName("sassla-notification-type")
    var messageType: PushMessageType,
    @SerializedName("esdeca")
    var fromEsdeca: Esdecas? = null,
    @SerializedName("radius")
    var radiusInKmFromEsdeca: String? = null,
    var epicenter: String? = null,
    @SerializedName("epicenter-intensity")
    var epicenterIntensity: Intensity? = null,
    @SerializedName("estimated-intensity")
    var estimatedIntensity: Intensity? = null,
    @SerializedName("eqw_drill-event")
    var isDrill: String? = null,
    var date: String? = null,
    @SerializedName("EASAS")
    var easas: Easas? = null,
    @SerializedName("EASAS-list")
    var easasList: String? = null,
    var type: String? = null,
    var eta: String? = null,
    var timestamp: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var magnitude: String? = null,
    @SerializedName("EAS")
    var eas: Easas? = null,
    var ttl: String? = null,
    @SerializedName("sassla-event-id")
    var eventId: String? = null,
    var id: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(thumbnail)
        // messageType is non-null, so no presence flag precedes it, and the reader calls
        // PushMessageType.CREATOR unconditionally at the same position.
        messageType.writeToParcel(parcel, flags)
        // A present value writes 1 and then its body; a null value writes only 0. With a null
        // fromEsdeca, the reader reads 0, takes null, and moves straight on to the radius string.
        fromEsdeca?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(radiusInKmFromEsdeca)
        parcel.writeString(epicenter)
        // Both Intensity fields are written as epicenter first and estimated second. The reader
        // uses Intensity.CREATOR for both, so swapping them here would silently swap the values
        // instead of failing.
        epicenterIntensity?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        estimatedIntensity?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(isDrill)
        parcel.writeString(date)
        easas?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(easasList)
        parcel.writeString(type)
        parcel.writeString(eta)
        parcel.writeString(timestamp)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(magnitude)
        // eas has the same Easas type as easas and uses the same flag-and-body layout at its own
        // later position.
        eas?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(ttl)
        parcel.writeString(eventId)
        parcel.writeString(id)
    }

    /**
     * Returning 0 declares that the parcel contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SapMessage> {
            override fun createFromParcel(parcel: Parcel): SapMessage {
                // Nullable parcelable fields are preceded by a 0/1 presence flag
                return SapMessage(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    PushMessageType.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // Arguments are positional and follow constructor order, so this value
                        // lands in fromEsdeca only because it is the fifth argument.
                        Esdecas.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // This read fills epicenterIntensity and the next one fills
                        // estimatedIntensity, matching the write order.
                        Intensity.CREATOR.createFromParcel(parcel)
                    },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        Intensity.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        Easas.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        Easas.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                )
            }

            // Only allocates null slots; the framework fills the array afterwards.
            override fun newArray(size: Int): Array<SapMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
