/*
 * A version name and a numeric code, defaulting to an empty string and zero, that round-trip
 * through a Parcel.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AppVersion(
    val name: String = "",
    val code: Long = 0
) : Parcelable {
    class AppVersionCreator : Parcelable.Creator<AppVersion> {

        override fun newArray(size: Int): Array<AppVersion?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): AppVersion = with(parcel) {
            // Reads in the order writeToParcel wrote them, the name string first and then the long
            // code; a null name throws.
            AppVersion(readString()!!, readLong())
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(code)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppVersion> = AppVersionCreator()
    }
}
