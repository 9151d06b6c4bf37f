// Stand-in for the Mapbox Maps SDK: how the map may use its tile store.
package com.mapbox.maps

enum class TileStoreUsageMode {
    /**
     * The SDK also has DISABLED and READ_AND_UPDATE.
     */
    READ_ONLY,
}
