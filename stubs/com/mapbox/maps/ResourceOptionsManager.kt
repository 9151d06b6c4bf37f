// Stand-in for the Mapbox Maps SDK: holds the default resource options (access token and tile-store
// mode) that maps are made with.
package com.mapbox.maps

import android.content.Context

class ResourceOptionsManager private constructor(internal var resourceOptions: ResourceOptions) {
    fun update(block: ResourceOptions.Builder.() -> Unit) {
        resourceOptions = resourceOptions.toBuilder().apply(block).build()
    }

    companion object {
        private var default: ResourceOptionsManager? = null

        /** The one default manager; a token given here becomes its access token. */
        @JvmStatic
        fun getDefault(context: Context, defaultToken: String?): ResourceOptionsManager {
            // The context is ignored here; with a null token the SDK reads the app's
            // mapbox_access_token resource instead.
            val manager = default ?: ResourceOptionsManager(ResourceOptions(defaultToken ?: "", null))
            default = manager
            if (defaultToken != null) manager.update { accessToken(defaultToken) }
            return manager
        }
    }
}
