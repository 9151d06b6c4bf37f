/*
 * Defines the earthquake-warning payloads carried by cloud messages as a sealed hierarchy that is
 * both kotlinx-serializable and Android Parcelable. Each concrete type writes its own Parcel
 * layout in writeToParcel and reads it back value by value in its own Creator, so both sides must
 * keep the same order and count of values. No subtype marker is written, so whoever unparcels must
 * pick the matching CREATOR. A nullable value is stored as an int flag that is followed by the
 * value only when the value is present. NonCritical nests three types that repeat the layouts of
 * the outer types with the same names.
 */
package com.lorvirex.earthquake.provider.cloud_messaging.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel.Zone
import com.lorvirex.earthquake.provider.alerts.model.LegacyEqwRegion
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.util.talnovik.model.Easas
import com.lorvirex.earthquake.util.talnovik.model.Esdeca
import kotlinx.serialization.Serializable

/**
 * Root of the payload types. Every concrete subtype returns 0 from describeContents, writes its
 * fields by hand, and exposes a static CREATOR for the Parcelable contract.
 */
@Serializable
@Keep
sealed class CloudMessageDataEqw : Parcelable {
    /**
     * Payload with no fields. Its Parcel form is a single int.
     */
    @Serializable
    @Keep
    data object FromUnknownOriginRadiusCheckedOnServer : CloudMessageDataEqw() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) = with(dest) {
            // createFromParcel reads this int back and discards it. Dropping it on only one side
            // would shift every value read after this payload.
            writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FromUnknownOriginRadiusCheckedOnServer> =
            FromUnknownOriginRadiusCheckedOnServerCreator()

        class FromUnknownOriginRadiusCheckedOnServerCreator :
            Parcelable.Creator<FromUnknownOriginRadiusCheckedOnServer> {
            override fun createFromParcel(
                parcel: Parcel
            ): FromUnknownOriginRadiusCheckedOnServer = with(parcel) {
                readInt()

                // Returns the singleton, so identity comparisons still hold after a round trip
                // through a Parcel.
                FromUnknownOriginRadiusCheckedOnServer
            }

            override fun newArray(size: Int): Array<FromUnknownOriginRadiusCheckedOnServer?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Layout: Esdeca, then Zone, then the optional distance as a flag followed by the value.
     */
    @Serializable
    @Keep
    data class FromEsdecaRadiusCheckedOnServer(
        val fromEsdeca: Esdeca,
        var zone: Zone,
        var distanceUserEsdecaInKm: Int?
    ) : CloudMessageDataEqw() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) = with(dest) {
            // Nested parcelables write straight into the same Parcel, so their byte length sets
            // where the next field starts.
            fromEsdeca.writeToParcel(dest, flags)
            zone.writeToParcel(dest, flags)
            // For a distance of 12, this writes the ints 1 and 12. For null, it writes only 0.
            if (distanceUserEsdecaInKm != null) {
                writeInt(1)
                // The `!!` is needed because a mutable property cannot be smart-cast after the
                // null check.
                writeInt(distanceUserEsdecaInKm!!)
            } else {
                writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FromEsdecaRadiusCheckedOnServer> =
                FromEsdecaRadiusCheckedOnServerCreator()
        }

        class FromEsdecaRadiusCheckedOnServerCreator :
            Parcelable.Creator<FromEsdecaRadiusCheckedOnServer> {
            override fun createFromParcel(
                parcel: Parcel
            ): FromEsdecaRadiusCheckedOnServer = with(parcel) {
                // Constructor arguments are evaluated left to right, which fixes the read order:
                // Esdeca, Zone, flag, then the optional distance.
                FromEsdecaRadiusCheckedOnServer(
                    Esdeca.CREATOR.createFromParcel(parcel),
                    Zone.CREATOR.createFromParcel(parcel),
                    readInt().let {
                        // Any non-zero flag triggers a second readInt. A flag of 0 yields null and
                        // consumes nothing more.
                        if (it == 0) {
                            null
                        } else {
                            readInt()
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<FromEsdecaRadiusCheckedOnServer?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Same as FromEsdecaRadiusCheckedOnServer, but with radiusInKm placed between the Esdeca and
     * the Zone in both the fields and the Parcel layout.
     */
    @Serializable
    @Keep
    data class FromEsdecaCheckRadius(
        val fromEsdeca: Esdeca,
        val radiusInKm: Int,
        var zone: Zone,
        var distanceUserEsdecaInKm: Int?
    ) : CloudMessageDataEqw() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) = with(dest) {
            fromEsdeca.writeToParcel(dest, flags)
            // The radius is a plain int with no null flag, because the property is non-nullable.
            writeInt(radiusInKm)
            zone.writeToParcel(dest, flags)
            if (distanceUserEsdecaInKm != null) {
                writeInt(1)
                writeInt(distanceUserEsdecaInKm!!)
            } else {
                writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FromEsdecaCheckRadius> = FromEsdecaCheckRadiusCreator()
        }

        class FromEsdecaCheckRadiusCreator : Parcelable.Creator<FromEsdecaCheckRadius> {
            override fun createFromParcel(parcel: Parcel): FromEsdecaCheckRadius =
                with(parcel) {
                    // The second argument reads the radius. Swapping it with the Zone read would
                    // misparse every value that follows.
                    FromEsdecaCheckRadius(
                        Esdeca.CREATOR.createFromParcel(parcel),
                        readInt(),
                        Zone.CREATOR.createFromParcel(parcel),
                        readInt().let {
                            if (it == 0) {
                                null
                            } else {
                                readInt()
                            }
                        }
                    )
                }

            override fun newArray(size: Int): Array<FromEsdecaCheckRadius?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Holds Easas values keyed by int, plus an optional target Easas.
     */
    @Serializable
    @Keep
    data class FromEasasCheckRadius(
        val fromEasas: Map<Int, Easas>,
        var targetEasas: Easas?
    ) : CloudMessageDataEqw() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) = with(dest) {
            // The entry count comes first so the reader knows how many key/value pairs follow. An
            // empty map writes just 0.
            writeInt(fromEasas.size)
            // Each entry is written as its int key followed by its Easas. For example, {3: a, 7:
            // b} becomes 2, 3, a, 7, b, and then the target flag.
            fromEasas.forEach { entry ->
                writeInt(entry.key)
                entry.value.writeToParcel(dest, flags)
            }
            // Presence flag for targetEasas. The value is written only when the flag is 1.
            if (targetEasas != null) {
                writeInt(1)
                targetEasas!!.writeToParcel(dest, flags)
            } else {
                writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FromEasasCheckRadius> = FromEasasCheckRadiusCreator()
        }

        class FromEasasCheckRadiusCreator : Parcelable.Creator<FromEasasCheckRadius> {
            override fun createFromParcel(parcel: Parcel): FromEasasCheckRadius =
                with(parcel) {
                    // The count passed to repeat is read once. buildMap keeps insertion order, so
                    // the entries come back in the order they were written.
                    val fromEasas = buildMap {
                        repeat(times = readInt()) {
                            // put's arguments are evaluated left to right, so the key is read
                            // before its Easas, matching the write order.
                            put(readInt(), Easas.CREATOR.createFromParcel(parcel))
                        }
                    }

                    FromEasasCheckRadius(
                        fromEasas = fromEasas,
                        targetEasas = readInt().let {
                            if (it == 0) null
                            else Easas.CREATOR.createFromParcel(parcel)
                        }
                    )
                }

            override fun newArray(size: Int): Array<FromEasasCheckRadius?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Layout: region, then the optional distance as a flag and value, then the origin Intensity,
     * then the local Intensity.
     */
    @Serializable
    @Keep
    data class FromRegionCheckLocalIntensity(
        val fromRegion: LegacyEqwRegion,
        var distanceUserRegionInKm: Int?,
        val originIntensity: Intensity,
        val localIntensity: Intensity
    ) : CloudMessageDataEqw() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) = with(dest) {
            // Inside `with(dest)`, `this` is dest, so the region is written to the same Parcel as
            // the other fields.
            fromRegion.writeToParcel(this, flags)

            // Same null encoding as the Esdeca types: 1 and the value, or 0 alone.
            if (distanceUserRegionInKm != null) {
                writeInt(1)
                writeInt(distanceUserRegionInKm!!)
            } else {
                writeInt(0)
            }

            // The origin intensity goes before the local one. createFromParcel reads them in that
            // order into the matching named arguments.
            originIntensity.writeToParcel(dest, flags)
            localIntensity.writeToParcel(dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FromRegionCheckLocalIntensity> =
                FromRegionCheckLocalIntensityCreator()
        }

        class FromRegionCheckLocalIntensityCreator :
            Parcelable.Creator<FromRegionCheckLocalIntensity> {
            override fun createFromParcel(
                parcel: Parcel
            ): FromRegionCheckLocalIntensity = with(parcel) {
                // The named arguments are listed in the same order as the writes, and Kotlin
                // evaluates them in source order, so the reads stay aligned.
                FromRegionCheckLocalIntensity(
                    fromRegion = LegacyEqwRegion.CREATOR.createFromParcel(parcel),
                    distanceUserRegionInKm = readInt().let {
                        if (it == 0) {
                            null
                        } else {
                            readInt()
                        }
                    },
                    originIntensity = Intensity.CREATOR.createFromParcel(parcel),
                    localIntensity = Intensity.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<FromRegionCheckLocalIntensity?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Sealed container that implements Parcelable itself. Its nested types are declared as
     * subtypes of CloudMessageDataEqw, and each repeats the Parcel layout of the outer type with
     * the same name.
     */
    @Serializable
    @Keep
    sealed class NonCritical : Parcelable {
        @Serializable
        @Keep
        data object FromUnknownOriginRadiusCheckedOnServer : CloudMessageDataEqw() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(
                dest: Parcel,
                flags: Int
            ) = with(dest) {
                // The Creator below reads this single int and discards it, mirroring the outer
                // object.
                writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<FromUnknownOriginRadiusCheckedOnServer> =
                NonCriticalFromUnknownOriginRadiusCheckedOnServerCreator()

            class NonCriticalFromUnknownOriginRadiusCheckedOnServerCreator :
                Parcelable.Creator<FromUnknownOriginRadiusCheckedOnServer> {
                override fun createFromParcel(
                    parcel: Parcel
                ): FromUnknownOriginRadiusCheckedOnServer = with(parcel) {
                    readInt()

                    // Returns this nested singleton, which is a distinct object from the outer
                    // FromUnknownOriginRadiusCheckedOnServer.
                    FromUnknownOriginRadiusCheckedOnServer
                }

                override fun newArray(
                    size: Int
                ): Array<FromUnknownOriginRadiusCheckedOnServer?> =
                    arrayOfNulls(size)
            }
        }

        @Serializable
        @Keep
        data class FromEsdecaRadiusCheckedOnServer(
            val fromEsdeca: Esdeca,
            var zone: Zone,
            var distanceUserEsdecaInKm: Int?
        ) : CloudMessageDataEqw() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(
                dest: Parcel,
                flags: Int
            ) = with(dest) {
                // Same order as the outer type: Esdeca, then Zone, then the flagged distance.
                fromEsdeca.writeToParcel(dest, flags)
                zone.writeToParcel(dest, flags)
                if (distanceUserEsdecaInKm != null) {
                    writeInt(1)
                    writeInt(distanceUserEsdecaInKm!!)
                } else {
                    writeInt(0)
                }
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<FromEsdecaRadiusCheckedOnServer> =
                    NonCriticalFromEsdecaRadiusCheckedOnServerCreator()
            }

            class NonCriticalFromEsdecaRadiusCheckedOnServerCreator :
                Parcelable.Creator<FromEsdecaRadiusCheckedOnServer> {
                override fun createFromParcel(
                    parcel: Parcel
                ): FromEsdecaRadiusCheckedOnServer = with(parcel) {
                    // Reads Esdeca, then Zone, then the flag. The distance is read only when the
                    // flag is non-zero.
                    FromEsdecaRadiusCheckedOnServer(
                        Esdeca.CREATOR.createFromParcel(parcel),
                        Zone.CREATOR.createFromParcel(parcel),
                        readInt().let {
                            if (it == 0) {
                                null
                            } else {
                                readInt()
                            }
                        }
                    )
                }

                override fun newArray(size: Int): Array<FromEsdecaRadiusCheckedOnServer?> =
                    arrayOfNulls(size)
            }
        }

        @Serializable
        @Keep
        data class FromEsdecaCheckRadius(
            val fromEsdeca: Esdeca,
            val radiusInKm: Int,
            var zone: Zone,
            var distanceUserEsdecaInKm: Int?
        ) : CloudMessageDataEqw() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(
                dest: Parcel,
                flags: Int
            ) = with(dest) {
                fromEsdeca.writeToParcel(dest, flags)
                // The radius sits between the Esdeca and the Zone, as in the outer
                // FromEsdecaCheckRadius.
                writeInt(radiusInKm)
                zone.writeToParcel(dest, flags)
                if (distanceUserEsdecaInKm != null) {
                    writeInt(1)
                    writeInt(distanceUserEsdecaInKm!!)
                } else {
                    writeInt(0)
                }
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<FromEsdecaCheckRadius> =
                    NonCriticalFromEsdecaCheckRadiusCreator()
            }

            class NonCriticalFromEsdecaCheckRadiusCreator : Parcelable.Creator<FromEsdecaCheckRadius> {
                override fun createFromParcel(
                    parcel: Parcel
                ): FromEsdecaCheckRadius = with(parcel) {
                    // The read order must match the writes above: Esdeca, radius, Zone, flag, then
                    // the optional distance.
                    FromEsdecaCheckRadius(
                        Esdeca.CREATOR.createFromParcel(parcel),
                        readInt(),
                        Zone.CREATOR.createFromParcel(parcel),
                        readInt().let {
                            // A flag of 0 leaves the distance null without reading further. For
                            // example, the ints 1 and 40 give a distance of 40.
                            if (it == 0) {
                                null
                            } else {
                                readInt()
                            }
                        }
                    )
                }

                override fun newArray(size: Int): Array<FromEsdecaCheckRadius?> =
                    arrayOfNulls(size)
            }
        }
    }
}
