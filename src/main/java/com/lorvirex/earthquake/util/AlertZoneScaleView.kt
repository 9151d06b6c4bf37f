/*
 * Draws a horizontal bar split into advisory, watch and warning segments, left to right, with a
 * white triangular pin under the selected segment. onMeasure stores the parent's offered width as
 * barWidth, which onDraw divides among the zones. setZone changes the selection and asks for a
 * redraw.
 */
package com.lorvirex.earthquake.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel.Zone
import com.lorvirex.earthquake.R

class AlertZoneScaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    // Customize properties
    private val arrowColor: Int = Color.WHITE
    private val arrowSize: Float = 50f
    private val barHeight: Float = 40f
    private val zoneGap: Float = 10f

    // Bar
    private val barRect = RectF()
    private val zoneRect = RectF()
    private val barPaint = Paint()
    private var barWidth: Float = 0f

    // Arrow
    private val arrowPath = Path()
    private val arrowPaint = Paint()

    // Zone
    private var selectedZone: Zone = Zone.WARNING
    private val zones = arrayOf(Zone.ADVISORY, Zone.WATCH, Zone.WARNING)

    init {
        // Makes sure onDraw is called even when the view has no background.
        setWillNotDraw(false)
        setupPaints()
    }

    private fun setupPaints() {
        barPaint.style = Paint.Style.FILL

        arrowPaint.style = Paint.Style.FILL
        arrowPaint.color = arrowColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Centring the bar on barHeight / 2 puts its top edge at y = 0.
        val centerY = barHeight / 2f

        barRect.set(0f, centerY - barHeight / 2, barWidth, centerY + barHeight / 2)
        zones.forEachIndexed { index, zone ->
            val color = when (zone) {
                Zone.WARNING -> ContextCompat.getColor(context, R.color.zone_warning_color)
                Zone.WATCH -> ContextCompat.getColor(context, R.color.zone_watch_color)
                // NOT_SET takes the advisory colour, but it is not in zones, so selecting it draws
                // no pin.
                Zone.ADVISORY, Zone.NOT_SET -> ContextCompat.getColor(context, R.color.zone_advisory_color)
            }
            // Each segment is barWidth / 3 wide, and segment starts step by (zoneGap + barWidth) /
            // 3. For example, with barWidth 300 and zoneGap 10, index 1 runs from about 103.3 to
            // 203.3. That leaves a gap of zoneGap / 3 after index 0, which ends at 100.
            val fromX = (index.toFloat() * (zoneGap + barWidth)) / zones.size
            val toX = (index.toFloat() * (zoneGap + barWidth)) / zones.size + (barWidth / zones.size)
            zoneRect.set(fromX, barRect.top, toX, barRect.bottom)
            barPaint.color = color
            canvas.drawRect(zoneRect, barPaint)


            if (selectedZone == zones[index]) {
                // Draw arrow as "Pin" style
                val pinX = (fromX + toX) / 2
                arrowPath.reset()
                // The apex sits on the bar's centre line and the base lies arrowSize below it, so
                // the pin reaches y = 70. This is the height onMeasure reserves.
                arrowPath.moveTo(pinX, centerY)
                arrowPath.lineTo(pinX - arrowSize / 2, centerY + arrowSize)
                arrowPath.lineTo(pinX + arrowSize / 2, centerY + arrowSize)
                arrowPath.lineTo(pinX, centerY)
                arrowPath.close()
                canvas.drawPath(arrowPath, arrowPaint)
            }
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        barWidth = width.toFloat()
        // Height always fits the bar plus the pin below its centre line, whatever the parent offers;
        // width takes the spec size, which also sets barWidth for onDraw.
        setMeasuredDimension(width, maxOf(barHeight, barHeight / 2 + arrowSize).toInt())
    }

    fun setZone(zone: Zone) {
        // An unchanged zone skips invalidate, which avoids a needless redraw.
        if (zone != selectedZone) {
            selectedZone = zone
            invalidate()
        }
    }
}
