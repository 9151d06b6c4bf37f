/*
 * Holds one intensity report whose JSON keys "location" and "max-intensity" Gson maps onto
 * coordinate and maxIntensity, and lets Android pass it through a Parcel. writeToParcel and
 * IntensityReportCreator must handle the fields in the same order with the same layout. Strings
 * are written directly, while each nullable Boolean, Long or nested object is preceded by an Int
 * flag, 0 for null and 1 for present.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class IntensityReport(
  var id: String? = null,
  val felt: Boolean?,

  @SerializedName("location")
  val coordinate: Coordinate?,
  val geohash: String?,
  val date: String?,
  val timestamp: Long?,

  @SerializedName("max-intensity")
  val maxIntensity: Intensity?,
  val uid: String?,
): Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(id)

    // A null felt writes only 0. True writes 1 then 1, and false writes 1 then 0, so the reader
    // takes one or two Ints.
    if (felt == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeInt(if (felt) 1 else 0) // true is 1 and false is 0
    }

    if (coordinate == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      coordinate.writeToParcel(out, flags)
    }

    out.writeString(geohash)
    out.writeString(date)

    if (timestamp == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeLong(timestamp)
    }

    if (maxIntensity == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      maxIntensity.writeToParcel(out, flags)
    }

    out.writeString(uid)
  }

  companion object {
    @JvmField
    val CREATOR = IntensityReportCreator()
  }

  class IntensityReportCreator : Parcelable.Creator<IntensityReport> {
    override fun createFromParcel(parcel: Parcel): IntensityReport {
      // Each argument is read in write order, and each flag Int is read before deciding whether a
      // value follows.
      return IntensityReport(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else Coordinate.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else Intensity.CREATOR.createFromParcel(parcel),
        parcel.readString(),
      )
    }

    override fun newArray(size: Int): Array<IntensityReport?> {
      return arrayOfNulls(size)
    }
  }
}
