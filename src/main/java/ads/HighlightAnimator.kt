/*
 * Builds one colored strip view, keeps it in a field, and adds it to or removes it from whatever
 * root a caller passes, so the prepare step must run before show has any effect.
 */
package ads

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.lorvirex.earthquake.R

/**
 * A highlight strip laid over the bottom of a screen part (in place of an ad, or as a warning):
 * prepared with its height in dp, then shown on a root view with a fade-in, and removed again.
 * Callers name the three steps differently, so each step has its callers' names.
 */
class HighlightAnimator {
    private var highlight: View? = null

    fun prepare(context: Context, heightDp: Int) {
        // Converts dp to pixels and truncates: 48 dp at density 2.75 gives 132 px, and 15 dp at
        // 2.75 gives 41 px.
        val height = (heightDp * context.resources.displayMetrics.density).toInt()
        // A new call replaces the held strip; a strip already added to a root stays there and
        // remove no longer reaches it.
        highlight = View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM)
        }
    }

    fun show(context: Context, heightDp: Int) = prepare(context, heightDp)

    fun setUp(context: Context, heightDp: Int) = prepare(context, heightDp)

    /** Adds the prepared strip to [root] (a ViewGroup) once, fading it in. */
    fun show(root: View) {
        val view = highlight ?: return
        val group = root as? ViewGroup ?: return
        // Skipping a strip that already has a parent keeps repeated calls from adding it twice,
        // which addView would reject with IllegalStateException.
        if (view.parent != null) return
        group.addView(view)
        view.startAnimation(AlphaAnimation(0f, 1f).apply { duration = FADE_IN_MILLIS })
    }

    fun attach(root: View) = show(root)

    fun start(root: View) = show(root)

    fun remove(root: View) {
        val view = highlight ?: return
        (root as? ViewGroup)?.removeView(view)
    }

    fun hide(root: View) = remove(root)

    fun stop(root: View) = remove(root)

    companion object {
        private const val FADE_IN_MILLIS = 300L
    }
}
