/*
 * Lists the region codes that Gson maps by their exact JSON strings and that travel through
 * parcels by name, with @Keep stopping shrinking from removing or renaming them.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class Easas:Parcelable {
    @SerializedName("MEX") MEX,
    @SerializedName("TOL") TOL,
    @SerializedName("PUE") PUE,
    @SerializedName("OAX") OAX,
    @SerializedName("ACA") ACA,
    @SerializedName("CHI") CHI,
    @SerializedName("MOR") MOR,
    @SerializedName("CVA") CVA,
    @SerializedName("COL") COL;

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(name)

    companion object CREATOR : Parcelable.Creator<Easas> {
        // valueOf throws for a name not in the list, and !! throws on a null string.
        override fun createFromParcel(parcel: Parcel): Easas = Easas.valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<Easas?> = arrayOfNulls(size)
    }
}
