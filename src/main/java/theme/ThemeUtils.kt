package theme

import android.content.Context
import android.content.res.Configuration

/** Whether the screen shows the app's dark theme (the system night mode). */
object ThemeUtils {
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

    fun isDarkMode(context: Context): Boolean = isNightMode(context)
}
