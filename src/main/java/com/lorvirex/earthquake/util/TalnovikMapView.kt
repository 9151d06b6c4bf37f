/*
 * Draws a map drawable scaled to a fixed height and centered horizontally, then overlays lines,
 * two phase polylines, filled dots and drawable markers placed by latitude and longitude.
 * onSizeChanged computes the map's pixel size and offsets, which latitudeToY and longitudeToX
 * read, so anything projected before the first size change uses zero sizes. The add and set
 * methods only store coordinates and invalidate, and onDraw projects everything again on each
 * pass.
 */
package com.lorvirex.earthquake.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel

class TalnovikMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val mapDrawable: Drawable? =
        VectorDrawableCompat.create(resources, DrawableResourceIds.talnovikMap, null)
    private var mapHeight: Int = 0
    private var scaledWidth: Int = 0
    private var offsetY: Float = 0f
    private var offsetX: Float = 0f
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Sets the color of every line, phase segment and dot through AlertLevel.zoneTextRes on the
     * next draw; assigning it does not invalidate the view, and clear resets it to NOT_SET.
     */
    var zone: AlertLevel.Zone = AlertLevel.Zone.NOT_SET

    /**
     * Points, markers, lines and phases hold latitude/longitude; onDraw projects them with the
     * current size, so items added before layout or kept across a resize land in place.
     */
    private val points = ArrayList<Coordinate>()

    /**
     * On every draw, each entry's drawable is given new bounds: a size-by-size square centered on
     * its coordinate.
     */
    private val markers = ArrayList<DrawableMarker>()

    data class DrawableMarker(val drawable: Drawable, val coordinate: Coordinate, val size: Int)

    private val lines = ArrayList<Pair<Coordinate, Coordinate>>()

    private var pPhasePoints = mutableListOf<Coordinate>()
    private var sPhasePoints = mutableListOf<Coordinate>()

    // Maps a latitude onto the vertical pixel axis of the drawn map
    private fun latitudeToY(latitude: Double): Double {
        // Y grows as latitude falls: a latitude of 21.08 lands on offsetY, and one 6.56 degrees
        // lower lands mapHeight pixels below it.
        return ((21.08 - latitude) / 6.559999999999999 * mapHeight + offsetY)
    }

    // Maps a longitude onto the horizontal pixel axis of the drawn map
    private fun longitudeToX(longitude: Double): Double {
        // X grows with longitude: -105.99 lands on offsetX, and a longitude 13.69 degrees greater
        // lands scaledWidth pixels to its right.
        return ((longitude - -105.99) / 13.689999999999998 * scaledWidth + offsetX)
    }


    fun addMarker(coordinate: Coordinate, drawable: Drawable, size: Int = 50) {
        markers.add(DrawableMarker(drawable, coordinate, size))
        invalidate()
    }


    fun addLine(from: Coordinate, to: Coordinate) {
        lines.add(Pair(from, to))

        invalidate()

    }


    fun addPoint(coordinate: Coordinate) {
        points.add(coordinate)
        invalidate()
    }

    fun setPhases(
        pPhase: List<Coordinate>,
        sPhase: List<Coordinate>
    ) {
        // A list with fewer than two points gives no segment, so the call is ignored and the
        // phases set earlier stay drawn.
        if (pPhase.size < 2 || sPhase.size < 2) return

        pPhasePoints = pPhase.toMutableList()
        sPhasePoints = sPhase.toMutableList()
        invalidate()
    }

    fun clear() {
        zone = AlertLevel.Zone.NOT_SET
        points.clear()
        markers.clear()
        lines.clear()
        pPhasePoints.clear()
        sPhasePoints.clear()
        invalidate()
    }

    /**
     * With the default redraw of false, the old phases stay on screen until something else
     * invalidates the view.
     */
    fun clearPhases(redraw: Boolean = false) {
        pPhasePoints.clear()
        sPhasePoints.clear()
        if (redraw) invalidate()
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the map using the drawable
        mapDrawable?.let { drawable: Drawable ->
            val startX = (width - scaledWidth) / 2
            drawable.setBounds(startX, 0, startX + scaledWidth, mapHeight)
            drawable.draw(canvas)
        }

        paint.color = ContextCompat.getColor(context, AlertLevel.zoneTextRes(zone))
        paint.strokeWidth = 2.8f
        paint.style = Paint.Style.STROKE

        // Draw the lines
        for ((startOffset, endOffset) in lines) {
            canvas.drawLine(
                longitudeToX(startOffset.longitude).toFloat(),
                latitudeToY(startOffset.latitude).toFloat(),
                longitudeToX(endOffset.longitude).toFloat(),
                latitudeToY(endOffset.latitude).toFloat(),
                paint
            )
        }

        // Joins consecutive coordinates of each phase, so a list of n points yields n - 1 segments
        // and an empty list yields none.
        for (points in listOf(pPhasePoints, sPhasePoints)) {
            for (i in 0 until points.size - 1) {
                val start = points[i]
                val end = points[i + 1]
                canvas.drawLine(
                    longitudeToX(start.longitude).toFloat(),
                    latitudeToY(start.latitude).toFloat(),
                    longitudeToX(end.longitude).toFloat(),
                    latitudeToY(end.latitude).toFloat(),
                    paint
                )
            }
        }

        // Draw the points
        paint.style = Paint.Style.FILL

        // Switching to FILL above turns these into solid dots of radius 10 px in the zone color.
        for (point in points) {
            canvas.drawCircle(
                longitudeToX(point.longitude).toFloat(),
                latitudeToY(point.latitude).toFloat(),
                10f,
                paint
            )
        }

        for (marker in markers) {
            val x = longitudeToX(marker.coordinate.longitude)
            val y = latitudeToY(marker.coordinate.latitude)
            // size / 2 is integer division: size 50 gives a square from x - 25 to x + 25, and an
            // odd size of 51 also gives half 25, so its square is only 50 wide.
            marker.drawable.setBounds(
                (x - marker.size / 2).toInt(),
                (y - marker.size / 2).toInt(),
                (x + marker.size / 2).toInt(),
                (y + marker.size / 2).toInt()
            )
            marker.drawable.draw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mapDrawable?.let { drawable: Drawable ->
            val imageWidth = drawable.intrinsicWidth
            val imageHeight = drawable.intrinsicHeight
            val aspectRatio = imageWidth.toFloat() / imageHeight.toFloat()
            // Height is 200 dp converted to pixels, and width follows the drawable's aspect ratio.
            // At density 2.0 the height is 400; an aspect ratio of 1.5 then gives scaledWidth 600,
            // and in a view 1080 px wide offsetX is 240.
            val scaledHeight =
                ((200 * resources.displayMetrics.density).toInt()) // Fixed height for the map
            scaledWidth = (scaledHeight * aspectRatio).toInt()
            mapHeight = scaledHeight

            offsetX = (w - scaledWidth) / 2f // Center the map horizontally
            offsetY = 0f // Since we want to show the full map vertically, no vertical offset.
        }
    }

    companion object
}
