/*
 * Three notification interruption levels, each with a serialized string and a rank from 1 to 3.
 * Serialization uses the SerialName strings. Parcelling writes only the enum constant name and
 * restores it through valueOf.
 */
package com.lorvirex.earthquake.provider.notifications.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
enum class InterruptionLevel(
    val value: String, val number: Int
) : Parcelable {
    @SerialName("status_bar")
    STATUS_BAR_NOTIFICATION("status_bar", 1),

    @SerialName("full_screen")
    FULL_SCREEN_NOTIFICATION("full_screen", 2),

    @SerialName("critical")
    CRITICAL_NOTIFICATION("critical", 3);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The name is written rather than value, so createFromParcel can look the constant up with
        // valueOf.
        dest.writeString(name)
    }

    class LevelParcelCreator : Parcelable.Creator<InterruptionLevel> {
        /**
         * A null string fails the !! check, and an unknown name makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<InterruptionLevel>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InterruptionLevel> = LevelParcelCreator()
    }

}
