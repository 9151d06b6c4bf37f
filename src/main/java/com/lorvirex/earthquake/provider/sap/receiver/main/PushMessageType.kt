/*
 * Maps the JSON strings in each @SerializedName, such as "earthquake_event" or
 * "test_notification", to constants for Gson. Those strings differ from the Kotlin names, so JSON
 * carries the annotated value while a Parcel carries the constant name (EEW, TEST). A JSON string
 * that matches none of them reads as null.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class PushMessageType:Parcelable{
    @SerializedName("earthquake_event")
    EEW,
    @SerializedName("eqw")
    EQW,
    @SerializedName("easas")
    EASAS,
    @SerializedName("earthquake_record")
    RECORD,
    @SerializedName("eas")
    EAS,
    @SerializedName("high_priority")
    HIGH_PRIORITY,
    @SerializedName("test_notification")
    TEST,
    @SerializedName("news")
    NEWS,
    @SerializedName("custom")
    CUSTOM;

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushMessageType> = PushMessageTypeCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
}
