/*
 * Carries one alert's epicenter, date, timestamp and epicenter intensity, which Gson can fill from
 * JSON and a Parcel can carry. writeToParcel and createFromParcel must visit the fields in the
 * same order, and each nullable non-string field is preceded by an int marker.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EventAlert(
        var id: String? = null,
        val epicenter: String?,
        val date: String?,
        val timestamp: Long?,
        @SerializedName("epicenter-intensity")
        val intensity: Intensity?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(epicenter)
        out.writeString(date)
        // 0 means the field is absent and 1 means a long follows; createFromParcel reads the
        // marker before deciding whether to read the long.
        timestamp.let {
            if(it == null) out.writeInt(0) else {
                out.writeInt(1)
                out.writeLong(it)
            }
        }
        intensity.let {
            if(it == null) out.writeInt(0) else {
                out.writeInt(1)
                // Intensity writes its fields inline here, so Intensity.CREATOR must read exactly
                // what it writes.
                it.writeToParcel(out, flags)
            }
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<EventAlert> {
        override fun createFromParcel(parcel: Parcel): EventAlert = EventAlert(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                parcel.readInt().let { if (it == 0) null else Intensity.CREATOR.createFromParcel(parcel) }
        )

        override fun newArray(size: Int): Array<EventAlert?> = arrayOfNulls(size)
    }
}
