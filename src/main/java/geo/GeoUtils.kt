/*
 * Decides whether a coordinate lies inside a polygon of latitude/longitude points, treating
 * degrees as flat coordinates for the crossing test. Points just outside can optionally be
 * accepted by measuring their true distance to each edge.
 */
package geo

import android.location.Location
import com.lorvirex.earthquake.util.Coordinate

/** Point-in-area tests on lists of coordinates (a closed or open ring of points). */
object GeoUtils {
    /** How far outside the border a point still counts as inside when the edge radius is used. */
    private const val EDGE_RADIUS_METERS = 1000.0

    /** Ray casting on latitude/longitude; with useEdgeRadius, points near the border count as inside. */
    fun isPointInPolygon(point: Coordinate, polygon: List<Coordinate>, useEdgeRadius: Boolean): Boolean {
        // Fewer than three points never contain anything, even with the edge radius.
        if (polygon.size < 3) return false
        var inside = false
        // j starts at the last index, so the closing edge from the last point back to the first is
        // tested too.
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            // Counts the edges crossed by a ray from the point toward larger longitude. The
            // division only runs when the edge's two ends straddle the point's latitude, so it
            // never divides by zero. Example: a square with corners at 0 and 10 and the point (5,
            // 5) crosses only the edge at longitude 10, so the point is inside.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) /
                (b.latitude - a.latitude) + a.longitude
            ) inside = !inside
            j = i
        }
        if (inside || !useEdgeRadius) return inside
        // Only reached for outside points, and the modulo closes the ring at the last index.
        return polygon.indices.any { distanceToSegment(point, polygon[it], polygon[(it + 1) % polygon.size]) <= EDGE_RADIUS_METERS }
    }

    fun containsLocation(point: Coordinate, polygon: List<Coordinate>, useEdgeRadius: Boolean): Boolean =
        isPointInPolygon(point, polygon, useEdgeRadius)

    /** Metres from the point to the segment a-b, on a local flat projection. */
    private fun distanceToSegment(p: Coordinate, a: Coordinate, b: Coordinate): Double {
        // A degree of longitude shrinks with latitude, so at 60° the scale is 0.5.
        val scale = Math.cos(Math.toRadians(p.latitude))
        val ax = (a.longitude - p.longitude) * scale
        val ay = a.latitude - p.latitude
        val bx = (b.longitude - p.longitude) * scale
        val by = b.latitude - p.latitude
        val dx = bx - ax
        val dy = by - ay
        val lengthSq = dx * dx + dy * dy
        // t projects the point onto the segment and is clamped to 0..1 so the nearest point stays
        // between a and b. A zero-length segment uses a.
        val t = if (lengthSq == 0.0) 0.0 else (-(ax * dx + ay * dy) / lengthSq).coerceIn(0.0, 1.0)
        val nearest = Coordinate(p.latitude + ay + t * dy, p.longitude + (ax + t * dx) / scale)
        val result = FloatArray(1)
        Location.distanceBetween(p.latitude, p.longitude, nearest.latitude, nearest.longitude, result)
        return result[0].toDouble()
    }
}
