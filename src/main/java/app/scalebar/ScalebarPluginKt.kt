/*
 * Factory and PluginProvider accessor for the scalebar plugin; the accessor throws when the plugin
 * is absent.
 */
package app.scalebar

import plugins.PluginProvider

fun createScalebarPlugin(): ScalebarPlugin = DefaultScalebarPlugin()

val PluginProvider.scalebarPlugin: ScalebarPlugin get() = getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID")!!
