/*
 * Carries a cloud message's expiry settings, read from JSON under the serial names shown and
 * passed between Android components as a Parcelable. Parcel data has no field names, so
 * writeToParcel and ParcelCreator.createFromParcel must write and read the same fields in the same
 * order. CREATOR exposes the creator under the static name that Android's Parcelable lookup
 * requires.
 */
package com.lorvirex.earthquake.provider.cloud_messaging.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CloudMessageTimePolicy(
    @SerialName("never_expires")
    val neverExpires: Boolean,
    @SerialName("origin_date")
    val originDate: String?,
    @SerialName("origin_timestamp_in_mills")
    val originTimestampInMills: Long?,
    @SerialName("time_to_live_in_sec")
    val timeToLiveInSec: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean is stored as an int, and any nonzero value reads back as true.
        dest.writeInt(if (neverExpires) 1 else 0)
        dest.writeString(originDate)
        // The nullable timestamp is written as a 0/1 presence flag followed by the value only when
        // present, so a null timestamp adds no long to the parcel.
        if (originTimestampInMills == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(originTimestampInMills)
        }
        dest.writeLong(timeToLiveInSec)
    }

    class ParcelCreator : Parcelable.Creator<CloudMessageTimePolicy> {
        override fun createFromParcel(parcel: Parcel): CloudMessageTimePolicy {
            // Arguments are evaluated left to right, matching the write order; with a 0 flag no
            // timestamp long is read, so the next long is timeToLiveInSec.
            return CloudMessageTimePolicy(
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<CloudMessageTimePolicy?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloudMessageTimePolicy> = ParcelCreator()
    }
}
