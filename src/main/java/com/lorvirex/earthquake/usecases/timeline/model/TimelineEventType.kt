/*
 * Defines a sealed, serializable and Parcelable set of timeline entries. Magnitude and Eqw wrap a
 * MagnitudeEvent or an EqwEvent, Header adds a daysAgo count, and Footer carries only the nine
 * shared fields. Every subclass writes its fields to a Parcel by hand, and its CREATOR reads them
 * back in exactly the same order. The write and read sequences must therefore change together: a
 * field added to one side but not the other shifts every later read. Nested events and Coordinate
 * use their own parcel formats, which must also stay stable.
 */
package com.lorvirex.earthquake.usecases.timeline.model

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, kotlinx.serialization encodes it polymorphically, tagging each
 * value with its subclass so that decoding restores the right kind.
 */
@Serializable
@Keep
sealed class TimelineEventType : Parcelable {

    /**
     * Each subclass supplies these nine values, and they appear in this same order in every parcel
     * layout, after any field specific to the subclass.
     */
    abstract val id: String
    abstract val level: String
    abstract val region: String
    abstract val coordinate: Coordinate
    abstract val iconResourceId: Int
    abstract val iconImageId: String
    abstract val color: Int
    abstract val hexColor: String
    abstract val timestampInSec: Long

    @Serializable
    @Keep
    data class Magnitude(
        val event: MagnitudeEvent,
        override val id: String,
        override val level: String,
        override val region: String,
        override val coordinate: Coordinate,
        override val iconResourceId: Int,
        override val iconImageId: String,
        override val color: Int,
        override val hexColor: String,
        override val timestampInSec: Long
    ) : TimelineEventType() {
        /**
         * Returning 0 declares that no file descriptors are held in the parcelled contents.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * A Parcel stores values by position, not by name. Swapping two writeString calls here,
         * such as level and region, would not fail; the values would come back silently exchanged
         * in createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The event is written with no type marker, so the reader must already know its
            // concrete class, which is why createFromParcel uses
            // parcelableCreator<MagnitudeEvent>().
            event.writeToParcel(dest, flags)
            dest.writeString(id)
            dest.writeString(level)
            dest.writeString(region)
            coordinate.writeToParcel(dest, flags)
            dest.writeInt(iconResourceId)
            dest.writeString(iconImageId)
            dest.writeInt(color)
            dest.writeString(hexColor)
            dest.writeLong(timestampInSec)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Magnitude> = object : Parcelable.Creator<Magnitude> {
                // Reads must mirror writeToParcel step for step: the event, then three strings,
                // the coordinate, an int, a string, an int, a string and a long. Each !! throws if
                // the parcel yields a null string at that position, for example when the layout is
                // out of step with the writer.
                override fun createFromParcel(parcel: Parcel): Magnitude {
                    return Magnitude(
                        parcelableCreator<MagnitudeEvent>().createFromParcel(parcel),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        Coordinate.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readLong()
                    )
                }

                // The framework calls this to allocate an empty typed array, which it then fills
                // with instances.
                override fun newArray(size: Int): Array<Magnitude?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Serializable
    @Keep
    data class Eqw(
        val event: EqwEvent,
        override val id: String,
        override val level: String,
        override val region: String,
        override val coordinate: Coordinate,
        override val iconResourceId: Int,
        override val iconImageId: String,
        override val color: Int,
        override val hexColor: String,
        override val timestampInSec: Long
    ) : TimelineEventType() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Uses the same layout as Magnitude except that the leading object is an EqwEvent, so a
         * Magnitude parcel cannot be read with this CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            event.writeToParcel(dest, flags)
            dest.writeString(id)
            dest.writeString(level)
            dest.writeString(region)
            coordinate.writeToParcel(dest, flags)
            dest.writeInt(iconResourceId)
            dest.writeString(iconImageId)
            dest.writeInt(color)
            dest.writeString(hexColor)
            dest.writeLong(timestampInSec)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Eqw> = object : Parcelable.Creator<Eqw> {
                // Mirrors writeToParcel above, with parcelableCreator<EqwEvent>() rebuilding the
                // leading event before the shared fields are read.
                override fun createFromParcel(parcel: Parcel): Eqw {
                    return Eqw(
                        parcelableCreator<EqwEvent>().createFromParcel(parcel),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        Coordinate.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readLong()
                    )
                }

                override fun newArray(size: Int): Array<Eqw?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Serializable
    @Keep
    data class Header(
        val daysAgo: Int,
        override val id: String,
        override val level: String,
        override val region: String,
        override val coordinate: Coordinate,
        override val iconResourceId: Int,
        override val iconImageId: String,
        override val color: Int,
        override val hexColor: String,
        override val timestampInSec: Long
    ) : TimelineEventType() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Starts with a single int for daysAgo instead of a nested event, so the shared fields
         * begin immediately after those four bytes.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(daysAgo)
            dest.writeString(id)
            dest.writeString(level)
            dest.writeString(region)
            coordinate.writeToParcel(dest, flags)
            dest.writeInt(iconResourceId)
            dest.writeString(iconImageId)
            dest.writeInt(color)
            dest.writeString(hexColor)
            dest.writeLong(timestampInSec)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Header> = object : Parcelable.Creator<Header> {
                // The first readInt recovers daysAgo; the remaining reads follow the shared order
                // used by every subclass.
                override fun createFromParcel(parcel: Parcel): Header {
                    return Header(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        Coordinate.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readLong()
                    )
                }

                override fun newArray(size: Int): Array<Header?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Serializable
    @Keep
    data class Footer(
        override val id: String,
        override val level: String,
        override val region: String,
        override val coordinate: Coordinate,
        override val iconResourceId: Int,
        override val iconImageId: String,
        override val color: Int,
        override val hexColor: String,
        override val timestampInSec: Long
    ) : TimelineEventType() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Contains only the shared fields, so this is the shortest layout in the hierarchy.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(level)
            dest.writeString(region)
            coordinate.writeToParcel(dest, flags)
            dest.writeInt(iconResourceId)
            dest.writeString(iconImageId)
            dest.writeInt(color)
            dest.writeString(hexColor)
            dest.writeLong(timestampInSec)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Footer> = object : Parcelable.Creator<Footer> {
                // With no leading field, reading starts directly with id. This matches the shared
                // field order of the other subclasses, minus their first entry.
                override fun createFromParcel(parcel: Parcel): Footer {
                    return Footer(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        Coordinate.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readLong()
                    )
                }

                // Has the same role as the other newArray overrides: a null-filled array of the
                // requested size for the framework to populate.
                override fun newArray(size: Int): Array<Footer?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
