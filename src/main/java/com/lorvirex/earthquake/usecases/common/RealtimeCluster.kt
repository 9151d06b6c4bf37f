/*
 * Carries a cluster's name, id and optional coordinate, and lets Android send it through a Parcel.
 * writeToParcel writes name, then id, then a 0/1 presence flag followed by the Coordinate's own
 * parcel data. RealtimeClusterCreator reads these back in that same order, so the two must change
 * together.
 */
package com.lorvirex.earthquake.usecases.common

import com.lorvirex.earthquake.util.Coordinate
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class RealtimeCluster(
  val name: String? = null,
  var id: String? = null,
  val coordinate: Coordinate? = null,
): Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
    out.writeString(id)

    // A null coordinate writes only the 0 flag, with no Coordinate data after it.
    if (coordinate == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      coordinate.writeToParcel(out, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR = RealtimeClusterCreator()
  }

  class RealtimeClusterCreator : Parcelable.Creator<RealtimeCluster> {
    override fun createFromParcel(parcel: Parcel): RealtimeCluster {
      return RealtimeCluster(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else Coordinate.CREATOR.createFromParcel(parcel),
      )
    }

    override fun newArray(size: Int): Array<RealtimeCluster?> {
      return arrayOfNulls(size)
    }
  }
}
