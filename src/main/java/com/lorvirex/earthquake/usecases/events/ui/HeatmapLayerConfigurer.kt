/*
 * Applies a complete heatmap style to a layer DSL in one call. Colour follows density, radius and
 * intensity follow zoom, and weight is constant. Each expression is built inline with the
 * interpolate DSL, so its values are independent of the standalone interpolation objects.
 */
package com.lorvirex.earthquake.usecases.events.ui

import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.generated.HeatmapLayerDsl

object HeatmapLayerConfigurer {

    fun configureHeatmapLayer(heatmapLayer: HeatmapLayerDsl) {
        // Zero density stays transparent, and from 0.1 upward the colour blends from light blue
        // toward green at 0.8 alpha.
        heatmapLayer.heatmapColor(
            interpolate {
                linear()
                heatmapDensity()
                stop {
                    literal(0)
                    rgba(0.0, 0.0, 0.0, 0.0)
                }
                stop {
                    literal(0.1)
                    rgba(141.0, 212.0, 230.0, 0.8)
                }
                stop {
                    literal(1)
                    rgba(89.0, 184.0, 100.0, 0.8)
                }
            }
        )
        // The radius is 2 at zoom 0, 8 at zoom 4 and 16 at zoom 10. Zoom 7 gives 8 + 8 × 3/6 = 12.
        heatmapLayer.heatmapRadius(
            interpolate {
                linear()
                zoom()
                stop {
                    literal(0)
                    literal(2)
                }
                stop {
                    literal(4)
                    literal(8)
                }
                stop {
                    literal(10)
                    literal(16)
                }
            }
        )
        // Intensity rises from 1 to 3 across zooms 0 to 9, so zoom 4.5 yields 2.
        heatmapLayer.heatmapIntensity(
            interpolate {
                linear()
                zoom()
                stop {
                    literal(0)
                    literal(1)
                }
                stop {
                    literal(9)
                    literal(3)
                }
            }
        )
        // Every point contributes equally to density regardless of its properties.
        heatmapLayer.heatmapWeight(
            1.0
        )
    }

}
