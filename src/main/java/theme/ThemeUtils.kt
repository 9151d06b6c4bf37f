/*
 * Gives themed screens two names for one check, both answered by NightModeChecker.isNightMode.
 */
package theme

import android.content.Context

/** Whether the screen shows the app's dark theme (the system night mode). */
object ThemeUtils {
    fun isNightMode(context: Context): Boolean = NightModeChecker.isNightMode(context)

    fun isDarkMode(context: Context): Boolean = isNightMode(context)
}
