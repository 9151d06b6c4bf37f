/*
 * Three severity levels, each with a fixed integer, that cross a Parcel by constant name rather
 * than by ordinal or value.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class AppState(val value: Int) : Parcelable {

    OK(0),

    TIP(1),

    CRITICAL(2);

    class AppStateCreator : Parcelable.Creator<AppState> {
        /**
         * An unknown name makes valueOf throw, so the writing and reading sides need the same
         * constant names.
         */
        override fun createFromParcel(parcel: Parcel): AppState = valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<AppState>(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppState> = AppStateCreator()
    }
}
