/*
 * Stores one app-wide Context, which stays null until initialize runs.
 */
package startup

import android.content.Context

/**
 * Hands the monitors the application context before they start.
 */
object MonitorInitializer {
    @Volatile
    var context: Context? = null
        private set

    fun initialize(context: Context) {
        // Prefers applicationContext so that no activity is kept alive by this object.
        this.context = context.applicationContext ?: context
    }
}
