/*
 * Builds alpha animations for blinking and fading views, converts dp to pixels, and makes alert
 * windows full screen and visible over the lock screen, choosing the platform API by SDK level.
 * collapseStatusBar calls a hidden status bar method by reflection and logs any failure instead of
 * throwing it.
 */
package ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import logging.ErrorLogger

/** View helpers of the alert and event screens: blink animations, sizes and full-screen windows. */
object ViewUtils {
    /** Fades between full and [minAlpha] opacity, back and forth, for as long as the view shows. */
    fun createBlinkAnimation(durationMillis: Long, minAlpha: Float): Animation =
        AlphaAnimation(1f, minAlpha).apply {
            // REVERSE with INFINITE runs each pass from 1 down to minAlpha and back up, so at 750
            // ms one full blink takes 1.5 s. The animation never ends by itself, so the view must
            // cancel or clear it.
            duration = durationMillis
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }

    /**
     * This overload lets callers with Int durations reach the same builder; widening Int to Long
     * loses nothing.
     */
    fun createBlinkAnimation(durationMillis: Int, minAlpha: Float): Animation =
        createBlinkAnimation(durationMillis.toLong(), minAlpha)

    /** The "live" indicator's blink. */
    fun blinkAnimation(): Animation = createBlinkAnimation(750L, 0.2f)

    /** Fades a view in from [fromAlpha] to full opacity, once. */
    fun fadeIn(fromAlpha: Float = 0f, durationMillis: Long = 1000L): Animation =
        AlphaAnimation(fromAlpha, 1f).apply {
            duration = durationMillis
            // fillAfter keeps the end state drawn after the animation finishes; without it, the
            // view returns to how it looked before the animation.
            fillAfter = true
        }

    /**
     * applyDimension scales by display density and toInt truncates, so 10 dp at density 2.625
     * gives 26.25, which becomes 26 px.
     */
    fun dpToPx(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /** The window's parameters made full screen, shown over the lock screen and kept on. */
    @Suppress("DEPRECATION")
    fun applyFullScreenParams(params: WindowManager.LayoutParams): WindowManager.LayoutParams {
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        // The or operations keep any flags the caller already set. These flags are deprecated on
        // newer API levels, which is why the deprecation warning is suppressed.
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        return params
    }

    /** Shows the activity over the lock screen and turns the screen on. */
    fun showOverLockscreen(activity: Activity) {
        // setShowWhenLocked and setTurnScreenOn exist only from API 27, so below that this does
        // nothing, and the window flags of applyFullScreenParams give the same effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        }
    }

    /** Hides the status and navigation bars of the activity's window. */
    fun hideSystemBars(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // ?. skips the hide when the decor view has no insets controller yet, such as before
            // it is attached to a window.
            activity.window.decorView.windowInsetsController?.hide(WindowInsets.Type.systemBars())
        } else {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, and they hide again on their
            // own.
            @Suppress("DEPRECATION")
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /** Pulls the notification shade up so it doesn't cover the alert (not allowed above API 30). */
    @SuppressLint("WrongConstant")
    fun collapseStatusBar(context: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) return
        try {
            // The status bar service is not public API, so it is fetched by its string name, and a
            // null service ends the call quietly.
            val service = context.getSystemService("statusbar") ?: return
            // A missing collapsePanels method or a refused call throws here and lands in the
            // catch, which logs the error and leaves the shade as it is.
            service.javaClass.getMethod("collapsePanels").invoke(service)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }
}
