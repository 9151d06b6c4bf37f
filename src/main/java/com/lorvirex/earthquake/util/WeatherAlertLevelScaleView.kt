/*
 * Draws a horizontal bar split into one colored segment per weather alert level, in the order of
 * levels, and a white triangle under the segment that matches level. onMeasure stores the full
 * spec width and forces the height. onDraw derives every segment from that width, and assigning a
 * different level triggers a redraw.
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
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlertLevel

class WeatherAlertLevelScaleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Array order sets each level's position from left to right: index i becomes segment i.
     */
    private val levels = arrayOf(
        WeatherAlertLevel.NO_RISK,
        WeatherAlertLevel.LOW_RISK,
        WeatherAlertLevel.MODERATE_RISK,
        WeatherAlertLevel.HIGH_RISK,
        WeatherAlertLevel.EXTREME_RISK
    )

    var level: WeatherAlertLevel = WeatherAlertLevel.NO_RISK
        set(value) {
            if (value != field) {
                field = value
                invalidate()
            }
        }

    /**
     * Holds the width from the last onMeasure; it stays 0 until then, which makes every segment
     * zero wide.
     */
    private var width: Float = 0f
    private val color: Int = Color.WHITE
    private val markerSize = 50f
    private val barHeight: Float = 40f
    private val margin = 10f

    private val barRect = RectF()
    private val segmentRect = RectF()
    private val segmentPaint = Paint().apply { style = Paint.Style.FILL }
    private val markerPath = Path()
    private val markerPaint = Paint().apply {
        style = Paint.Style.FILL
        color = this@WeatherAlertLevelScaleView.color
    }

    init {
        // Makes sure the will-not-draw flag is off so that onDraw runs; onDraw produces all of
        // this view's output.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val startY = height / 2f
        barRect.set(0f, startY - barHeight / 2f, width, startY + barHeight / 2f)

        levels.indices.forEach {
            // Segments step by (width + margin) / 5 but are only width / 5 wide, which leaves
            // margin / 5 between them. With width 500, segment 0 spans 0 to 100 and segment 1
            // spans 102 to 202.
            val left = (it * (width + margin)) / levels.size
            val right = left + width / levels.size
            segmentRect.set(left, barRect.top, right, barRect.bottom)
            segmentPaint.color =
                ContextCompat.getColor(context, levels[it].colorResId)
            canvas.drawRect(segmentRect, segmentPaint)

            if (level == levels[it]) {
                val centerX = (left + right) / 2
                markerPath.reset()
                // The triangle's apex sits on the bar's vertical center, and its base, markerSize
                // wide, lies markerSize below it.
                markerPath.moveTo(centerX, startY)
                markerPath.lineTo(centerX - markerSize / 2f, startY + markerSize)
                markerPath.lineTo(centerX + markerSize / 2f, startY + markerSize)
                markerPath.lineTo(centerX, startY)
                markerPath.close()
                canvas.drawPath(markerPath, markerPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        width = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        // Height is forced, ignoring the height spec, to twice markerSize (at least barHeight) so
        // the marker below the vertical center fits.
        setMeasuredDimension(width.toInt(), maxOf(barHeight, 2 * markerSize).toInt())
    }
}
