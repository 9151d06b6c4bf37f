// Stand-in for the Mapbox Maps SDK: camera animations. With nothing drawn there is nothing to
// animate, so the camera goes to its end state at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

fun MapboxMap.flyTo(cameraOptions: CameraOptions): Cancelable {
    setCamera(cameraOptions)
    return Cancelable { }
}
