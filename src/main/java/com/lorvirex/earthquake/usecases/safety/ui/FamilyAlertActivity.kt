/*
 * Shows a fixed earthquake scenario on a map: an epicenter marker and three intensity markers at
 * named regions, plus a close button that ends the screen. onCreate sets the map access token,
 * inflates the layout and calls setupMapFragment, which adds a MapViewFragment once its container
 * has been laid out. When the fragment reports its map loaded, configureMap picks a style from the
 * stored map-layer setting and night mode, and every style-loaded callback leads to
 * addEventMarkers. That step keeps the loaded style, registers icon images on it, centres the
 * camera and creates the markers. It relies on configureMap having already set the map view.
 */
package com.lorvirex.earthquake.usecases.safety.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.WindowCompat
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ResourceOptionsManager
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scaleBar
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.maps.MapViewFragment
import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.id as ViewIds
import com.lorvirex.earthquake.R.string as StringIds
import app.alertmanager.RegionLookup
import app.binding.FamilyAlertBinding
import com.lorvirex.earthquake.core.ApplicationCore
import settings.AppSettings
import styles.IntensityStyles
import theme.NightModeChecker
import app.preferences.PreferenceKey

class FamilyAlertActivity : AppCompatActivity() {
    private lateinit var binding: FamilyAlertBinding
    /**
     * Assigned in configureMap from the fragment; addEventMarkers reads it, so it must not run
     * before configureMap or the lateinit read throws.
     */
    private lateinit var mapboxMapView: MapView
    private lateinit var mapboxMapStyle: Style
    /**
     * Created in addEventMarkers for the loaded style, and every marker on this screen is added
     * through it.
     */
    private lateinit var symbolManager: PointAnnotationManager

    /**
     * Only ever set to true, after the annotation manager exists; writes go through the
     * synchronized setter.
     */
    @Volatile
    private var mapReady = false

    private fun configureMap(mapboxMap: MapboxMap, fragment: MapViewFragment) {
        // Map and style callbacks arrive asynchronously, so the activity may already be closing;
        // returning early keeps a finished screen's views untouched.
        if (isFinishing || isDestroyed) {
            return
        }
        mapboxMapView = fragment.mapView

        // Rotation, compass and scale bar are turned off, leaving a north-up map without those
        // overlays.
        mapboxMapView.gestures.rotateEnabled = false
        mapboxMapView.compass.enabled = false
        mapboxMapView.scaleBar.enabled = false

        // The stored map-layer setting chooses the style URI, and each branch's load callback ends
        // in addEventMarkers with the loaded style.
        val mapStyle = AppSettings.getSetting(
            this,
            PreferenceKey.EVENTS_MAP_LAYER_STYLE
        )
        // For the default setting, night mode decides between the dark and the light style.
        if (mapStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT.key) {
            if (NightModeChecker.isNightMode(this)) {
                mapboxMap.loadStyleUri("mapbox://styles/example-user/clm2qm0gu022i01qi93v9awu1") {
                    onDefaultStyleLoaded(this, it)
                }
            } else {
                mapboxMap.loadStyleUri("mapbox://styles/example-user/clm18b2gw01x801ph1fg46k29") {
                    onDefaultAltStyleLoaded(this, it)
                }
            }
        } else if (mapStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key) {
            mapboxMap.loadStyleUri("mapbox://styles/example-user/clm2q3bs5022e01qi0armf10d") {
                onSatelliteStyleLoaded(this, it)
            }
        } else if (mapStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID.key) {
            mapboxMap.loadStyleUri("mapbox://styles/example-user/clm2ps1yl025v01qx7hy8037y") {
                onHybridStyleLoaded(this, it)
            }
        } else if (NightModeChecker.isNightMode(this)) {
            mapboxMap.loadStyleUri("mapbox://styles/example-user/clm2qm0gu022i01qi93v9awu1") {
                onDarkStyleLoaded(this, it)
            }
        } else {
            mapboxMap.loadStyleUri("mapbox://styles/example-user/clm18b2gw01x801ph1fg46k29") {
                onLightStyleLoaded(this, it)
            }
        }
    }

