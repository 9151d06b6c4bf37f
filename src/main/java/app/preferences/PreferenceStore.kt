package app.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import storage.PreferencesFactory
import com.lorvirex.earthquake.core.ApplicationCore
import logging.ErrorLogger

/** An object pre-initialized to store and retrieve application state. */
object PreferenceStore {
    private var prefs: SharedPreferences? = null
    private var legacyPrefs: SharedPreferences? = null

    init {
        openPreferences()
    }

    /** Attempt to back up preferences from the Harmony store to the legacy store. */
    fun migrateToLegacy() {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError

            // Copying needs a separate Harmony store, which exists only on API N and above and
            // only after unlock.
            if (isStorageLocked(ApplicationCore.context!!) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

            // The flag defaults to true, so a fresh install runs this copy once.
            val pendingBackup = getBoolean(PreferenceKey.PENDING_HARMONY_PREFERENCES_TO_LEGACY_PREFERENCES_BACKUP, true)
            if (!pendingBackup) return

            for (item in prefs!!.all.entries) {
                if (item.value is String) {
                    if (legacyPrefs == null) continue

                    legacyPrefs!!.edit()?.putString(item.key, (item.value as String))?.apply()
                } else if (item.value is Int) {
                    if (legacyPrefs == null) continue

                    legacyPrefs!!.edit()?.putInt(item.key, (item.value as Int))?.apply()
                } else if (item.value is Float) {
                    if (legacyPrefs == null) continue

                    legacyPrefs!!.edit()?.putFloat(item.key, (item.value as Float))?.apply()
                } else if (item.value is Boolean) {
                    if (legacyPrefs == null) continue

                    legacyPrefs!!.edit()?.putBoolean(item.key, (item.value as Boolean))?.apply()
                } else if (item.value is Long) {
                    if (legacyPrefs == null) continue

                    legacyPrefs!!.edit()?.putLong(item.key, (item.value as Long))?.apply()
                }
            }

            // This runs only after every entry is copied; if anything throws, the flag stays set
            // and the copy is retried on the next call.
            putBoolean(PreferenceKey.PENDING_HARMONY_PREFERENCES_TO_LEGACY_PREFERENCES_BACKUP, false)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
        }
    }

