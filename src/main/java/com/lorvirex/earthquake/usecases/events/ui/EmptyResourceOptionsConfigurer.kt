/*
 * Satisfies the ResourceOptions.Builder function type while leaving the builder unchanged.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.ResourceOptions

object EmptyResourceOptionsConfigurer : (ResourceOptions.Builder) -> Unit {
    override fun invoke(update: ResourceOptions.Builder) {
        // do nothing
    }
}
