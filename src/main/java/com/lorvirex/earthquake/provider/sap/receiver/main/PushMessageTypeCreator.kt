/*
 * Restores a PushMessageType from the constant name written by writeToParcel. A null read fails at
 * !!, and a name that matches no constant makes valueOf throw.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable

class PushMessageTypeCreator : Parcelable.Creator<PushMessageType> {
    override fun createFromParcel(parcel: Parcel): PushMessageType {
        return PushMessageType.valueOf(parcel.readString()!!)
    }
    override fun newArray(size: Int): Array<PushMessageType?> {
        return arrayOfNulls(size)
    }
}
