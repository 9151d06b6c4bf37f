/*
 * Converts geographic points for parcelling, for Mapbox annotations and for circle outlines, and
 * loads a bundled coverage area. Coordinate is a latitude/longitude pair that serializes through
 * kotlinx and parcels through a hand-written CREATOR. The companion's builders turn a list of
 * coordinates, or a centre and a radius, into Mapbox polygon or polyline options, switching to
 * longitude-first Points. Each builder returns null instead of throwing when construction fails.
 * loadCoveragePolygon reads a GeoJSON asset into Coordinates and falls back to an empty list.
 */
package com.lorvirex.earthquake.util

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.mapbox.geojson.Point
import com.lorvirex.earthquake.usecases.common.GeoJsonFeatureCollection
import logging.ErrorLogger
import app.serialization.JsonProvider
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Keep
@Serializable
@SerialName("coordinate")
data class Coordinate(val latitude: Double, val longitude: Double) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Latitude is written before longitude, and createFromParcel reads in the same order, so the
     * two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Coordinate> = object : Parcelable.Creator<Coordinate> {
            override fun createFromParcel(parcel: Parcel): Coordinate {
                // Kotlin evaluates arguments from left to right, so the first double read becomes
                // latitude, which matches writeToParcel.
                return Coordinate(parcel.readDouble(), parcel.readDouble())
            }

            override fun newArray(size: Int): Array<Coordinate?> {
                return arrayOfNulls(size)
            }
        }

        fun toPolygon(
            from: List<Coordinate>,
            color: String,
            fillColor: Double
        ): PolygonAnnotationOptions? {
            return try {
                val points = mutableListOf<Point>()
                for (coordinate in from) {
                    // Point.fromLngLat takes longitude first, the reverse of Coordinate's field
                    // order.
                    val point = Point.fromLngLat(coordinate.longitude, coordinate.latitude)
                    points.add(point)
                }
                // The points are wrapped in a one-element list because polygon options take a list
                // of rings; this builds only an outer ring, with no holes.
                PolygonAnnotationOptions()
                    .withPoints(listOf(points))
                    .withFillColor(color)
                    .withFillOpacity(fillColor)
            } catch (e: Exception) {
                e.toString()
                null
            }
        }

        fun createCirclePoints(
            from: Coordinate,
            radiusKm: Double,
            pointCount: Int
        ): List<Coordinate>? {
            return try {
                val points = mutableListOf<Coordinate>()
                // latitudeDegreePerKm scales with 1/cos(latitude) and is added to longitude below.
                // At latitude 60°, cos is 0.5, so a 10 km radius spans about 10/(0.5×111.319) ≈
                // 0.18° of longitude but only 10/110.574 ≈ 0.09° of latitude.
                val latitudeDegreePerKm =
                    radiusKm / (Math.cos(from.latitude * PI / 180) * 111.319)
                val longitudeDegreePerKm = radiusKm / 110.574

                //Calculate each point on the circumference, every 360/points degrees
                val step = 2 * PI / pointCount
                // The range is inclusive, which gives pointCount+1 points. At i = pointCount the
                // angle is 2π, so the last point repeats the first and closes the ring. For
                // example, pointCount 4 gives angles 0, π/2, π, 3π/2 and 2π.
                for (i in 0..pointCount) {
                    val angle = step * i
                    // Latitude moves by the sine and longitude by the cosine, so angle 0 lies due
                    // east of the centre and the points run counter-clockwise through north.
                    val deltaLatitude = longitudeDegreePerKm * sin(angle)
                    val deltaLongitude = latitudeDegreePerKm * cos(angle)
                    val point = Coordinate(
                        from.latitude + deltaLatitude, from.longitude + deltaLongitude
                    )
                    points.add(point)
                }
                points
            } catch (e: Exception) {
                e.toString()
                null
            }
        }

        fun createCircleFeature(
            from: Coordinate,
            radiusKm: Double,
            pointCount: Int,
            color: String,
            fillOpacity: Double
        ): PolygonAnnotationOptions? {
            // Uses the same ring calculation as createCirclePoints, but feeds the points straight
            // into a filled polygon.
            return try {
                val points = mutableListOf<Point>()
                val latitudeDegreePerKm =
                    radiusKm / (Math.cos(from.latitude * PI / 180) * 111.319)
                val longitudeDegreePerKm = radiusKm / 110.574

                //Calculate each point on the circumference, every 360/points degrees
                val step = 2 * PI / pointCount
                for (i in 0..pointCount) {
                    val angle = step * i
                    val deltaLatitude = longitudeDegreePerKm * sin(angle)
                    val deltaLongitude = latitudeDegreePerKm * cos(angle)
                    val latitude = from.latitude + deltaLatitude
                    val longitude = from.longitude + deltaLongitude
                    val point = Point.fromLngLat(longitude, latitude)
                    points.add(point)
                }
                PolygonAnnotationOptions()
                    .withPoints(listOf(points))
                    .withFillColor(color)
                    .withFillOpacity(fillOpacity)
            } catch (e: Exception) {
                e.toString()
                null
            }
        }

        fun createCircleGeometry(
            from: Coordinate,
            radiusKm: Double,
            pointCount: Int,
            color: String,
            fillOpacity: Double
        ): PolylineAnnotationOptions? {
            // Builds the same closed ring as an outline; fillOpacity sets the line opacity here,
            // and the repeated last point makes the line meet its start.
            return try {
                val points = mutableListOf<Point>()
                val latitudeDegreePerKm =
                    radiusKm / (Math.cos(from.latitude * PI / 180) * 111.319)
                val longitudeDegreePerKm = radiusKm / 110.574

                //Calculate each point on the circumference, every 360/points degrees
                val step = 2 * PI / pointCount
                for (i in 0..pointCount) {
                    val angle = step * i
                    val deltaLatitude = longitudeDegreePerKm * sin(angle)
                    val deltaLongitude = latitudeDegreePerKm * cos(angle)
                    val latitude = from.latitude + deltaLatitude
                    val longitude = from.longitude + deltaLongitude
                    val point = Point.fromLngLat(longitude, latitude)
                    points.add(point)
                }
                PolylineAnnotationOptions()
                    .withPoints(points)
                    .withLineColor(color)
                    .withLineOpacity(fillOpacity)
            } catch (e: Exception) {
                e.toString()
                null
            }
        }

        fun loadCoveragePolygon(context: Context): List<Coordinate> {
            return try {
                // The asset must hold a FeatureCollection, and only the first ring of its first
                // feature is used.
                val inputStream = context.resources.assets.open("coverage_area.geojson");
                val json = inputStream.bufferedReader().use { it.readText() }
                inputStream.close()
                val polygon =
                    JsonProvider.json.decodeFromString(GeoJsonFeatureCollection.serializer(), json).features[0].geometry.coordinates[0]
                val coordinates = mutableListOf<Coordinate>()
                for (point in polygon) {
                    // GeoJSON positions are ordered [longitude, latitude], so index 1 is latitude.
                    val latitude = point[1]
                    val longitude = point[0]
                    coordinates += Coordinate(latitude, longitude)
                }
                coordinates.toString()
                coordinates
            } catch (e: Exception) {
                ErrorLogger.report(e)
                e.toString()
                emptyList()
            }
        }

        private const val TAG = "Coordinate"
    }
}
