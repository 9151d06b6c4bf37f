/*
 * Carries whether an earthquake is ongoing ("earthquake_now") and its optional parameters
 * ("earthquake_data"), as mapped by Gson. It parcels both fields behind 0/1 presence flags, which
 * RealtimeEventCreator reads back in the same order.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RealtimeEvent(
  @SerializedName("earthquake_now")
  var ongoing: Boolean?,

  @SerializedName("earthquake_data")
  val params: RealtimeEventParams?,
): Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    if (ongoing == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      // Because ongoing is a var, Kotlin cannot smart-cast it after the null check, so the !! is
      // needed to compile. A present value is written as 1 then 1 for true, or 1 then 0 for false.
      out.writeInt(if (ongoing!!) 1 else 0)
    }

    if (params == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      params.writeToParcel(out, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR = RealtimeEventCreator()
  }

  class RealtimeEventCreator : Parcelable.Creator<RealtimeEvent> {
    override fun createFromParcel(parcel: Parcel): RealtimeEvent {
      return RealtimeEvent(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else RealtimeEventParams.CREATOR.createFromParcel(parcel),
      )
    }

    override fun newArray(size: Int): Array<RealtimeEvent?> {
      return arrayOfNulls(size)
    }
  }
}
