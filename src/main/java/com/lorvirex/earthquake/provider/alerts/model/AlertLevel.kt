/*
 * Maps a quake alert to one of four zones, then turns a zone, intensity or magnitude into display
 * values: text and icon resource ids, hex colour strings, colour resources, sound URIs and
 * magnitude keys. A zone comes either from distance against a radius (zoneFor, via computeZone) or
 * straight from an incoming cloud message (zoneOf). Every lookup is a pure when over its input
 * except zoneSoundUri, which reads sound preferences and probes a chosen custom file through the
 * app context. Magnitude lookups share whole-number cut-offs from 3 to 8, and intensity lookups
 * share one three-band grouping.
 */
package com.lorvirex.earthquake.provider.alerts.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import sounds.AlertSounds
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.R.string as StringRes
import app.resources.StringResourceIds
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.usecases.common.Intensity

object AlertLevel {
    /**
     * These values are stored under ALERT_SOUND_SELECTION and matched in zoneSoundUri for the
     * warning-zone sound; a stored string that matches none of them falls back to the default
     * sound.
     */
    object WarningAlertSoundCodes {
        const val Default = "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND"
        const val CbsAlert = "com.lorvirex.earthquake.CBS_ALERT_SOUND"
        const val Custom = "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND"
    }


    /**
     * Default and Custom reuse the warning codes' strings, but they are read from
     * MINOR_EARTHQUAKES_SOUND_SELECTION, so the two choices stay independent, and there is no
     * CbsAlert option here.
     */
    object MinorAlertSoundCodes {
        const val Default = "com.lorvirex.earthquake.DEFAULT_ALERT_SOUND"
        const val Custom = "com.lorvirex.earthquake.CUSTOM_ALERT_SOUND"
    }

