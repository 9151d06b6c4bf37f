/*
 * Defines three kinds of cloud message payload as a sealed hierarchy. Each variant is serializable
 * with kotlinx.serialization and is also hand-written as an Android Parcelable. Each variant's
 * writeToParcel writes its fields in a fixed order, and its CREATOR reads them back in exactly
 * that order, so the two must always change together. Booleans and nullability flags are encoded
 * as ints, 1 for true or present and 0 otherwise.
 */
package com.lorvirex.earthquake.provider.cloud_messaging.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.provider.notifications.model.InterruptionLevel
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import com.lorvirex.earthquake.provider.notifications.model.NotificationRegion
import kotlinx.serialization.Serializable

@Keep
@Serializable
sealed class CloudMessageType : Parcelable {
    @Keep
    @Serializable
    data class Notification(
        val isRegionalized: Boolean,
        val region: NotificationRegion?,
        val title: String,
        val body: String,
        val interruptionLevel: InterruptionLevel,
        val notificationChannel: NotificationChannels
    ) : CloudMessageType() {
        /**
         * Returns 0 because none of the fields here is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isRegionalized) 1 else 0)
            // A presence flag comes before the region so the reader knows whether a region
            // follows. A null region writes only 0, and createFromParcel sees 0 and yields null
            // without reading any region bytes.
            if (region == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                region.writeToParcel(dest, flags)
            }
            dest.writeString(title)
            dest.writeString(body)
            // These nested values are written with no class header, so the reader must call their
            // own CREATOR directly at this same position in the sequence.
            interruptionLevel.writeToParcel(dest, flags)
            notificationChannel.writeToParcel(dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Notification> = object : Parcelable.Creator<Notification> {
                override fun createFromParcel(parcel: Parcel): Notification {
                    // Reads the fields in the same order they were written. The !! on each string
                    // matches the non-null title and body written above, and throws if the parcel
                    // holds null there.
                    return Notification(
                        isRegionalized = parcel.readInt() != 0,
                        region = parcel.readInt().let { r -> if (r != 0) NotificationRegion.CREATOR.createFromParcel(parcel) else null },
                        title = parcel.readString()!!,
                        body = parcel.readString()!!,
                        interruptionLevel = InterruptionLevel.CREATOR.createFromParcel(parcel),
                        notificationChannel = NotificationChannels.CREATOR.createFromParcel(parcel)
                    )
                }

                // Lets the framework allocate a typed array of empty slots when it unparcels many
                // values at once.
                override fun newArray(size: Int): Array<Notification?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Keep
    @Serializable
    data class Eqw(
        val data: CloudMessageDataEqw,
        val isDrill: Boolean
    ) : CloudMessageType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable records the concrete class name ahead of the contents. That is why
            // the reader passes a class loader to resolve the class.
            dest.writeParcelable(data, flags)
            dest.writeInt(if (isDrill) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Eqw> = object : Parcelable.Creator<Eqw> {
                override fun createFromParcel(parcel: Parcel): Eqw {
                    // The !! turns a null data entry into an exception instead of a null field.
                    return Eqw(
                        data = parcel.readParcelable(Eqw::class.java.classLoader)!!,
                        isDrill = parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<Eqw?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Keep
    @Serializable
    data class Test(
        val title: String,
        val body: String
    ) : CloudMessageType() {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes two strings, title first, and createFromParcel reads them back in the same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(body)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Test> = object : Parcelable.Creator<Test> {
                override fun createFromParcel(parcel: Parcel): Test {
                    return Test(
                        title = parcel.readString()!!,
                        body = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<Test?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
