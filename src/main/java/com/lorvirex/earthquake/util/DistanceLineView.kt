/*
 * Draws a horizontal line through the view's vertical middle with a filled circle at each end, all
 * in the primary color. onMeasure fills the offered width and moves the end point one radius in
 * from the right edge, so onDraw relies on a measure pass having run first.
 */
package com.lorvirex.earthquake.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import geometry.Coordinate
import com.lorvirex.earthquake.R.color as ColorIds

class DistanceLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private val lineColor = ContextCompat.getColor(context, ColorIds.primary)
    private val strokeWidth = 5f
    private val radius = 15f
    /**
     * The x is one radius in so the left circle isn't clipped; y is unused because onDraw uses the
     * view's center height.
     */
    private val startPoint = Coordinate(radius, 0f)
    private var endPoint = Coordinate(0f, 0f)
    private val linePaint = Paint().apply {
        color = lineColor
        strokeWidth = this@DistanceLineView.strokeWidth
        style = Paint.Style.STROKE
    }
    private val circlePaint = Paint().apply {
        color = ContextCompat.getColor(context, ColorIds.primary)
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        canvas.drawLine(startPoint.x, centerY, endPoint.x, centerY, linePaint)
        canvas.drawCircle(startPoint.x, centerY, radius, circlePaint)
        canvas.drawCircle(endPoint.x, centerY, radius, circlePaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(
            desiredWidth,
            resolveSize((radius * 2).toInt(), heightMeasureSpec)
        )
        // For a width of 400 the end x is 385, so the right circle spans 370 to 400.
        endPoint = endPoint.copy(x = desiredWidth - radius)
    }
}
