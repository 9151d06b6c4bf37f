/*
 * The network a push came through, parcelled by constant name. writeToParcel stores the name and
 * CREATOR reads it back with valueOf. Renaming a constant therefore breaks parcels already
 * written, and an unknown or null name throws.
 */
package com.lorvirex.earthquake.provider.cloud_messaging.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/** The network a push arrived through. */
@Serializable
enum class CloudMessageSource : Parcelable {
    INET,
    WAN,
    UNKNOWN;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloudMessageSource> = object : Parcelable.Creator<CloudMessageSource> {
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<CloudMessageSource>(size)
        }
    }
}