    /**
     * The synchronized write, together with the volatile field, lets other threads see the flag
     * once it is set.
     */
    @Synchronized
    private fun setMapReady(value: Boolean) {
        mapReady = value
    }

    private fun addEventMarkers(style: Style) {
        if (isFinishing || isDestroyed) {
            return
        }
        // Kept in a field because addMapIcons registers its images on this style.
        mapboxMapStyle = style

        // A new annotation manager is made on each call, bound to the map view that configureMap
        // stored.
        symbolManager = mapboxMapView.annotations.createPointAnnotationManager()
        setMapReady(true)
        // Allowing overlap and ignoring placement lets all four markers draw even where their
        // icons collide at low zoom.
        symbolManager.iconAllowOverlap = true
        symbolManager.iconIgnorePlacement = true
        symbolManager.iconAllowOverlap = true
        symbolManager.iconIgnorePlacement = true
        // Images are added to the style before any marker is created.
        addMapIcons()

        // getRegionDetails yields an array read here with index 2 as longitude and index 1 as
        // latitude. Point.fromLngLat takes longitude first, so swapping the indices would misplace
        // every marker.
        val iztac = RegionLookup.getRegionDetails("Chiautla")
        val chiautlaPoint =
            Point.fromLngLat(iztac[2].toDouble(), iztac[1].toDouble())
        // The camera centres on the epicenter point at zoom 4.3 before the markers are placed.
        val chiautla = CameraOptions.Builder().center(chiautlaPoint).zoom(4.3).build()
        mapboxMapView.getMapboxMap().setCamera(chiautla)
        // The epicenter uses the EXTREMO epicenter icon; the other three regions use intensity
        // icons from FUERTE down to LIGERO.
        symbolManager.create(
            PointAnnotationOptions()
                .withPoint(
                    chiautlaPoint
                )
                .withIconImage(IntensityStyles.epicenterIcon(Intensity.EXTREMO))
                .withIconSize(1.0)
        )

        val puebla = RegionLookup.getRegionDetails("Puebla Capital")
        symbolManager.create(
            PointAnnotationOptions()
                .withPoint(Point.fromLngLat(puebla[2].toDouble(), puebla[1].toDouble()))
                .withIconImage(IntensityStyles.intensityIcon(Intensity.FUERTE))
                .withIconSize(1.0)
        )

        val pinotepa = RegionLookup.getRegionDetails("Pinotepa")
        symbolManager.create(
            PointAnnotationOptions()
                .withPoint(Point.fromLngLat(pinotepa[2].toDouble(), pinotepa[1].toDouble()))
                .withIconImage(IntensityStyles.intensityIcon(Intensity.MODERADO))
                .withIconSize(1.0)
        )

        val altamirano = RegionLookup.getRegionDetails("Altamirano")
        symbolManager.create(
            PointAnnotationOptions()
                .withPoint(
                    Point.fromLngLat(altamirano[2].toDouble(), altamirano[1].toDouble())
                )
                .withIconImage(IntensityStyles.intensityIcon(Intensity.LIGERO))
                .withIconSize(1.0)
        )
    }

    /**
     * Each entry pairs a style image name with its drawable. A null drawable fails the cast, and the
     * exception ends marker setup at that point.
     */
    private fun addMapIcons() {
        listOf(
            arrayOf(
                "epicenter_imperceptible_intensity_icon",
                ContextCompat.getDrawable(this, DrawableIds.EPICENTER_IMPERCEPTIBLE)
            ),
            arrayOf(
                "epicenter_weak_intensity_icon",
                ContextCompat.getDrawable(this, DrawableIds.EPICENTER_WEAK)
            ),
            arrayOf(
                "epicenter_moderate_intensity_icon",
                ContextCompat.getDrawable(this, DrawableIds.EPICENTER_MODERATE)
            ),
            arrayOf(
                "epicenter_strong_intensity_icon",
                ContextCompat.getDrawable(this, DrawableIds.EPICENTER_STRONG)
            ),
            arrayOf("user_map_icon", ContextCompat.getDrawable(this, DrawableIds.USER_MAP)),
            arrayOf(
                "user_imperceptible_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.USER_IMPERCEPTIBLE_LOCAL)
            ),
            arrayOf(
                "user_weak_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.USER_WEAK_LOCAL)
            ),
            arrayOf(
                "user_moderate_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.USER_MODERATE_LOCAL)
            ),
            arrayOf(
                "user_strong_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.USER_STRONG_LOCAL)
            )
        ).forEach {
            // Index 0 is the image name and index 1 the drawable, which is turned into a bitmap at
            // its intrinsic size.
            mapboxMapStyle.addImage(
                it[0] as String,
                (it[1] as Drawable).toBitmap()
            )
        }
    }

