/*
 * Reads and writes string settings through PreferenceStore and answers three checks for the widget
 * and alert screens: whether any earthquakes widget is placed, whether pop-up alerts are off, and
 * whether the activity is closing.
 */
package settings

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.lorvirex.earthquake.provider.widgets.EarthquakesWidgetProvider

/** Per-widget and map settings kept in the app's [PreferenceStore]. */
object AppSettings {
    fun getString(context: Context, key: String, defaultValue: String): String = PreferenceStore.getString(key, defaultValue)

    /**
     * Looks the setting up by PreferenceKey instead of a raw string, and the nullable return means
     * a caller must handle a missing value.
     */
    fun getSetting(context: Context, key: PreferenceKey): String? = PreferenceStore.getString(key)

    fun setPreferenceString(key: String, value: String, context: Context) = PreferenceStore.putString(key, value)

    fun remove(context: Context, key: String) {
        // Each ?. step stops quietly when PreferenceStore has no preferences yet, so nothing is
        // removed and nothing is thrown; apply writes the change in the background.
        PreferenceStore.getPrefs()?.edit()?.remove(key)?.apply()
    }

    /** No earthquakes widget is placed on the home screen, so there is nothing to update. */
    fun shouldSkipWidgetUpdate(context: Context): Boolean =
        AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, EarthquakesWidgetProvider::class.java)).isEmpty()

    /** Pop-up alerts turned off in the settings: the map alert screen is not shown. */
    fun isAlertSuppressed(context: Context): Boolean = !PreferenceStore.getBoolean(PreferenceKey.POP_UP_ALERTS_ENABLED, true)

    /** The screen is already closing. */
    fun shouldFinish(context: Context): Boolean = (context as? Activity)?.isFinishing == true
}
