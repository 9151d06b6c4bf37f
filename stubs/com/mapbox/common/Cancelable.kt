// Stand-in for the Mapbox common library: a task that can be cancelled.
package com.mapbox.common

fun interface Cancelable {
    fun cancel()
}
