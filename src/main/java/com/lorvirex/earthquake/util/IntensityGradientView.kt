/*
 * Draws a vertical bar with rounded ends, filled by a colour gradient from top to bottom. On each
 * draw it rebuilds the gradient shader for the current height and fills the view's full bounds
 * with it.
 */
package com.lorvirex.earthquake.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class IntensityGradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Because the positions are null, these ten colours are spaced evenly at ninths of the height,
     * so each adjacent repeated pair forms a solid band.
     */
    private val colors = intArrayOf(
        Color.rgb(141, 212, 230),
        Color.rgb(141, 212, 230),
        Color.rgb(89, 184, 100),
        Color.rgb(255, 255, 64),
        Color.rgb(254, 166, 32),
        Color.rgb(252, 56, 57),
        Color.rgb(228, 52, 52),
        Color.rgb(205, 0, 103),
        Color.rgb(205, 0, 103),
        Color.rgb(68, 7, 3),
    )

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.shader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            colors,
            null,
            Shader.TileMode.CLAMP
        )
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        // A corner radius of half the width turns the top and bottom into semicircles when the
        // view is taller than it is wide.
        canvas.drawRoundRect(bounds, (width.toFloat()) / 2, (width.toFloat()) / 2, paint)
    }
}
