/*
 * A thin layer over RegionLookup and Coordinate for the map screens, plus the countdown to the
 * shaking. Many functions are only other names for the same lookup, ring or countdown and pass
 * their arguments on unchanged. The countdown takes the origin from epoch milliseconds when
 * positive, otherwise from a Date. It measures elapsed time on the server-corrected clock and
 * subtracts that from the S-wave travel time.
 */
package geo

import android.content.Context
import app.alertmanager.RegionLookup
import com.lorvirex.earthquake.util.Coordinate
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import java.util.Date

/**
 * Places and rings of the alert and event maps: an epicenter id read into [name, latitude,
 * longitude] (RegionLookup), the shaded circle drawn around a point, and the seconds left until the
 * shaking reaches the user.
 */
object CoordinateParser {
    /** Speed of the S wave, the strong shaking, in km/s. */
    private const val S_WAVE_KM_PER_SECOND = 3.5

    /** [name, latitude, longitude, sound] of an epicenter id. */
    fun parse(epicenter: String): Array<String> = RegionLookup.getRegionDetails(epicenter)

    /**
     * A null id is passed on to the same lookup as an empty one.
     */
    fun parseEpicenter(epicenter: String?): Array<String> = parse(epicenter ?: "")

    /**
     * Callers read indexes 1 and 2 of the result as latitude and longitude.
     */
    fun splitFields(epicenter: String): Array<String> = parse(epicenter)

    fun splitCoordinates(epicenter: String): Array<String> = parse(epicenter)

    /**
     * Runs the same lookup as parse under another name.
     */
    fun coordinatesOf(place: String): Array<String> = parse(place)

    /** Whether a picked address lies inside the area the alerts cover. */
    fun isSupportedLocation(context: Context, location: Coordinate?): Boolean =
        location != null && RegionLookup.isInsideCoverage(context, location)

    /** A filled circle of [radiusKm] around [center], drawn with [pointCount] points. */
    fun createRing(
        center: Coordinate,
        radiusKm: Double,
        pointCount: Int,
        color: String,
        opacity: Double
    ): PolygonAnnotationOptions? = Coordinate.createCircleFeature(center, radiusKm, pointCount, color, opacity)

    /**
     * This and the three functions after it are other names for createRing. Their nullable result
     * comes straight from createCircleFeature.
     */
    fun createCircle(center: Coordinate, radiusKm: Double, pointCount: Int, color: String, opacity: Double) =
        createRing(center, radiusKm, pointCount, color, opacity)

    fun circlePolygon(center: Coordinate, radiusKm: Double, pointCount: Int, color: String, opacity: Double) =
        createRing(center, radiusKm, pointCount, color, opacity)

    fun buildCircle(center: Coordinate, radiusKm: Double, pointCount: Int, color: String, opacity: Double) =
        createRing(center, radiusKm, pointCount, color, opacity)

    fun buildFillOptions(center: Coordinate, radiusKm: Double, pointCount: Int, color: String, opacity: Double) =
        createRing(center, radiusKm, pointCount, color, opacity)

    /** Seconds since the origin: [originMillis] when set, else [originDate]. */
    fun elapsedSeconds(originMillis: Long, originDate: Date): Long {
        // An originMillis of 0 or below counts as unset, so the Date is used instead.
        val origin = if (originMillis > 0) originMillis else originDate.time
        // Integer division drops the fraction, so 2,999 ms gives 2 s. An origin later than the
        // corrected clock gives a negative count.
        return (app.time.ServerTimeSync.correctedCurrentTimeMillis - origin) / 1000
    }

    /**
     * This and offsetSeconds are other names for elapsedSeconds.
     */
    fun elapsedSecondsSince(originMillis: Long, originDate: Date): Long = elapsedSeconds(originMillis, originDate)

    fun offsetSeconds(originMillis: Long, originDate: Date): Long = elapsedSeconds(originMillis, originDate)

    /** Seconds until the S wave has travelled [distanceKm] from an origin at [originMillis] / [originDate]. */
    fun estimateEta(distanceKm: Number, originDate: Date, originMillis: Long): Long =
        ((distanceKm.toDouble() / S_WAVE_KM_PER_SECOND).toLong() - elapsedSeconds(originMillis, originDate))
            .coerceAtLeast(0L)

    /**
     * Runs the same countdown as estimateEta. For example, 72 km / 3.5 = 20.57 is cut to 20 s, and
     * with 8 s elapsed 12 s remain. At 20 km, 5 - 8 = -3 is raised to 0, meaning the shaking is
     * due now.
     */
    fun etaFor(distanceKm: Number, originDate: Date, originMillis: Long): Long =
        estimateEta(distanceKm, originDate, originMillis)

    /** As [estimateEta]: a drill counts down from its own origin as an alert does. */
    fun estimateEewEta(distanceKm: Number, originDate: Date, originMillis: Long, drill: Boolean): Long =
        estimateEta(distanceKm, originDate, originMillis)

    /**
     * Another name for estimateEewEta, with simulated passed on as drill. remainingSeconds and
     * computeEta below do the same.
     */
    fun etaForEpicenter(distanceKm: Number, originDate: Date, originMillis: Long, simulated: Boolean): Long =
        estimateEewEta(distanceKm, originDate, originMillis, simulated)

    fun remainingSeconds(distanceKm: Number, originDate: Date, originMillis: Long, drill: Boolean): Long =
        estimateEewEta(distanceKm, originDate, originMillis, drill)

    fun computeEta(distanceKm: Number, originDate: Date, originMillis: Long, drill: Boolean): Long =
        estimateEewEta(distanceKm, originDate, originMillis, drill)
}
