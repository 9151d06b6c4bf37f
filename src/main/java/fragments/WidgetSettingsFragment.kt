/*
 * Shows the widget settings screen from an XML preference resource.
 */
package fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import analytics.ScreenViewEvent
import com.lorvirex.earthquake.R

/** The earthquakes widget's configuration page: the widget-type choice. */
class WidgetSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before inflating, so the inflated preferences read and write through ScreenViewEvent
        // instead of the default shared preferences.
        preferenceManager.preferenceDataStore = ScreenViewEvent()
        setPreferencesFromResource(R.xml.widget_preferences, rootKey)
    }
}