    private fun setupMapFragment() {
        // The close button ends the activity through onCloseClicked.
        binding.closeButton.setOnClickListener { onCloseClicked(this, it) }
        val container: View = binding.SupportMapViewFragment
        // If the container already has its size, the fragment is attached now; otherwise attaching
        // waits for the first layout pass below.
        if (container.isLaidOut && !container.isLayoutRequested) {
            // A fragment already held under this tag, such as one restored after recreation, is
            // reused instead of adding a second one.
            var mapFragment = supportFragmentManager.findFragmentByTag("EventsListD.Fragment")
            if (mapFragment == null) {
                mapFragment = MapViewFragment()
            }
            val mapViewFragment = mapFragment as MapViewFragment
            with(supportFragmentManager.beginTransaction()) {
                replace(ViewIds.EVENTS_LIST_CONTAINER, mapViewFragment, "EventsListD.Fragment")
                commit()
            }
            // The map-loaded callback leads into configureMap with this fragment's map.
            mapViewFragment.setOnMapLoaded {
                onMapViewReady(this, it, mapViewFragment)
            }
            return
        }

        container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself first, so later relayouts do not replace the
                // fragment again.
                view?.removeOnLayoutChangeListener(this)
                var mapFragment = supportFragmentManager.findFragmentByTag("EventsListD.Fragment")
                if (mapFragment == null) {
                    mapFragment = MapViewFragment()
                }
                val mapViewFragment = mapFragment as MapViewFragment
                with(supportFragmentManager.beginTransaction()) {
                    replace(ViewIds.EVENTS_LIST_CONTAINER, mapViewFragment, "EventsListD.Fragment")
                    commit()
                }
                mapViewFragment.setOnMapLoaded {
                    // The qualified this is needed because plain this here is the layout listener.
                    onMapViewReady(this@FamilyAlertActivity, it, mapViewFragment)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The access token is set on the default resource options before setupMapFragment adds the
        // map fragment that creates the map view.
        with(ResourceOptionsManager.getDefault(this, getString(StringIds.MAPBOX_ACCESS_TOKEN))) {
            update { }
        }
        binding = FamilyAlertBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Runs after setContentView because it reads the container and button from the inflated
        // binding.
        setupMapFragment()
        ApplicationCore.initialize()
    }

    /**
     * Static helpers take the activity explicitly; every style callback forwards to
     * addEventMarkers, so the chosen style changes only the map's look, not the markers.
     */
    companion object {
        private fun onMapViewReady(
            context: FamilyAlertActivity,
            mapboxMap: MapboxMap,
            fragment: MapViewFragment
        ) {
            context.configureMap(mapboxMap, fragment)
        }

        private fun onLightStyleLoaded(
            context: FamilyAlertActivity,
            style: Style
        ) {
            context.addEventMarkers(style)
        }

        private fun onDarkStyleLoaded(
            context: FamilyAlertActivity,
            style: Style
        ) {
            context.addEventMarkers(style)
        }

        private fun onHybridStyleLoaded(
            context: FamilyAlertActivity,
            style: Style
        ) {
            context.addEventMarkers(style)
        }

        private fun onSatelliteStyleLoaded(
            context: FamilyAlertActivity,
            style: Style
        ) {
            context.addEventMarkers(style)
        }

        private fun onDefaultAltStyleLoaded(
            context: FamilyAlertActivity,
            style: Style
        ) {
            context.addEventMarkers(style)
        }

        private fun onDefaultStyleLoaded(
            context: FamilyAlertActivity,
            style: Style
        ) {
            context.addEventMarkers(style)
        }

        private fun onCloseClicked(
            context: FamilyAlertActivity,
            view: View
        ) {
            context.finish()
        }
    }
}
