package com.lorvirex.earthquake.usecases.permissions.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.usecases.common.Permission
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class PermissionUiContainer(
    val permission: Permission,
    val critical: Boolean,
    val granted: Boolean,
    val iconResId: Int,
    val name: String,
    val description: String,
    val secondaryAction: String? = null
) : Parcelable {

    /**
     * Field order here must match createFromParcel exactly; the permission is written first
     * through its own parcel logic.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        permission.writeToParcel(dest, flags)
        // Booleans are stored as ints: 1 for true, 0 for false; reading treats any non-zero as
        // true.
        dest.writeInt(if (critical) 1 else 0)
        dest.writeInt(if (granted) 1 else 0)
        dest.writeInt(iconResId)
        dest.writeString(name)
        dest.writeString(description)
        // secondaryAction may be null; writeString and readString round-trip null.
        dest.writeString(secondaryAction)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PermissionUiContainer> {
            override fun createFromParcel(parcel: Parcel): PermissionUiContainer {
                return PermissionUiContainer(
                    permission = Permission.CREATOR.createFromParcel(parcel),
                    critical = parcel.readInt() != 0,
                    granted = parcel.readInt() != 0,
                    iconResId = parcel.readInt(),
                    name = parcel.readString()!!,
                    description = parcel.readString()!!,
                    secondaryAction = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PermissionUiContainer?> {
                return arrayOfNulls(size)
            }
        }
    }

}
