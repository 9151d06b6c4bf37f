/*
 * Pairs an id with an Android Address and a Coordinate and flattens them into a Parcel.
 * writeToParcel and the nested creator must keep one field order: the id, then the address with
 * its class name, then the coordinate's fields inline.
 */
package com.lorvirex.earthquake.usecases.common

import android.location.Address
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate

@Keep
data class AddressSearchResult(
    val id: String,
    val address: Address,
    val location: Coordinate
) : Parcelable {
    class AddressSearchResultCreator : Parcelable.Creator<AddressSearchResult> {

        override fun newArray(size: Int): Array<AddressSearchResult?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): AddressSearchResult =
            AddressSearchResult(
                parcel.readString()!!,
                parcel.readParcelable<Address>(AddressSearchResult::class.java.classLoader)!!,
                Coordinate.CREATOR.createFromParcel(parcel)
            )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(address, flags)
        // The coordinate is written without a class name, so the reader calls Coordinate.CREATOR
        // directly at this exact position.
        location.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressSearchResult> = AddressSearchResultCreator()
    }
}
