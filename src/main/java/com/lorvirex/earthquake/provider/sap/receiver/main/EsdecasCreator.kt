/*
 * Rebuilds an Esdecas constant from a Parcel by reading the name written by writeToParcel and
 * passing it to valueOf. A null read fails at !!, and an unknown name makes valueOf throw.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable

class EsdecasCreator : Parcelable.Creator<Esdecas> {
    override fun createFromParcel(parcel: Parcel): Esdecas {
        return Esdecas.valueOf(parcel.readString()!!)
    }
    override fun newArray(size: Int): Array<Esdecas?> {
        return arrayOfNulls(size)
    }
}
