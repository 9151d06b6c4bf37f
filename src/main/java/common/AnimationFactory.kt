package common

import android.content.Context
import android.util.TypedValue
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/** Sizes in pixels and the simple view animations the screens start. */
object AnimationFactory {

    /** [dp] density-independent pixels in whole pixels for this [context]'s screen. */
    fun dpToPx(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /** Fades a view to [minAlpha] and back every [durationMillis], without end. */
    fun createBlinkAnimation(durationMillis: Long, minAlpha: Float): Animation =
        AlphaAnimation(1f, minAlpha).apply {
            duration = durationMillis
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }

    /** Fades a view in from [fromAlpha] to fully opaque. */
    fun fadeIn(fromAlpha: Float = 0f, durationMillis: Long = 300): Animation =
        AlphaAnimation(fromAlpha, 1f).apply { duration = durationMillis }
}
