/*
 * Gives how far, in km, a quake's P and S waves have spread since its origin, from elapsed time on
 * the server-corrected clock. Its whole-number km/s speeds are also used by ETA.
 */
package com.lorvirex.earthquake.provider.alerts.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.time.ServerTimeSync

@Keep
data class Phase(
    val pPhaseProgressInKm: Double,
    val sPhaseProgressInKm: Double,
) : Parcelable {
    companion object {
        private const val TAG = "Phase"

        const val P_PHASE_SPEED_IN_KM_PER_SEC = 8   // 8
        const val S_PHASE_SPEED_IN_KM_PER_SEC = 5
        /**
         * Per-millisecond speeds are the km/s values divided by 1000.0 in floating point, 0.008
         * and 0.005.
         */
        private const val P_PHASE_SPEED_IN_KM_PER_MILLI = P_PHASE_SPEED_IN_KM_PER_SEC / 1000.0
        private const val S_PHASE_SPEED_IN_KM_PER_MILLI =
            S_PHASE_SPEED_IN_KM_PER_SEC / 1000.0

        @JvmField
        val CREATOR = object : Parcelable.Creator<Phase> {
            override fun createFromParcel(parcel: Parcel) =
                Phase(parcel)

            override fun newArray(size: Int): Array<Phase?> = arrayOfNulls(size)
        }

        /**
         * Multiplies speed per ms by elapsed ms, so 2000 ms gives P 16.0 km and S 10.0 km; an
         * origin later than server time gives a negative elapsed time, clamped to 0.0.
         */
        fun fromElapsedTime(originMillis: Long): Phase {
            val serverTime = ServerTimeSync.getCorrectedCurrentTimeMillis()
            val elapsedTimeInMillis = (serverTime - originMillis ).toDouble()
            val pPhaseProgressInKm =
                (P_PHASE_SPEED_IN_KM_PER_MILLI * elapsedTimeInMillis).coerceAtLeast(0.0)
            val sPhaseProgressInKm =
                (S_PHASE_SPEED_IN_KM_PER_MILLI * elapsedTimeInMillis).coerceAtLeast(0.0)
            return Phase(pPhaseProgressInKm, sPhaseProgressInKm).also {
                it.toString()
            }
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes P before S, matching the read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(pPhaseProgressInKm)
        dest.writeDouble(sPhaseProgressInKm)
    }
}
