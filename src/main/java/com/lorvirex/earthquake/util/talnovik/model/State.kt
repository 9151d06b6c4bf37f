/*
 * Lists the states as constants and parcels each one as its name string, read back with valueOf.
 */
package com.lorvirex.earthquake.util.talnovik.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** The Mexican state a station or sensor stands in; parcelled by its name, like [Region]. */
@Keep
@Serializable
enum class State : Parcelable {
    CDMX, COLIMA, EDOMEX, GUERRERO, JALISCO, MICHOACAN, MORELOS, OAXACA, PUEBLA;

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<State> {
        /**
         * A missing string throws at !!, and an unknown name throws in valueOf, so writer and
         * reader must share the same constant names.
         */
        override fun createFromParcel(parcel: Parcel): State = valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
    }
}
