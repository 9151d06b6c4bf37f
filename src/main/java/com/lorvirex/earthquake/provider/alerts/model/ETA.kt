/*
 * Holds the seconds left until a quake's P and S waves reach a point. Companion factories compute
 * them from a distance and the wave speeds in Phase, and the pair is parceled as two longs.
 */
package com.lorvirex.earthquake.provider.alerts.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.time.ServerTimeSync
import java.util.concurrent.TimeUnit

@Keep
data class ETA(
    val pPhaseEtaInSec: Long,
    val sPhaseEtaInSec: Long,
) : Parcelable {
    companion object {
        private const val TAG = "ETA"
        @JvmField
        val CREATOR = object : Parcelable.Creator<ETA> {
            override fun createFromParcel(parcel: Parcel) = ETA(parcel)
            override fun newArray(size: Int): Array<ETA?> = arrayOfNulls(size)
        }

        /**
         * Subtracts the whole seconds since origin, taken from the server-corrected clock, from
         * the travel time, and Int-by-Int division drops fractions: 100 km with 5 s elapsed gives
         * P 100/8=12-5=7 and S 100/5=20-5=15, and a wave that has already passed clamps to 0.
         */
        fun fromDistanceAndTime(distanceKm: Int, originMillis: Long): ETA {
            val serverTime = ServerTimeSync.getCorrectedCurrentTimeMillis()
            val pPhaseEtaInSec = (distanceKm / Phase.P_PHASE_SPEED_IN_KM_PER_SEC
                    - TimeUnit.MILLISECONDS.toSeconds(serverTime - originMillis)).coerceAtLeast(0)
            val sPhaseEtaInSec = (distanceKm / Phase.S_PHASE_SPEED_IN_KM_PER_SEC
                    - TimeUnit.MILLISECONDS.toSeconds(serverTime - originMillis)).coerceAtLeast(0)

            return ETA(pPhaseEtaInSec, sPhaseEtaInSec).also {
                it.toString()
            }
        }

        /**
         * Travel time alone, still truncated by integer division, so 100 km gives 12 and 20.
         */
        fun fromDistance(distanceKm: Int): ETA {
            val pPhaseEtaInSec =
                (distanceKm / Phase.P_PHASE_SPEED_IN_KM_PER_SEC.toLong()).coerceAtLeast(0)
            val sPhaseEtaInSec =
                (distanceKm / Phase.S_PHASE_SPEED_IN_KM_PER_SEC.toLong()).coerceAtLeast(0)

            return ETA(pPhaseEtaInSec, sPhaseEtaInSec).also {
                it.toString()
            }
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes P before S, the order the Parcel constructor reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(pPhaseEtaInSec)
        dest.writeLong(sPhaseEtaInSec)
    }
}
