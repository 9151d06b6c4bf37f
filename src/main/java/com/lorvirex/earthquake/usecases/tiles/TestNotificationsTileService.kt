/*
 * Provides a Quick Settings tile that shows and switches the TEST_NOTIFICATIONS_ENABLED
 * preference, with no icon change. refreshTile runs when the tile is added and each time it starts
 * listening, and copies the stored value into the tile's state. A tap flips the preference and the
 * tile together, choosing the direction from the tile's current state.
 */
package com.lorvirex.earthquake.usecases.tiles

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

import app.preferences.PreferenceKey
import app.preferences.PreferenceStore

import quicksettings.TileStates as TestTileStates

class TestNotificationsTileService : TileService() {
    override fun onTileAdded() {
        refreshTile()
    }

    override fun onTileRemoved() {
    }

    override fun onStartListening() {
        refreshTile()
    }

    override fun onStopListening() {
    }

    override fun onClick() {
        val tile: Tile = TestTileStates.tile(context = this)
        toggleState(state = tile.state)
    }

    /**
     * INACTIVE turns the setting on and ACTIVE turns it off. Other states leave the preference and
     * the tile as they are.
     */
    private fun toggleState(state: Int) {
        when (state) {
            Tile.STATE_INACTIVE -> {
                PreferenceStore.putBoolean(
                    key = PreferenceKey.TEST_NOTIFICATIONS_ENABLED,
                    value = true
                )

                val tile = TestTileStates.tile(this)
                tile.state = Tile.STATE_ACTIVE
                tile.updateTile()
            }

            Tile.STATE_ACTIVE -> {
                PreferenceStore.putBoolean(
                    key = PreferenceKey.TEST_NOTIFICATIONS_ENABLED,
                    value = false
                )

                val tile = TestTileStates.tile(this)
                tile.state = Tile.STATE_INACTIVE
                tile.updateTile()
            }

            else -> TestTileStates.tile(this).state
        }
    }

    private fun refreshTile() {
        val tile = TestTileStates.tile(this)

        // No explicit default is passed, so an unset key yields whatever default PreferenceStore
        // applies.
        val enabled = PreferenceStore.getBoolean(
            key = PreferenceKey.TEST_NOTIFICATIONS_ENABLED
        )

        if (enabled) {
            tile.state = Tile.STATE_ACTIVE
        } else {
            tile.state = Tile.STATE_INACTIVE
        }

        // Sends the new state to the system UI. Without this call the tile would not change.
        tile.updateTile()
    }
}
