/*
 * Builds the views for one premium feature in code and appends them to a vertical list.
 */
package featureui

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import features.Feature

/** Adds a premium feature to a list as its title over its summary. */
object FeatureRenderer {

    fun render(container: LinearLayout, feature: Feature) {
        val context = container.context
        // This is 8 dp in pixels.
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        // The title has no bottom padding and the summary no top padding, so the two read as one
        // block. Each call appends after the container's existing children.
        container.addView(TextView(context).apply {
            text = feature.title
            setTypeface(typeface, Typeface.BOLD)
            setPadding(padding, padding, padding, 0)
        })
        container.addView(TextView(context).apply {
            text = feature.summary
            setPadding(padding, 0, padding, padding)
        })
    }
}
