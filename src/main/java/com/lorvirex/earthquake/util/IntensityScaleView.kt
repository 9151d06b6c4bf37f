/*
 * Draws a bar split into one colored segment per Intensity value, with a white triangle over the
 * segment of the current intensity. onMeasure stores the offered width in a private field and
 * fixes the height at 50 px. onDraw lays out segments from that stored width, so it needs a
 * measure pass first. setIntensity triggers a redraw only when the value changes.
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
import com.lorvirex.earthquake.usecases.common.Intensity
import styles.IntensityStyles

class IntensityScaleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private val arrowColor = Color.WHITE
    private val arrowSize = 25f
    /**
     * Thickness of the bar, separate from the view's measured height, which onDraw reads through
     * getHeight().
     */
    private val height = 50f
    private val spacing = 10f
    /**
     * Set in onMeasure and read by onDraw to size the segments.
     */
    private var width = 0f
    private val trackRect = RectF()
    private val segmentRect  = RectF()
    private val fillPaint = Paint()
    private val arrowPath = Path()
    private val arrowPaint = Paint()
    private var intensity: Intensity = Intensity.IMPERCEPTIBLE

    init {
        // Clears the will-not-draw flag so onDraw is called.
        setWillNotDraw(false)
        initPaints()
    }

    private fun initPaints() {
        fillPaint.style = Paint.Style.FILL
        arrowPaint.style = Paint.Style.FILL
        arrowPaint.color = arrowColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // vertical center of the view itself, not of the bar
        val centerY = getHeight() / 2f
        trackRect.set(
            0f,
            centerY - this.height / 2,
            width,
            centerY + this.height / 2
        )
        Intensity.values().forEachIndexed { index, _ ->
            val color = ContextCompat.getColor(context, IntensityStyles.colors.resolve(Intensity.values()[index]))
            // Each segment starts at index times (width + spacing) / N and is width / N wide,
            // leaving spacing / N between segments. For example, with four values and width 400,
            // segment 1 spans 102.5 to 202.5.
            val left = index * (width + spacing) / Intensity.values().size
            val right = left + (width) / Intensity.values().size
            segmentRect.set(left, trackRect.top, right, trackRect.bottom)
            fillPaint.color = color
            canvas.drawRect(segmentRect, fillPaint)
            if (intensity == Intensity.values()[index]) {
                // The arrow is centered horizontally on the selected segment.
                val arrowX = (left + right) / 2

                arrowPath.reset()
                // The apex sits at the view's center and the base lies arrowSize below it, so the
                // triangle points up inside the lower half of the bar.
                arrowPath.moveTo(arrowX, centerY)
                arrowPath.lineTo(arrowX - arrowSize / 2, centerY + arrowSize)
                arrowPath.lineTo(arrowX + arrowSize / 2, centerY + arrowSize)
                arrowPath.lineTo(arrowX, centerY)
                arrowPath.close()

                canvas.drawPath(arrowPath, arrowPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        this.width = desiredWidth
        setMeasuredDimension(
            desiredWidth.toInt(),
            this.height.toInt()
        )
    }

    fun setIntensity(intensity: Intensity) {
        // Equal values skip invalidate(), which avoids a redundant redraw.
        if (intensity != this.intensity) {
            this.intensity = intensity
            invalidate()
        }
    }
}
