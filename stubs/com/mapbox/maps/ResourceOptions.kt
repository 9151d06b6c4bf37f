// Stand-in for the Mapbox Maps SDK: the access token and tile-store mode that maps load with.
package com.mapbox.maps

class ResourceOptions internal constructor(
    internal val accessToken: String,
    internal val tileStoreUsageMode: TileStoreUsageMode?,
) {
    internal fun toBuilder(): Builder = Builder(accessToken, tileStoreUsageMode)

    class Builder internal constructor(
        private var accessToken: String,
        private var tileStoreUsageMode: TileStoreUsageMode?,
    ) {
        internal fun accessToken(accessToken: String): Builder = apply { this.accessToken = accessToken }

        fun tileStoreUsageMode(tileStoreUsageMode: TileStoreUsageMode): Builder =
            apply { this.tileStoreUsageMode = tileStoreUsageMode }

        internal fun build(): ResourceOptions = ResourceOptions(accessToken, tileStoreUsageMode)
    }
}
