/*
 * Holds the parameters of one realtime earthquake event, filled by Gson from JSON and passed
 * between Android components as a Parcelable. Gson reads epicenterIntensity from the
 * "epicenter-intensity" key. The var fields can be changed after construction. The Parcel
 * constructor and writeToParcel must handle fields in the same order, and each nullable non-String
 * field is preceded by an int flag, 0 for null and 1 for present.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing or renaming the class and its fields, which Gson's reflective
 * field matching and the CREATOR lookup depend on.
 */
@Keep
data class RealtimeEventParams(
    val date: String?,
    var formattedDate: String? = null,

    var timestamp: Long?,
    val epicenter: String?,

    val drill: Boolean? = null,
    @SerializedName("epicenter-intensity")
    val epicenterIntensity: Intensity?,

    var distanceUserEpicenter: Int? = null,
    var eta: Long? = null,
    var staticEta: Long? = null,
    var cluster: RealtimeCluster? = null

): Parcelable {
    /**
     * Reads each flag int first, and a 0 means no value follows, so any change in order or flag
     * handling shifts every later read; for example, a null timestamp writes only 0, so the next
     * readString returns epicenter.
     */
    constructor(src: Parcel): this(
        date = src.readString(),
        formattedDate = src.readString(),
        timestamp = if (src.readInt() == 0) null else src.readLong(),
        epicenter = src.readString(),
        drill = if (src.readInt() == 0) null else src.readInt() != 0,
        epicenterIntensity = if (src.readInt() == 0) null else Intensity.CREATOR.createFromParcel(src),
        distanceUserEpicenter = if (src.readInt() == 0) null else src.readInt(),
        eta = if (src.readInt() == 0) null else src.readLong(),
        staticEta = if (src.readInt() == 0) null else src.readLong(),
        cluster = if (src.readInt() == 0) null else RealtimeCluster.CREATOR.createFromParcel(src)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Strings are written without a flag because writeString and readString carry null
        // themselves.
        dest.writeString(date)
        dest.writeString(formattedDate)
        if (timestamp == null) dest.writeInt(0) else dest.run{ writeInt(1); writeLong(timestamp!!) }
        dest.writeString(epicenter)
        // A present false becomes the pair 1,0, so it stays distinct from a null drill, which
        // writes only 0.
        if (drill == null) dest.writeInt(0) else dest.run{ writeInt(1); writeInt(if (drill) 1 else 0) }
        // Nested objects are written inline by their own writeToParcel, so their CREATOR must
        // consume exactly those values before the next field is read.
        if (epicenterIntensity == null) dest.writeInt(0) else dest.run{ writeInt(1); epicenterIntensity.writeToParcel(this, flags) }
        if (distanceUserEpicenter == null) dest.writeInt(0) else dest.run{ writeInt(1); writeInt(distanceUserEpicenter!!) }
        if (eta == null) dest.writeInt(0) else dest.run{ writeInt(1); writeLong(eta!!) }
        if (staticEta == null) dest.writeInt(0) else dest.run{ writeInt(1); writeLong(staticEta!!) }
        if (cluster == null) dest.writeInt(0) else dest.run{ writeInt(1); cluster!!.writeToParcel(this, flags) }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * that name.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<RealtimeEventParams> {
            override fun createFromParcel(parcel: Parcel) = RealtimeEventParams(parcel)
            override fun newArray(size: Int) = arrayOfNulls<RealtimeEventParams>(size)
        }
    }
}
