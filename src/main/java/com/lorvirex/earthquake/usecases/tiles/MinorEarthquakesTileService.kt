/*
 * Provides a Quick Settings tile that shows and switches the NON_CRITICAL_ALERTS_ENABLED
 * preference. When the tile is added and each time it starts listening, refreshTile reads the
 * preference and sets the tile's state and on/off icon to match. A tap reads the tile's current
 * state through TileStates and flips both the preference and the tile. The direction of the toggle
 * therefore follows the tile's state, not the stored value.
 */
package com.lorvirex.earthquake.usecases.tiles

import android.graphics.drawable.Icon
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.DrawableResourceIds

import quicksettings.TileStates

class MinorEarthquakesTileService : TileService() {
    override fun onTileAdded() {
        refreshTile()
    }

    override fun onTileRemoved() {
    }

    /**
     * Runs each time the system shows the tile, so changes made to the preference elsewhere are
     * picked up here.
     */
    override fun onStartListening() {
        refreshTile()
    }

    override fun onStopListening() {
    }

    override fun onClick() {
        val tile: Tile = TileStates.tile(context = this)
        toggleState(state = tile.state)
    }

    /**
     * INACTIVE turns the alerts on and ACTIVE turns them off. Any other state, such as
     * unavailable, changes neither the preference nor the tile.
     */
    private fun toggleState(state: Int) {
        when (state) {
            Tile.STATE_INACTIVE -> {
                PreferenceStore.putBoolean(
                    key = PreferenceKey.NON_CRITICAL_ALERTS_ENABLED,
                    value = true
                )

                val tile = TileStates.tile(this)
                tile.state = Tile.STATE_ACTIVE
                tile.icon = Icon.createWithResource(
                    this,
                    DrawableResourceIds.latest_icon_minor_quakes_on
                )
                // State and icon changes stay local until updateTile sends them to the system UI.
                tile.updateTile()
            }

            Tile.STATE_ACTIVE -> {
                PreferenceStore.putBoolean(
                    key = PreferenceKey.NON_CRITICAL_ALERTS_ENABLED,
                    value = false
                )

                val tile = TileStates.tile(this)
                tile.state = Tile.STATE_INACTIVE
                tile.icon = Icon.createWithResource(
                    this,
                    DrawableResourceIds.latest_icon_minor_quakes_off
                )
                tile.updateTile()
            }

            else -> TileStates.tile(this).state
        }
    }

    private fun refreshTile() {
        val tile = TileStates.tile(this)

        // With nothing stored the default is true, so a new tile starts active with the on icon.
        val enabled = PreferenceStore.getBoolean(
            key = PreferenceKey.NON_CRITICAL_ALERTS_ENABLED,
            defaultValue = true
        )

        if (enabled) {
            tile.state = Tile.STATE_ACTIVE
            tile.icon =
                Icon.createWithResource(
                    this,
                    DrawableResourceIds.latest_icon_minor_quakes_on
                )
        } else {
            tile.state = Tile.STATE_INACTIVE
            tile.icon = Icon.createWithResource(
                this,
                DrawableResourceIds.latest_icon_minor_quakes_off
            )
        }

        tile.updateTile()
    }
}
