/*
 * No-op ResourceOptions.Builder callback that leaves the builder untouched.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.ResourceOptions

internal val EmptyResourceOptionsUpdate = { _: ResourceOptions.Builder -> }
