/*
 * Adapts the preference framework's data store calls to PreferenceStore and fills in defaults
 * whenever the store returns nothing.
 */
package analytics

import androidx.preference.PreferenceDataStore
import app.preferences.PreferenceStore

/** Handed to each settings screen's preference manager: its preferences read and write the app's [PreferenceStore]. */
class ScreenViewEvent : PreferenceDataStore() {
    override fun getBoolean(key: String, defValue: Boolean): Boolean = PreferenceStore.getBoolean(key, defValue)
    override fun putBoolean(key: String, value: Boolean) = PreferenceStore.putBoolean(key, value)
    /**
     * A stored null and an absent key both fall back to defValue.
     */
    override fun getString(key: String, defValue: String?): String? = PreferenceStore.getString(key) ?: defValue
    /**
     * Writing null removes the key, so the next getString returns its default instead of a stored
     * null.
     */
    override fun putString(key: String, value: String?) = if (value == null) remove(key) else PreferenceStore.putString(key, value)
    /**
     * When getPrefs returns null, reads give the default.
     */
    override fun getInt(key: String, defValue: Int): Int = PreferenceStore.getPrefs()?.getInt(key, defValue) ?: defValue
    override fun putInt(key: String, value: Int) = PreferenceStore.putInt(key, value)
    override fun getLong(key: String, defValue: Long): Long = PreferenceStore.getPrefs()?.getLong(key, defValue) ?: defValue
    override fun putLong(key: String, value: Long) = PreferenceStore.putLong(key, value)

    private fun remove(key: String) {
        PreferenceStore.getPrefs()?.edit()?.remove(key)?.apply()
    }
}
