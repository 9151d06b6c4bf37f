/*
 * Lists the setup and permission steps, each paired with a key string that may differ from the
 * constant name. Instances cross parcels by their constant name, and CREATOR restores them from
 * that name.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class Permission(
    val key: String,
) : Parcelable {
    LOCATION("LOCATION"),
    BACKGROUND_LOCATION("BACKGROUND_LOCATION"),
    /**
     * The key here ("PUSH") differs from the constant name, and so do the
     * FULL_SCREEN_NOTIFICATIONS and BATTERY keys. Parcelling never uses the key.
     */
    NOTIFICATIONS("PUSH"),
    FULL_SCREEN_NOTIFICATIONS("FULL_SCREEN_PUSH"),
    BATTERY("BATTERY_OPTIMIZATIONS"),
    BACKGROUND("BACKGROUND"),
    OVERLAY("OVERLAY"),
    EXACT_ALARMS("EXACT_ALARMS"),
    XIAOMI_PERMISSIONS("XIAOMI_PERMISSIONS"),
    DND("DND"),
    BACKGROUND_BEHAVIOR("BACKGROUND_BEHAVIOR"),
    AUTO_RESET("AUTO_RESET"),
    ALL_SET("ALL_SET"),
    ;

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Permission> =
            object : Parcelable.Creator<Permission> {
                // Reads back the name written by writeToParcel. An unknown name makes valueOf
                // throw IllegalArgumentException, and a null string fails on the !! assertion.
                override fun createFromParcel(parcel: Parcel): Permission = valueOf(parcel.readString()!!)

                override fun newArray(size: Int): Array<Permission?> = arrayOfNulls(size)
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // Writes the constant name, not key, so that valueOf in CREATOR can map it back to the
        // same constant.
        dest.writeString(name)
    }
}
