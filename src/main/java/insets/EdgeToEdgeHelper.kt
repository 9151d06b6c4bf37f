/*
 * Switches whether a window's content is laid out behind the system bars through WindowCompat. The
 * other two functions are other names for the same switch.
 */
package insets

import android.view.Window
import androidx.core.view.WindowCompat

/** Lets a screen draw behind the system bars, or keeps it inside them. */
object EdgeToEdgeHelper {
    /** With [edgeToEdge] false the content is laid out inside the system bars. */
    fun setEdgeToEdge(window: Window, edgeToEdge: Boolean) =
        WindowCompat.setDecorFitsSystemWindows(window, !edgeToEdge)

    fun applyEdgeToEdge(window: Window, edgeToEdge: Boolean) = setEdgeToEdge(window, edgeToEdge)
    fun configure(window: Window, edgeToEdge: Boolean) = setEdgeToEdge(window, edgeToEdge)
}
