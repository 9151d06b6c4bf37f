package remoteconfig

import concurrency.AppScope
import app.resources.RemoteConfigDefaults
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

object RemoteConfigHelper {
    val instance: RemoteConfigHelper get() = this

    /**
     * Get Boolean
     * @param key The key to retrieve from remote config
     */
    fun getBoolean(key: UiStringKey): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean(key.key)
    }

    /**
     * Get Long
     *
     * @param key The key to retrieve from remote config
     */
    fun getLong(key: UiStringKey): Long {
        return FirebaseRemoteConfig.getInstance().getLong(key.key)
    }

    /**
     * Get String, with every escaped newline sequence turned into a line break
     *
     * @param key The key to retrieve from remote config
     */
    fun getString(key: UiStringKey): String {
        // The literal two-character backslash-n is replaced, so values stored with escaped
        // newlines render as real line breaks.
        return FirebaseRemoteConfig.getInstance().getString(key.key).replace("\\n","\n")
    }

    /**
     * Applies the fetch settings and the default values, then invokes [callback] on the main thread
     *
     * @param callback Invoked once the defaults have been set
     * @return The remote config instance
     */
    fun execute(callback: () -> Unit) : FirebaseRemoteConfig {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        AppScope.scope.launch {
            val settings = remoteConfigSettings {
                // Twelve hours: 43,200 s / 3,600 = 12, so fetches within that window are served
                // from the local cache.
                minimumFetchIntervalInSeconds = 43_200
            }
            firebaseRemoteConfig.setConfigSettingsAsync(settings)
            // Only the defaults write is awaited, so the callback may run before the fetch
            // settings are applied; this method never fetches or activates remote values.
            firebaseRemoteConfig.setDefaultsAsync(RemoteConfigDefaults.defaults).await()

            withContext(Dispatchers.Main) { callback.invoke() }
        }
        // Returned at once, before the launched coroutine has set anything.
        return firebaseRemoteConfig
    }

}