    /** Attempt to migrate preferences from the legacy store to the Harmony store. */
    fun migrateFromLegacy() {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError

            if (isStorageLocked(ApplicationCore.context!!)) return

            // The flag defaults to true, so the migration runs once per install unless an
            // exception stops it first.
            val pendingMigration = getBoolean(PreferenceKey.PENDING_LEGACY_PREFERENCES_TO_HARMONY_PREFERENCES_MIGRATION, true)

            if (!pendingMigration) return

            // Types other than String, Int, Float, Boolean and Long are skipped.
            for (item in legacyPrefs!!.all.entries) {
                if (item.value is String) {
                    // Each put writes to both stores, so migrated values are also written back to
                    // the legacy store.
                    putString(item.key, (item.value as String))
                } else if (item.value is Int) {
                    putInt(item.key, (item.value as Int))
                } else if (item.value is Float) {
                    // The Float is widened here and narrowed again by putDouble, so the stored
                    // value does not change.
                    putDouble(item.key, (item.value as Float).toDouble())
                } else if (item.value is Boolean) {
                    putBoolean(item.key, (item.value as Boolean))
                } else if (item.value is Long) {
                    putLong(item.key, (item.value as Long))
                }
            }

            // The flag is cleared only after every entry is copied, so a failed run is retried on
            // the next call.
            putBoolean(PreferenceKey.PENDING_LEGACY_PREFERENCES_TO_HARMONY_PREFERENCES_MIGRATION, false)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
        }
    }

    // String key. Universally retrieves a value if the key exists, or returns a default.
    /** Get a [Boolean], or returns [defaultValue]. */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs!!.getBoolean(key, defaultValue)
    }

    /** Get a [String], or defaults to null. */
    fun getString(key: String): String? {
        return prefs!!.getString(key, null)
    }

    /** Get a [String], or returns [defaultValue]. */
    fun getString(key: String, defaultValue: String): String {
        return prefs!!.getString(key, defaultValue)!!
    }

    // Enumeration key. Improved type safety.
    /** Get a [Boolean], or returns [defaultValue]. */
    fun getBoolean(key: PreferenceKey, defaultValue: Boolean = false): Boolean {
        // Reading a key that holds a different type throws ClassCastException, as
        // SharedPreferences does.
        return prefs!!.getBoolean(key.keyName(), defaultValue)
    }

    /** Get a [String], or defaults to null. */
    fun getString(key: PreferenceKey): String? {
        return prefs!!.getString(key.keyName(), null)
    }

    /** Get a [String], or returns [defaultValue]. */
    fun getString(key: PreferenceKey, defaultValue: String): String {
        // The stored value is returned if present; otherwise the non-null default is returned.
        return prefs!!.getString(key.keyName(), defaultValue)!!
    }

    /** Get a [Int], or defaults to 0. */
    fun getInt(key: PreferenceKey): Int {
        return prefs!!.getInt(key.keyName(), 0)
    }

    /** Get a [Long], or defaults to 0. */
    fun getLong(key: PreferenceKey): Long {
        return prefs!!.getLong(key.keyName(), 0)
    }

    /** Get a [Double], or defaults to 0. */
    fun getDouble(key: PreferenceKey): Double {
        // Doubles are kept as Float, so precision is lost on the way in: 0.1 reads back as
        // 0.10000000149011612.
        return prefs!!.getFloat(key.keyName(), 0F).toDouble()
    }

    /** Opens the appropriate [SharedPreferences] object based on the API level. */
    fun openPreferences() {
        // This runs from init, so a null context here makes the first access to this object fail.
        if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError

        // Below API N there is no device-protected storage, so there is no legacy store and every
        // put writes to one store only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            legacyPrefs = null

            prefs = PreferencesFactory.create(ApplicationCore.context!!, "SASSLA")
        } else {
            // On API N and above, the legacy store is always the device-protected "SASSLA" file,
            // which stays readable before the first unlock.
            legacyPrefs = ApplicationCore.context!!.createDeviceProtectedStorageContext().getSharedPreferences("SASSLA", Context.MODE_PRIVATE)

            if (!isStorageLocked(ApplicationCore.context!!)) {
                prefs = PreferencesFactory.create(ApplicationCore.context!!.createDeviceProtectedStorageContext(), "SASSLA")
            } else {
                // While storage is locked, both fields point at the same object, so every put
                // below writes the same value to that one store twice.
                prefs = legacyPrefs
            }
        }
    }

    /** Whether or not the device storage is locked until first unlock. */
    fun isStorageLocked(context: Context): Boolean {
        // Before API N storage is never reported as locked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false

        // On API N and above, opening the credential-protected preferences throws until the first
        // unlock, and that failure is read as locked.
        return try { // Opening the preferences fails while the storage is unavailable.
            context.getSharedPreferences("SASSLA", Context.MODE_PRIVATE)
            false
        } catch (ex: Exception) {
            true
        }
    }

    // String key. Universally applies a value to a key, writing to multiple stores.
    /** Writes a [Boolean] to storage. */
    fun putBoolean(key: String, value: Boolean) {
        // The main store is written first; the legacy store is written only if it exists.
        prefs!!.edit().putBoolean(key, value).apply()
        legacyPrefs?.edit()?.putBoolean(key, value)?.apply()
    }

    /** Writes a [String] to storage. */
    fun putString(key: String, value: String) {
        prefs!!.edit().putString(key, value).apply()
        legacyPrefs?.edit()?.putString(key, value)?.apply()
    }

    /** Writes an [Int] to storage. */
    fun putInt(key: String, value: Int) {
        prefs!!.edit().putInt(key, value).apply()
        legacyPrefs?.edit()?.putInt(key, value)?.apply()
    }

    /** Writes a [Long] to storage. */
    fun putLong(key: String, value: Long) {
        prefs!!.edit().putLong(key, value).apply()
        legacyPrefs?.edit()?.putLong(key, value)?.apply()
    }

    /** Writes a [Double] to storage. */
    fun putDouble(key: String, value: Double) {
        // The value is narrowed to Float, so digits beyond Float precision are lost.
        prefs!!.edit().putFloat(key, value.toFloat()).apply()
        legacyPrefs?.edit()?.putFloat(key, value.toFloat())?.apply()
    }

    // Enumeration key. Improved type safety.
    /** Writes a [Boolean] to storage. */
    fun putBoolean(key: PreferenceKey, value: Boolean) {
        prefs!!.edit().putBoolean(key.keyName(), value).apply()
        legacyPrefs?.edit()?.putBoolean(key.keyName(), value)?.apply()
    }

    /** Writes a [String] to storage. */
    fun putString(key: PreferenceKey, value: String) {
        prefs!!.edit().putString(key.keyName(), value).apply()
        legacyPrefs?.edit()?.putString(key.keyName(), value)?.apply()
    }

    /** Writes an [Int] to storage. */
    fun putInt(key: PreferenceKey, value: Int) {
        prefs!!.edit().putInt(key.keyName(), value).apply()
        legacyPrefs?.edit()?.putInt(key.keyName(), value)?.apply()
    }

    /** Writes a [Long] to storage. */
    fun putLong(key: PreferenceKey, value: Long) {
        prefs!!.edit().putLong(key.keyName(), value).apply()
        legacyPrefs?.edit()?.putLong(key.keyName(), value)?.apply()
    }

    /** Writes a [Double] to storage. */
    fun putDouble(key: PreferenceKey, value: Double) {
        // The value is narrowed to Float, so digits beyond Float precision are lost.
        prefs!!.edit().putFloat(key.keyName(), value.toFloat()).apply()
        legacyPrefs?.edit()?.putFloat(key.keyName(), value.toFloat())?.apply()
    }

    fun getPrefs(): SharedPreferences? {
        return prefs
    }
}
