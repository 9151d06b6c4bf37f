/*
 * Models alerts as a sealed family of variants that share one set of abstract properties. Each
 * variant supports both kotlinx serialization and Android parceling, and its parcel code is
 * written by hand. Every writeToParcel writes the same sequence: id, the area count followed by
 * each coordinate, title, summary, level, source name, time policy, hex color, four ints, and the
 * zoom. Siatct and Sgirpc also append their type at the very end. Each CREATOR reads the fields
 * back in exactly that order, so any change to a writer must be mirrored in its reader, or every
 * later field is read from the wrong offset.
 */
package com.lorvirex.earthquake.usecases.weather.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.time.ServerTimeSync
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.serialization.Serializable

/**
 * The properties are abstract so that code holding a WeatherAlert can read every field without
 * knowing the variant. Each variant's constructor parameters are the only storage, and data class
 * equality, hashing and copy cover all of them, including id.
 */
@Serializable
@Keep
sealed class WeatherAlert : Parcelable {
    /**
     * id is the only var, so it can be assigned after construction. Because data class equality
     * includes id, changing it also changes equals and hashCode for that instance. It is written
     * with writeString and read with readString without a non-null assertion, so a null id
     * survives a parcel round trip.
     */
    abstract var id: String?
    abstract val area: List<Coordinate>
    /**
     * title and the other String fields are non-null, so the writers never put null here. The
     * readers assert non-null with !!, and would throw NullPointerException if a parcel held null
     * in one of these positions.
     */
    abstract val title: String
    abstract val summary: String
    abstract val level: WeatherAlertLevel
    abstract val sourceDisplayName: String
    abstract val timePolicy: CloudMessageTimePolicy
    abstract val hexColor: String
    /**
     * Nothing in this code derives color from hexColor or checks that they agree. Each is stored
     * and parceled on its own, so callers must keep the two consistent themselves.
     */
    abstract val color: Int
    abstract val backgroundColor: Int
    abstract val tintColor: Int
    abstract val iconResourceId: Int
    abstract val mapZoomLevel: Double

    /**
     * Every parameter has a default, so Header() builds a placeholder with an empty area, NO_RISK
     * level, zero colors and zoom, and a fixed time policy of true, null, null, 0L. Unlike Empty,
     * that default time policy never reads the clock.
     */
    @Serializable
    @Keep
    data class Header(
        override var id: String? = null,
        override val area: List<Coordinate> = emptyList(),
        override val title: String = "",
        override val summary: String = "",
        override val level: WeatherAlertLevel = WeatherAlertLevel.NO_RISK,
        override val sourceDisplayName: String = "",
        override val timePolicy: CloudMessageTimePolicy = CloudMessageTimePolicy(
            true,
            null,
            null,
            0L,
        ),
        override val hexColor: String = "",
        override val color: Int = 0,
        override val backgroundColor: Int = 0,
        override val tintColor: Int = 0,
        override val iconResourceId: Int = 0,
        override val mapZoomLevel: Double = 0.0,
    ) : WeatherAlert() {

        /**
         * 0 means none of the written contents needs special handling such as file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * The write order here is the parcel layout that CREATOR.createFromParcel depends on.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            // area is stored as a count followed by its elements. For example, three coordinates
            // become the int 3 and then three parcelables, and an empty list becomes just the int
            // 0.
            dest.writeInt(area.size)
            // writeParcelable also records each coordinate's class name, so the reader must use
            // readParcelable with a class loader that can load Coordinate.
            area.forEach { coordinate -> dest.writeParcelable(coordinate, flags) }
            dest.writeString(title)
            dest.writeString(summary)
            // level writes its own fields inline instead of going through writeParcelable, so no
            // class name is recorded. It therefore has to be read with WeatherAlertLevel.CREATOR
            // directly, not with readParcelable.
            level.writeToParcel(dest, flags)
            dest.writeString(sourceDisplayName)
            // Unlike level, timePolicy goes through writeParcelable, so the reader uses
            // readParcelable with a class loader for it.
            dest.writeParcelable(timePolicy, flags)
            dest.writeString(hexColor)
            dest.writeInt(color)
            dest.writeInt(backgroundColor)
            dest.writeInt(tintColor)
            dest.writeInt(iconResourceId)
            dest.writeDouble(mapZoomLevel)
        }

        /**
         * Naming the companion object CREATOR exposes it as the static CREATOR field that
         * Android's Parcel looks up to rebuild a Header.
         */
        companion object CREATOR : Parcelable.Creator<Header> {
            /**
             * Kotlin evaluates named arguments in the order they appear at the call site, not in
             * the order of the constructor parameters. The order of these arguments is therefore
             * the read order, and it must match writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): Header = Header(
                id = parcel.readString(),
                area = mutableListOf<Coordinate>().apply {
                    // The count is read before any coordinate. A count of 0, or any value at or
                    // below zero, makes repeat do nothing and yields an empty list.
                    val size = parcel.readInt()
                    repeat(size) {
                        // The !! turns a null coordinate entry into a NullPointerException instead
                        // of adding null to the list.
                        val parcelable = parcel.readParcelable<Coordinate>(Header::class.java.classLoader)!!
                        add(parcelable)
                    }
                },
                title = parcel.readString()!!,
                summary = parcel.readString()!!,
                level = WeatherAlertLevel.CREATOR.createFromParcel(parcel),
                sourceDisplayName = parcel.readString()!!,
                timePolicy = parcel.readParcelable<CloudMessageTimePolicy>(Header::class.java.classLoader)!!,
                hexColor = parcel.readString()!!,
                color = parcel.readInt(),
                backgroundColor = parcel.readInt(),
                tintColor = parcel.readInt(),
                iconResourceId = parcel.readInt(),
                mapZoomLevel = parcel.readDouble(),
            )

            /**
             * Returns an array of the requested size with every slot null, as Parcelable.Creator
             * expects.
             */
            override fun newArray(size: Int): Array<Header?> = arrayOfNulls(size)
        }
    }

