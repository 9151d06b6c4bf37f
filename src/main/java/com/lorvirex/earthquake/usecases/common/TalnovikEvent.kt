/*
 * Describes one event record: identifiers, time, alert list, per-key central alerts, link and a
 * nested SsnInfo, all made Parcelable. Strings and the alert list rely on Parcel's own null
 * handling, while the timestamp, central map and ssn each get an explicit presence flag. The
 * private constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.LinkedHashMap

@Keep
data class TalnovikEvent(
    var id: String? = null,
    val date: String?,
    val timestamp: Long?,
    val source: String?,
    val geohash: String? = null,
    val alerts: List<String>? = null,
    val central: Map<String, TalnovikCentralAlert>?,
    val link: String? = null,
    val ssn: SsnInfo? = null
) : Parcelable {
    // Nullable values are preceded by an int flag: 0 means null, anything else means a value follows.
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) parcel.readInt().let { size ->
            LinkedHashMap<String?, TalnovikCentralAlert>(size).apply {
                // Rebuilds the map from the count written ahead of the entries, and LinkedHashMap
                // keeps the order in which they were written; for example, a count of 2 reads key,
                // alert, key, alert.
                repeat(size) {
                    put(parcel.readString(), TalnovikCentralAlert.CREATOR.createFromParcel(parcel))
                }
            } as Map<String, TalnovikCentralAlert>
        } else null,
        parcel.readString(),
        if (parcel.readInt() != 0) SsnInfo.CREATOR.createFromParcel(parcel) else null
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(date)
        if (timestamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timestamp)
        }
        parcel.writeString(source)
        parcel.writeString(geohash)
        parcel.writeStringList(alerts)
        if (central == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size goes first so the reader knows how many key and alert pairs follow.
            parcel.writeInt(central.size)
            central.forEach { (key, value) ->
                parcel.writeString(key)
                value.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(link)
        if (ssn == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested SsnInfo writes its own per-field flags after this presence flag.
            ssn.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<TalnovikEvent> {
        override fun createFromParcel(parcel: Parcel) = TalnovikEvent(parcel)
        override fun newArray(size: Int) = arrayOfNulls<TalnovikEvent>(size)
    }
}
