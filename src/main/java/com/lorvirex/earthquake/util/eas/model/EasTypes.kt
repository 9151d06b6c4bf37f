/*
 * Alert categories, each pairing a label with an integer code, that cross a Parcel by constant
 * name alone.
 */
package com.lorvirex.earthquake.util.eas.model

import android.os.Parcel
import android.os.Parcelable

enum class EasTypes(val label: String, private val code: Int) : Parcelable {
    DEFAULT("DEFAULT", 1),
    EARTHQUAKE("EQW", 2),
    TSUNAMI("TSW", 3),
    LOW_PRIORITY("LOW_PRIORITY", 4),
    OTHER_DISASTER("OTHER-DISASTER", 5);

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Label and code are not written; the constant that valueOf finds on read brings them
        // back.
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EasTypes> {
            override fun createFromParcel(parcel: Parcel): EasTypes {
                // A name matching no constant makes valueOf throw IllegalArgumentException.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<EasTypes?> {
                return arrayOfNulls(size)
            }
        }
    }
}