    /**
     * Only id has a default here, so every other field, plus the extra type, must be supplied when
     * constructing directly.
     */
    @Serializable
    @Keep
    data class Siatct(
        override var id: String? = null,
        override val area: List<Coordinate>,
        override val title: String,
        override val summary: String,
        override val level: WeatherAlertLevel,
        override val sourceDisplayName: String,
        override val timePolicy: CloudMessageTimePolicy,
        override val hexColor: String,
        override val color: Int,
        override val backgroundColor: Int,
        override val tintColor: Int,
        override val iconResourceId: Int,
        override val mapZoomLevel: Double,
        val type: SiatctAlertType,
    ) : WeatherAlert() {

        override fun describeContents(): Int = 0

        /**
         * Uses the same layout as Header, plus one extra trailing field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeInt(area.size)
            area.forEach { coordinate -> dest.writeParcelable(coordinate, flags) }
            dest.writeString(title)
            dest.writeString(summary)
            level.writeToParcel(dest, flags)
            dest.writeString(sourceDisplayName)
            dest.writeParcelable(timePolicy, flags)
            dest.writeString(hexColor)
            dest.writeInt(color)
            dest.writeInt(backgroundColor)
            dest.writeInt(tintColor)
            dest.writeInt(iconResourceId)
            dest.writeDouble(mapZoomLevel)
            // type is written after mapZoomLevel, inline like level. The reader must take it last
            // and through SiatctAlertType.CREATOR.
            type.writeToParcel(dest, flags)
        }

        companion object CREATOR : Parcelable.Creator<Siatct> {
            /**
             * Same read sequence as Header's reader, ending with type.
             */
            override fun createFromParcel(parcel: Parcel): Siatct = Siatct(
                id = parcel.readString(),
                area = mutableListOf<Coordinate>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        val parcelable = parcel.readParcelable<Coordinate>(Siatct::class.java.classLoader)!!
                        add(parcelable)
                    }
                },
                title = parcel.readString()!!,
                summary = parcel.readString()!!,
                level = WeatherAlertLevel.CREATOR.createFromParcel(parcel),
                sourceDisplayName = parcel.readString()!!,
                timePolicy = parcel.readParcelable<CloudMessageTimePolicy>(Siatct::class.java.classLoader)!!,
                hexColor = parcel.readString()!!,
                color = parcel.readInt(),
                backgroundColor = parcel.readInt(),
                tintColor = parcel.readInt(),
                iconResourceId = parcel.readInt(),
                mapZoomLevel = parcel.readDouble(),
                type = SiatctAlertType.CREATOR.createFromParcel(parcel),
            )

            /**
             * Returns a null-filled array of the requested size.
             */
            override fun newArray(size: Int): Array<Siatct?> = arrayOfNulls(size)
        }
    }

    /**
     * Same shape and rules as Siatct, except that the trailing type is an SgirpcAlertType.
     */
    @Serializable
    @Keep
    data class Sgirpc(
        override var id: String? = null,
        override val area: List<Coordinate>,
        override val title: String,
        override val summary: String,
        override val level: WeatherAlertLevel,
        override val sourceDisplayName: String,
        override val timePolicy: CloudMessageTimePolicy,
        override val hexColor: String,
        override val color: Int,
        override val backgroundColor: Int,
        override val tintColor: Int,
        override val iconResourceId: Int,
        override val mapZoomLevel: Double,
        val type: SgirpcAlertType,
    ) : WeatherAlert() {

        override fun describeContents(): Int = 0

        /**
         * The field order is identical to Siatct's writer, and the type is written last.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeInt(area.size)
            area.forEach { coordinate -> dest.writeParcelable(coordinate, flags) }
            dest.writeString(title)
            dest.writeString(summary)
            level.writeToParcel(dest, flags)
            dest.writeString(sourceDisplayName)
            dest.writeParcelable(timePolicy, flags)
            dest.writeString(hexColor)
            dest.writeInt(color)
            dest.writeInt(backgroundColor)
            dest.writeInt(tintColor)
            dest.writeInt(iconResourceId)
            dest.writeDouble(mapZoomLevel)
            type.writeToParcel(dest, flags)
        }

        companion object CREATOR : Parcelable.Creator<Sgirpc> {
            /**
             * Reads in the write order and consumes type only after mapZoomLevel.
             */
            override fun createFromParcel(parcel: Parcel): Sgirpc = Sgirpc(
                id = parcel.readString(),
                area = mutableListOf<Coordinate>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        val parcelable = parcel.readParcelable<Coordinate>(Sgirpc::class.java.classLoader)!!
                        add(parcelable)
                    }
                },
                title = parcel.readString()!!,
                summary = parcel.readString()!!,
                level = WeatherAlertLevel.CREATOR.createFromParcel(parcel),
                sourceDisplayName = parcel.readString()!!,
                timePolicy = parcel.readParcelable<CloudMessageTimePolicy>(Sgirpc::class.java.classLoader)!!,
                hexColor = parcel.readString()!!,
                color = parcel.readInt(),
                backgroundColor = parcel.readInt(),
                tintColor = parcel.readInt(),
                iconResourceId = parcel.readInt(),
                mapZoomLevel = parcel.readDouble(),
                type = SgirpcAlertType.CREATOR.createFromParcel(parcel),
            )

            /**
             * Returns a null-filled array of the requested size.
             */
            override fun newArray(size: Int): Array<Sgirpc?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries the same fields as Header, but only id has a default. Its parcel layout matches
     * Header field for field; which class is rebuilt depends on the CREATOR chosen from the
     * recorded class name.
     */
    @Serializable
    @Keep
    data class Generic(
        override var id: String? = null,
        override val area: List<Coordinate>,
        override val title: String,
        override val summary: String,
        override val level: WeatherAlertLevel,
        override val sourceDisplayName: String,
        override val timePolicy: CloudMessageTimePolicy,
        override val hexColor: String,
        override val color: Int,
        override val backgroundColor: Int,
        override val tintColor: Int,
        override val iconResourceId: Int,
        override val mapZoomLevel: Double,
    ) : WeatherAlert() {

        override fun describeContents(): Int = 0

        /**
         * Writes the shared sequence only, with no trailing type.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeInt(area.size)
            area.forEach { coordinate -> dest.writeParcelable(coordinate, flags) }
            dest.writeString(title)
            dest.writeString(summary)
            level.writeToParcel(dest, flags)
            dest.writeString(sourceDisplayName)
            dest.writeParcelable(timePolicy, flags)
            dest.writeString(hexColor)
            dest.writeInt(color)
            dest.writeInt(backgroundColor)
            dest.writeInt(tintColor)
            dest.writeInt(iconResourceId)
            dest.writeDouble(mapZoomLevel)
        }

        companion object CREATOR : Parcelable.Creator<Generic> {
            /**
             * Reads in the same order as writeToParcel above.
             */
            override fun createFromParcel(parcel: Parcel): Generic = Generic(
                id = parcel.readString(),
                area = mutableListOf<Coordinate>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        val parcelable = parcel.readParcelable<Coordinate>(Generic::class.java.classLoader)!!
                        add(parcelable)
                    }
                },
                title = parcel.readString()!!,
                summary = parcel.readString()!!,
                level = WeatherAlertLevel.CREATOR.createFromParcel(parcel),
                sourceDisplayName = parcel.readString()!!,
                timePolicy = parcel.readParcelable<CloudMessageTimePolicy>(Generic::class.java.classLoader)!!,
                hexColor = parcel.readString()!!,
                color = parcel.readInt(),
                backgroundColor = parcel.readInt(),
                tintColor = parcel.readInt(),
                iconResourceId = parcel.readInt(),
                mapZoomLevel = parcel.readDouble(),
            )

            /**
             * Returns a null-filled array of the requested size.
             */
            override fun newArray(size: Int): Array<Generic?> = arrayOfNulls(size)
        }
    }

    /**
     * Every parameter has a default. The timePolicy default calls
     * ServerTimeSync.instance.getCorrectedCurrentTimeMillis() each time Empty is constructed
     * without an explicit timePolicy. As a result, two Empty() instances built at different
     * moments can hold different time values.
     */
    @Serializable
    @Keep
    data class Empty(
        override var id: String? = null,
        override val area: List<Coordinate> = emptyList(),
        override val title: String = "",
        override val summary: String = "",
        override val level: WeatherAlertLevel = WeatherAlertLevel.NO_RISK,
        override val sourceDisplayName: String = "",
        override val timePolicy: CloudMessageTimePolicy = CloudMessageTimePolicy(
            true,
            null,
            ServerTimeSync.instance.getCorrectedCurrentTimeMillis(),
            0L,
        ),
        override val hexColor: String = "",
        override val color: Int = 0,
        override val backgroundColor: Int = 0,
        override val tintColor: Int = 0,
        override val iconResourceId: Int = 0,
        override val mapZoomLevel: Double = 0.0,
    ) : WeatherAlert() {

        override fun describeContents(): Int = 0

        /**
         * The layout is the same as Header's, so the captured time travels inside timePolicy.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeInt(area.size)
            area.forEach { coordinate -> dest.writeParcelable(coordinate, flags) }
            dest.writeString(title)
            dest.writeString(summary)
            level.writeToParcel(dest, flags)
            dest.writeString(sourceDisplayName)
            dest.writeParcelable(timePolicy, flags)
            dest.writeString(hexColor)
            dest.writeInt(color)
            dest.writeInt(backgroundColor)
            dest.writeInt(tintColor)
            dest.writeInt(iconResourceId)
            dest.writeDouble(mapZoomLevel)
        }

        companion object CREATOR : Parcelable.Creator<Empty> {
            /**
             * timePolicy is passed explicitly from the parcel, so unparceling keeps the time that
             * was written. The clock-reading default is not evaluated during this read.
             */
            override fun createFromParcel(parcel: Parcel): Empty = Empty(
                id = parcel.readString(),
                area = mutableListOf<Coordinate>().apply {
                    // A non-positive count yields an empty area, which matches the default for
                    // Empty.
                    val size = parcel.readInt()
                    repeat(size) {
                        val parcelable = parcel.readParcelable<Coordinate>(Empty::class.java.classLoader)!!
                        add(parcelable)
                    }
                },
                title = parcel.readString()!!,
                summary = parcel.readString()!!,
                level = WeatherAlertLevel.CREATOR.createFromParcel(parcel),
                sourceDisplayName = parcel.readString()!!,
                timePolicy = parcel.readParcelable<CloudMessageTimePolicy>(Empty::class.java.classLoader)!!,
                hexColor = parcel.readString()!!,
                color = parcel.readInt(),
                backgroundColor = parcel.readInt(),
                tintColor = parcel.readInt(),
                iconResourceId = parcel.readInt(),
                mapZoomLevel = parcel.readDouble(),
            )

            /**
             * Returns a null-filled array of the requested size.
             */
            override fun newArray(size: Int): Array<Empty?> = arrayOfNulls(size)
        }
    }
}
