/*
 * Opens a named SharedPreferences file in MODE_PRIVATE, so only this app can read it; the same
 * name always opens the same file.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

/** Opens the app's private preference files. */
object PreferencesFactory {
    fun create(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
