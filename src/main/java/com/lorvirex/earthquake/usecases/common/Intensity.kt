/*
 * Defines ten intensity levels, each with a JSON label, a coarser group label and a numeric rank
 * from 0 to 9. Only the constant name goes through a Parcel, and it is restored by name lookup.
 */
package com.lorvirex.earthquake.usecases.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName

@Keep
enum class Intensity(val serialName: String, val value: String, val level: Int) : Parcelable {
    @SerializedName("IMPERCEPTIBLE") IMPERCEPTIBLE("IMPERCEPTIBLE", "IMPERCEPTIBLE", 0),
    @SerialName("MUY LIGERO") @SerializedName("MUY LIGERO") MUY_LIGERO("MUY LIGERO", "LIGERO", 1),
    @SerializedName("LIGERO") LIGERO("LIGERO", "LIGERO", 2),
    @SerializedName("MODERADO") MODERADO("MODERADO", "MODERADO", 3),
    @SerialName("MODERADO FUERTE") @SerializedName("MODERADO FUERTE") MODERADO_FUERTE("MODERADO FUERTE", "MODERADO", 4),
    @SerializedName("FUERTE") FUERTE("FUERTE", "FUERTE", 5),
    @SerialName("MUY FUERTE") @SerializedName("MUY FUERTE") MUY_FUERTE("MUY FUERTE", "FUERTE", 6),
    @SerializedName("VIOLENTO") VIOLENTO("VIOLENTO", "FUERTE", 7),
    @SerialName("MUY VIOLENTO") @SerializedName("MUY VIOLENTO") MUY_VIOLENTO("MUY VIOLENTO", "FUERTE", 8),
    @SerializedName("EXTREMO") EXTREMO("EXTREMO", "FUERTE", 9);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This writes the constant name (for example MUY_LIGERO, not the serialName "MUY LIGERO")
        // because createFromParcel resolves it with valueOf, which throws IllegalArgumentException
        // for any undeclared name.
        parcel.writeString(name)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on the enum, where
     * Parcelable lookup expects it.
     */
    companion object CREATOR : Parcelable.Creator<Intensity> {
        override fun createFromParcel(parcel: Parcel): Intensity {
            val enum = parcel.readString()!!;
            return Intensity.valueOf(enum)
        }

        override fun newArray(size: Int): Array<Intensity?> {
            return arrayOfNulls(size)
        }
    }
}
