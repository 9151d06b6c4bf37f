/*
 * Holds one permission's display data and supports both kotlinx serialization and hand-written
 * Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same field order: the
 * Permission through its own parceling, two booleans as ints, resId, title, description, then the
 * nullable additionalText. Any field that is added or moved must change in both places.
 */
package com.lorvirex.earthquake.usecases.permissions.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.usecases.common.Permission
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class PermissionUiContainer(
    val type: Permission,
    val isCritical: Boolean,
    val isGranted: Boolean,
    val resId: Int,
    val title: String,
    val description: String,
    val additionalText: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Permission is written first, so the reader must call Permission.CREATOR before any
        // other read.
        type.writeToParcel(dest, flags)
        // Booleans are stored as 1 or 0; the reader treats any nonzero int as true.
        dest.writeInt(if (isCritical) 1 else 0)
        dest.writeInt(if (isGranted) 1 else 0)
        dest.writeInt(resId)
        dest.writeString(title)
        dest.writeString(description)
        // additionalText may be null; writeString and readString round-trip null.
        dest.writeString(additionalText)
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PermissionUiContainer> {
            override fun createFromParcel(parcel: Parcel): PermissionUiContainer {
                return PermissionUiContainer(
                    type = Permission.CREATOR.createFromParcel(parcel),
                    isCritical = parcel.readInt() != 0,
                    isGranted = parcel.readInt() != 0,
                    resId = parcel.readInt(),
                    title = parcel.readString()!!,
                    description = parcel.readString()!!,
                    additionalText = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PermissionUiContainer?> {
                return arrayOfNulls(size)
            }
        }
    }

}
