/*
 * Enum of network connection kinds, each holding an integer code, that can pass through a Parcel.
 * It is written by constant name and rebuilt with valueOf, so the code plays no part in parceling.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class ConnectivityType(val value: Int) : Parcelable {
    WIFI(0),
    MOBILE(1),
    ETHERNET(2),
    UNKNOWN(-1);

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ConnectivityType> {
        /**
         * A null string fails the cast, and an unknown name makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): ConnectivityType = valueOf(parcel.readString() as String)

        override fun newArray(size: Int): Array<ConnectivityType?> = arrayOfNulls(size)
    }
}
