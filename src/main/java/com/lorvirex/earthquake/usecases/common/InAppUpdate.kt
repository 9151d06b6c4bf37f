/*
 * Carries an app version, a release date and a priority flag, and makes them Parcelable. The
 * version writes and reads its own fields through AppVersion's writeToParcel and CREATOR, ahead of
 * the date and the flag.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class InAppUpdate(
    val current_version: AppVersion = AppVersion("", 0L),
    val release_date: String = "",
    val high_priority: Boolean? = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            current_version.writeToParcel(this, flags)
            writeString(release_date)
            // The argument is evaluated before the outer writeInt runs. A non-null high_priority
            // therefore writes 1 and then its value, while null writes only 0.
            writeInt(if (high_priority == null) 0 else {
                writeInt(1)
                if (high_priority) 1 else 0
            })
        }
    }

    class InAppUpdateCreator : Parcelable.Creator<InAppUpdate> {
        override fun createFromParcel(`in`: Parcel): InAppUpdate {
            return InAppUpdate(
                    AppVersion.CREATOR.createFromParcel(`in`),
                    `in`.readString()!!,
                    if (`in`.readInt() == 0) {
                        null
                    } else {
                        `in`.readInt() != 0
                    }
            )
        }

        override fun newArray(size: Int): Array<InAppUpdate?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InAppUpdate> = InAppUpdateCreator()
    }
}