    /**
     * Levels run from 3 for WARNING down to 0 for NOT_SET. computeZone never yields NOT_SET, and
     * every zone lookup in this object treats NOT_SET exactly as ADVISORY.
     */
    @Keep
    enum class Zone(val level: Int) : Parcelable {
        WARNING(3),
        WATCH(2),
        ADVISORY(1),
        NOT_SET(0),
        ;

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the constant's name is written, not level or ordinal, so reading it back depends on
         * that name still existing.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        class ZoneCreator : Parcelable.Creator<Zone> {
            override fun createFromParcel(parcel: Parcel): Zone {
                // valueOf throws IllegalArgumentException if the parcel holds a name that is not a
                // Zone constant.
                return valueOf(parcel.readString())
            }

            override fun newArray(size: Int): Array<Zone?> {
                return arrayOfNulls(size)
            }
        }
        
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Zone> = ZoneCreator()
        }
    }

    /**
     * Critical alerts are a warning inside the radius and a watch up to one and a half radii;
     * other alerts are a watch inside the radius. Anything farther is an advisory.
     */
    private fun computeZone(isCritical: Boolean, distance: Int, radius: Int): Zone {
        // With radius 100, a critical alert at distance 100 is WARNING, at 150 it is WATCH because
        // 150 ≤ 100 + 50.0, and at 151 it is ADVISORY. The sum is a Double, so radius 101 gives a
        // limit of 151.5 and distance 151 is still WATCH.
        if (isCritical) {
            if (distance <= radius) {
                return Zone.WARNING
            } else {
                return if (distance <= radius + (0.5 * radius)) Zone.WATCH else Zone.ADVISORY
            }
        } else {
            // Non-critical alerts have no outer band: with radius 100, the zone is WATCH up to 100
            // and ADVISORY from 101.
            if (distance <= radius) {
                return Zone.WATCH
            } else {
                return Zone.ADVISORY
            }
        }
    }

    /**
     * This public entry point reorders the arguments for computeZone and returns its result
     * unchanged, so the result is WARNING, WATCH or ADVISORY but never NOT_SET.
     */
    fun zoneFor(distance: Int, radius: Int, isCritical: Boolean): Zone {
        val zone = computeZone(isCritical, distance, radius)
        zone.toString()
        return zone
    }

    // ----------------------------------------------------------------------------------- RESOURCE VALUES

    fun intensityTextRes(intensity: Intensity, isDarkTheme: Boolean): Int {
        // DARK_THEME
        if (isDarkTheme) return when (intensity) {
            // The when lists every Intensity constant with no else, so adding a constant stops
            // this compiling until it is placed in a band. The same three bands recur in
            // intensityColor and intensityIconRes.
            Intensity.IMPERCEPTIBLE, Intensity.MUY_LIGERO, Intensity.LIGERO -> StringResourceIds.h
            Intensity.MODERADO, Intensity.MODERADO_FUERTE -> StringResourceIds.n
            Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO,
            Intensity.MUY_VIOLENTO, Intensity.EXTREMO -> StringResourceIds.q
        }

        // LIGHT_THEME
        return when (intensity) {
            // The light-theme ids g, y and X are the same ones zoneTextRes returns for ADVISORY,
            // WATCH and WARNING.
            Intensity.IMPERCEPTIBLE, Intensity.MUY_LIGERO, Intensity.LIGERO -> StringResourceIds.g
            Intensity.MODERADO, Intensity.MODERADO_FUERTE -> StringResourceIds.y
            Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO,
            Intensity.MUY_VIOLENTO, Intensity.EXTREMO -> StringResourceIds.X
        }
    }


    fun magnitudeTextRes(magnitude: Double): Int {
        return when {
            // Tests run from the top band down and the first true one wins: 5.9 fails 8, 7 and 6
            // and stops at 5. NaN fails every comparison and reaches else, just like values below
            // 3.
            magnitude < 3 -> StringResourceIds.h
            magnitude >= 8 -> StringResourceIds.v
            magnitude >= 7 -> StringResourceIds.u
            magnitude >= 6 -> StringResourceIds.t
            magnitude >= 5 -> StringResourceIds.q
            magnitude >= 4 -> StringResourceIds.n
            magnitude >= 3 -> StringResourceIds.k
            else -> StringResourceIds.h
        }
    }

    /**
     * These ids are the light-theme ids of intensityTextRes, so a zone and a light-theme intensity
     * band share them.
     */
    fun zoneTextRes(zone: Zone): Int {
        return when (zone) {
            Zone.WARNING -> StringResourceIds.X
            Zone.WATCH -> StringResourceIds.y
            Zone.ADVISORY, Zone.NOT_SET -> StringResourceIds.g
        }
    }

    fun zoneStringRes(zone: Zone): Int {
        return when (zone) {
            Zone.WARNING ->  StringRes.I0
            Zone.WATCH ->  StringRes.H0
            Zone.ADVISORY, Zone.NOT_SET -> StringRes.G0
        }
    }

    /**
     * Dark-theme colours for the three bands. The light-theme set below uses the same hex values
     * that zoneColor returns for ADVISORY, WATCH and WARNING.
     */
    fun intensityColor(intensity: Intensity, isDarkTheme: Boolean): String {
        // DARK_THEME
        if (isDarkTheme) return when (intensity) {
            Intensity.IMPERCEPTIBLE, Intensity.MUY_LIGERO, Intensity.LIGERO -> "#6AAC62"
            Intensity.MODERADO, Intensity.MODERADO_FUERTE -> "#FF5AFF"
            Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO,
            Intensity.MUY_VIOLENTO, Intensity.EXTREMO -> "#AA5765"
        }

        // LIGHT_THEME
        return when (intensity) {
            Intensity.IMPERCEPTIBLE, Intensity.MUY_LIGERO, Intensity.LIGERO -> "#00696b"
            Intensity.MODERADO, Intensity.MODERADO_FUERTE -> "#D2B921"
            Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO,
            Intensity.MUY_VIOLENTO, Intensity.EXTREMO -> "#c00000"
        }

    }

    /**
     * Uses the same cut-offs as magnitudeTextRes: 4.0 gives "#E69251" and 2.99 gives "#6AAC62".
     */
    fun magnitudeColor(magnitude: Double): String {
        return when {
            magnitude < 3 -> "#6AAC62"
            magnitude >= 8 -> "#A24AA1"
            magnitude >= 7 -> "#FF5AFF"
            magnitude >= 6 -> "#AA5765"
            magnitude >= 5 -> "#ED5F5B"
            magnitude >= 4 -> "#E69251"
            magnitude >= 3 -> "#EED15C"
            else -> "#6AAC62"
        }
    }

    /**
     * @param zone: Zone
     * @return Hexadecimal color value
     */
    fun zoneColor(zone: Zone): String {
        return when (zone) {
            Zone.WARNING -> "#c00000"
            Zone.WATCH -> "#D2B921"
            Zone.ADVISORY, Zone.NOT_SET-> "#00696b"
        }
    }

    fun intensityIconRes(intensity: Intensity): Int {
        return when (intensity) {
            Intensity.IMPERCEPTIBLE, Intensity.MUY_LIGERO, Intensity.LIGERO -> DrawableResourceIds.i
            Intensity.MODERADO, Intensity.MODERADO_FUERTE -> DrawableResourceIds.k
            Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO,
            Intensity.MUY_VIOLENTO, Intensity.EXTREMO -> DrawableResourceIds.o
        }
    }

    fun magnitudeIconRes(magnitude: Double): Int {
        return when {
            magnitude < 3 -> DrawableResourceIds.v
            magnitude >= 8 -> DrawableResourceIds.B
            magnitude >= 7 -> DrawableResourceIds.A
            magnitude >= 6 -> DrawableResourceIds.z
            magnitude >= 5 -> DrawableResourceIds.y
            magnitude >= 4 -> DrawableResourceIds.x
            magnitude >= 3 -> DrawableResourceIds.w
            else -> DrawableResourceIds.v
        }
    }

    fun zoneColorResId(zone: Zone): Int {
        return when (zone) {
            Zone.WARNING -> R.color.zone_warning_color
            Zone.WATCH -> R.color.zone_watch_color
            Zone.ADVISORY, Zone.NOT_SET -> R.color.zone_advisory_color
        }
    }

    /** Text and icons drawn on the zone colour: dark on the light watch colour, light otherwise. */
    fun getAlertColorContrast(zone: Zone): Int =
        if (zone == Zone.WATCH) android.R.color.black else android.R.color.white

    /**
     * WARNING, WATCH and ADVISORY reuse the icons intensityIconRes gives the FUERTE-and-above,
     * MODERADO and IMPERCEPTIBLE-to-LIGERO bands.
     */
    fun zoneIconRes(zone: Zone): Int {
        return when (zone) {
            Zone.WARNING -> DrawableResourceIds.o
            Zone.WATCH -> DrawableResourceIds.k
            Zone.ADVISORY, Zone.NOT_SET -> DrawableResourceIds.i
        }
    }

    /**
     * Keys follow the floor band: 2.9 gives "m2", 3.0 gives "m3", and anything from 8 up, such as
     * 9.1, gives "m8".
     */
    fun magnitudeKey(magnitude: Double): String {
        return when {
            magnitude < 3 -> "m2"
            magnitude >= 8 -> "m8"
            magnitude >= 7 -> "m7"
            magnitude >= 6 -> "m6"
            magnitude >= 5 -> "m5"
            magnitude >= 4 -> "m4"
            magnitude >= 3 -> "m3"
            else -> "m2"
        }
    }

    /**
     * WARNING uses its own sound setting, which has a CBS option, while all other zones share the
     * minor-quake setting. The result depends on the stored preferences and the content resolver
     * at the time of the call.
     */
    fun zoneSoundUri(zone: Zone): Uri? {
        when (zone) {
            Zone.WARNING -> {
                val checkedSoundId = PreferenceStore.getString(
                    PreferenceKey.ALERT_SOUND_SELECTION,
                    WarningAlertSoundCodes.Default
                )

                return when (checkedSoundId) {
                    WarningAlertSoundCodes.Default -> {
                        AlertSounds.getDefaultAlertSound()
                    }
                    WarningAlertSoundCodes.CbsAlert -> {
                        AlertSounds.getCbsAlertSound()
                    }
                    WarningAlertSoundCodes.Custom -> {
                        // An empty stored URI, or one that Uri.parse rejects, becomes null and so
                        // leads to the default warning sound rather than an error.
                        val criticalUri: Uri? = try {
                            val customCriticalUriString = PreferenceStore.getString(
                                PreferenceKey.ALERT_SOUND_SELECTION_URI,
                                ""
                            )
                            if (customCriticalUriString.isNotEmpty()) Uri.parse(customCriticalUriString) else null
                        } catch (ex: Exception) {
                            null
                        }

                        if (criticalUri == null) {
                            return AlertSounds.getDefaultAlertSound()
                        }

                        // ----------------------------------------------------------------------------------- VERIFY THAT URI IS ACCESSIBLE
                        try {
                            // The file is opened read-only only to prove it can still be read; use
                            // closes the descriptor at once, and any exception, such as a revoked
                            // permission or a deleted file, returns the default sound. If the
                            // context or resolver is null, the chain yields null, use on null does
                            // nothing, and the URI is returned unchecked.
                            ApplicationCore.getContext()?.contentResolver?.openFileDescriptor(criticalUri!!, "r").use { descriptor -> }
                        } catch (ex: Exception) {
                            return AlertSounds.getDefaultAlertSound()
                        }
                        criticalUri!!
                    }
                    else -> {
                        // Unrecognized stored value
                        AlertSounds.getDefaultAlertSound()
                    }
                }
            }

            // WATCH, ADVISORY and NOT_SET all take this branch. It mirrors the warning branch but
            // has no CBS choice, and the minor sound is every fallback.
            Zone.WATCH, Zone.ADVISORY, Zone.NOT_SET -> {
                val checkedMinorEarthquakesSoundId = PreferenceStore.getString(
                    PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION,
                    MinorAlertSoundCodes.Default
                )

                return when (checkedMinorEarthquakesSoundId) {
                    MinorAlertSoundCodes.Default -> {
                        AlertSounds.getMinorAlertSound()
                    }
                    MinorAlertSoundCodes.Custom -> {
                        val minorUri: Uri? = try {
                            val customMinorUriString = PreferenceStore.getString(
                                PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION_URI,
                                ""
                            )
                            if (customMinorUriString.isNotEmpty()) Uri.parse(customMinorUriString) else null
                        } catch (ex: Exception) {
                            null
                        }

                        if (minorUri == null) {
                            return AlertSounds.getMinorAlertSound()
                        }

                        // ----------------------------------------------------------------------------------- VERIFY THAT URI IS ACCESSIBLE
                        try {
                            // Same read-only probe as in the warning branch, except that a failure
                            // returns the minor sound.
                            ApplicationCore.getContext()?.contentResolver?.openFileDescriptor(minorUri!!, "r").use { descriptor -> }
                        } catch (ex: Exception) {
                            return AlertSounds.getMinorAlertSound()
                        }
                        minorUri!!
                    }
                    else -> {
                        // Unrecognized stored value
                        AlertSounds.getMinorAlertSound()
                    }
                }
            }
        }
    }

    fun zoneSubtitleRes(zone: Zone): Int {
        return when (zone) {
            Zone.WARNING -> StringResourceIds.B
            Zone.WATCH -> StringResourceIds.A
            Zone.ADVISORY, Zone.NOT_SET -> StringResourceIds.z
        }
    }

    /**
     * Some message types carry their own zone, and the rest have a zone fixed here or derived from
     * local intensity. FromEasasCheckRadius and the critical unknown-origin type are WARNING, and
     * the non-critical unknown-origin type is WATCH, with no distance involved.
     */
    fun zoneOf(data: CloudMessageDataEqw): Zone {
        when (data) {
            is CloudMessageDataEqw.FromEasasCheckRadius -> return Zone.WARNING
            is CloudMessageDataEqw.FromEsdecaCheckRadius -> return data.zone

            is CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius -> return data.zone

            is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer -> return data.zone
            is CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer ->return data.zone

            is CloudMessageDataEqw.FromRegionCheckLocalIntensity -> {
                return when {
                    // Compares Intensity level numbers: FUERTE's level or above is WARNING, from
                    // MUY_LIGERO's level up to below FUERTE's is WATCH, and anything lower is
                    // ADVISORY.
                    data.localIntensity.level >= Intensity.FUERTE.level -> Zone.WARNING
                    data.localIntensity.level >= Intensity.MUY_LIGERO.level -> Zone.WATCH
                    else -> Zone.ADVISORY
                }
            }

            is CloudMessageDataEqw.FromUnknownOriginRadiusCheckedOnServer -> return Zone.WARNING
            is CloudMessageDataEqw.NonCritical.FromUnknownOriginRadiusCheckedOnServer -> return Zone.WATCH
        }
    }

}
