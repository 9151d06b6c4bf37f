/*
 * Reaches the Tile a TileService currently shows through its qsTile property.
 */
package quicksettings

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

/** The quick-settings tile a tile service shows while it is listening. */
object TileStates {
    fun tile(context: TileService): Tile = context.qsTile
}
