// Stand-in for the Mapbox Maps SDK: thrown when a map plugin is set up wrongly.
package com.mapbox.maps.plugin

class InvalidPluginConfigurationException(exceptionText: String) : RuntimeException(exceptionText)
