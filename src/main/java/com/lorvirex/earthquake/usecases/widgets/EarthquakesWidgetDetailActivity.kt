/*
 * Shows one earthquake event passed in the launching intent: the text views get its magnitude,
 * locality, source, depth, time and distance from the user, and a map gets a marker at the
 * epicenter. onCreate calls populateEventViews, which checks the event, stores it with setEvent
 * and attaches a MapViewFragment once the container has been laid out. The fragment's map-ready
 * callback runs setupMap, which picks a style URI from a setting and night mode. The style-loaded
 * callback, onStyleReady, registers the icon images, creates the annotation manager and reads the
 * stored event back to center the camera and add the marker.
 */
package com.lorvirex.earthquake.usecases.widgets

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.maptools.MapTools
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
import com.mapbox.maps.plugin.scalebar.scalebar
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.usecases.common.EventRecord
import databinding.EarthquakesWidgetDetailBinding
import styles.IntensityStyles
import app.location.LocationStore as LocationProvider
import com.lorvirex.earthquake.usecases.maps.MapViewFragment
import settings.AppSettings
import app.preferences.PreferenceKey
import theme.NightModeChecker
import timeutil.TimeFormatter

class EarthquakesWidgetDetailActivity : AppCompatActivity() {
    /**
     * Stays null until populateEventViews has checked that the event's required fields are
     * present; onStyleReady reads it later through the synchronized getEvent.
     */
    @Volatile
    private var event: EventRecord? = null

    /**
     * Set to true in onStyleReady once the style has loaded and the annotation manager exists.
     */
    @Volatile
    @set:Synchronized
    private var mapReady = false
    /**
     * mapView is assigned in setupMap, mapStyle and symbolManager in onStyleReady, and binding in
     * onCreate; reading any of them earlier throws because they are lateinit.
     */
    private lateinit var mapView: MapView
    private lateinit var mapStyle: Style
    private lateinit var symbolManager: PointAnnotationManager
    private lateinit var binding: EarthquakesWidgetDetailBinding

    @Synchronized
    private fun getEvent(): EventRecord? {
        return event
    }

    /**
     * Both checks matter because the map callback can arrive after the activity has started
     * closing. The default value and any unmatched value both choose between a night style and a
     * day style, while satellite and hybrid each use a fixed style; every branch ends in
     * onStyleReady.
     */
    private fun setupMap(mapboxMap: MapboxMap, mapFragment: MapViewFragment) {
        if (isFinishing || isDestroyed) return

        mapView = mapFragment.mapView
        mapView.gestures.rotateEnabled = false
        mapView.compass.enabled = false
        mapView.scalebar.enabled = false
        val layerStyle = AppSettings.getSetting(
            this@EarthquakesWidgetDetailActivity, PreferenceKey.EVENTS_MAP_LAYER_STYLE
        )
        if (layerStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT.key) {
            if (NightModeChecker.isNightMode(this@EarthquakesWidgetDetailActivity)) {
                mapboxMap
                    .loadStyleUri(
                        "mapbox://styles/example-account/clm2qm0gu022i01qi93v9awu1"
                    ) {
                        onStyleReady(it)
                    }
            } else {
                mapboxMap
                    .loadStyleUri(
                        "mapbox://styles/example-account/clm18b2gw01x801ph1fg46k29"
                    ) {
                        onStyleReady(it)
                    }
            }
        } else if (layerStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key) {
            mapboxMap
                .loadStyleUri(
                    "mapbox://styles/example-account/clm2q3bs5022e01qi0armf10d"
                ) {
                    onStyleReady(it)
                }
        } else if (layerStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID.key) {
            mapboxMap
                .loadStyleUri(
                    "mapbox://styles/example-account/clm2ps1yl025v01qx7hy8037y"
                ) {
                    onStyleReady(it)
                }
        } else {
        // Fallback for a stored value that matches none of the three known keys; it behaves the
        // same as the default style.
        if (NightModeChecker.isNightMode(this@EarthquakesWidgetDetailActivity)) {
            mapboxMap
                .loadStyleUri(
                    "mapbox://styles/example-account/clm2qm0gu022i01qi93v9awu1"
                ) {
                    onStyleReady(it)
                }
        } else {
            mapboxMap
                .loadStyleUri(
                    "mapbox://styles/example-account/clm18b2gw01x801ph1fg46k29"
                ) {
                    onStyleReady(it)
                }
        }
        }
    }

    /**
     * The order of steps matters: mapStyle must be set before addIntensityIcons uses it, and the
     * images must be registered before create refers to one of them by name.
     */
    private fun onStyleReady(style: Style) {
        if (isFinishing || isDestroyed) return
        mapStyle = style
        symbolManager = mapView.annotations.createPointAnnotationManager()
        mapReady = true
        // With these two flags the marker is drawn even where it would collide with the style's
        // own labels or symbols.
        symbolManager.iconAllowOverlap = true
        symbolManager.iconIgnorePlacement = true
        addIntensityIcons()
        // If the event failed validation, the map is left with no marker at its initial camera.
        if (getEvent() == null) return
        val point = if (getEvent()?.coordinate != null) {
            Point.fromLngLat(
                getEvent()?.coordinate?.longitude ?: 0.0,
                getEvent()?.coordinate?.latitude ?: 0.0,
            )
        } else {
            null
        }
        point?.let {
            // Centers on the epicenter at zoom 5.0.
            mapView.getMapboxMap().setCamera(
                CameraOptions.Builder().center(point).zoom(5.0).build()
            )
            // The image name comes from IntensityStyles for the magnitude, with 0.0 used when the
            // magnitude is null; the marker renders only if that name is one of the images added
            // in addIntensityIcons.
            symbolManager.create(
                PointAnnotationOptions()
                    .withPoint(it)
                    .withIconImage(IntensityStyles.iconImageFor(getEvent()?.magnitude ?: 0.0))
                    .withIconSize(1.0)
            )
        }
    }

    @Synchronized
    private fun setEvent(event: EventRecord?) {
        this.event = event
    }

    /**
     * Each pair holds an image name and a drawable, and the drawable is turned into a bitmap
     * registered in the style under that name. A null drawable or a null bitmap throws here, at
     * the cast or at !!.
     */
    private fun addIntensityIcons() {
        val features = listOf(
            arrayOf(
                "epicenter_imperceptible_intensity_icon",
                ContextCompat.getDrawable(this, R.drawable.epicenter_imperceptible_intensity_icon),
            ),
            arrayOf(
                "epicenter_weak_intensity_icon",
                ContextCompat.getDrawable(this, R.drawable.epicenter_weak_intensity_icon),
            ),
            arrayOf(
                "epicenter_moderate_intensity_icon",
                ContextCompat.getDrawable(this, R.drawable.epicenter_moderate_intensity_icon),
            ),
            arrayOf(
                "epicenter_strong_intensity_icon",
                ContextCompat.getDrawable(this, R.drawable.epicenter_strong_intensity_icon),
            ),
        )
        features.forEach {
            mapStyle.addImage(it[0] as String, MapTools.drawableToBitmap(it[1] as Drawable)!!)
        }
    }

    private fun populateEventViews() {
        // A missing extra closes the activity at once.
        val event = intent.extras?.getParcelable<EventRecord>(EVENT_EXTRA)
        if (event == null) {
            finish()
            return
        }
        // When a required field is null, the method returns without finishing and without storing
        // the event, so the views keep their layout values and no map fragment is attached.
        if (event.sourceId == null || event.date == null || event.timestamp == null || event.coordinate == null || event.magnitude == null || event.locality == null) return
        setEvent(event)
        // Formats to one decimal place in the default locale, so 4.56 shows as "4.6".
        binding.magnitudeView.text = String.format("%.1f", event.magnitude)
        binding.magnitudeView.setTextColor(
            ContextCompat.getColor(
                this,
                IntensityStyles.textColorFor(event.magnitude),
            ),
        )
        binding.magnitudeView.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                this,
                IntensityStyles.tintColorFor(event.magnitude),
            ),
        )
        binding.localityView.text = event.locality
        binding.sourceView.text = "${resources.getString(R.string.source_label)}: ${event.sourceId}"
        // A magnitude type of "mw" with magnitude 5.0 gives "MW 5.0"; a null type gives "M 5.0".
        binding.magnitudeLabelView.text = "${event.magnitudeType?.uppercase() ?: "M"} ${
            String.format(
                "%.1f",
                event.magnitude,
            )
        }"
        // A null depth shows as "-- km".
        binding.depthView.text = "${event.depth ?: "--"} km"
        // The timestamp is multiplied by 1000, so it is treated as seconds and passed on as
        // milliseconds; the flag is true only when the source is "SSN".
        binding.timeView.text =
            "${
                TimeFormatter.formatTimestamp(
                    event.timestamp * 1000,
                    event.sourceId == "SSN",
                )
            } hrs."


        val epicenterLocation = Location(FIELD_EPICENTER_LOCATION)
        epicenterLocation.latitude = event.coordinate.latitude
        epicenterLocation.longitude = event.coordinate.longitude

        val userLocation = Location(FIELD_USER_LOCATION)
        // Index 0 of the returned array is used as latitude and index 1 as longitude.
        val coordinates = LocationProvider.getUserLocation(this)
        userLocation.latitude = coordinates[0]
        userLocation.longitude = coordinates[1]

        // distanceTo returns meters as a Float, and the division turns it into kilometers without
        // rounding, so 12345.6 m shows as "12.3456 km".
        binding.distanceView.text =
            "${(userLocation.distanceTo(epicenterLocation) / 1000)} km"

        val container = binding.SupportMapViewFragment
        // A fragment already registered under the tag is reused if present, and a new one is
        // created otherwise. Because commit is asynchronous, the listener is set on the fragment
        // object before it has been created.
        val populate: () -> Unit = {
            val mapFragment =
                (supportFragmentManager.findFragmentByTag("EventsListD.Fragment")
                    ?: MapViewFragment()) as MapViewFragment
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(
                R.id.mapContainer,
                mapFragment,
                "EventsListD.Fragment",
            )
            fragmentTransaction.commit()
            mapFragment.setOnMapReadyListener {
                setupMap(it, mapFragment)
            }
        }
        // The map fragment is attached only once the container has been laid out
        if (!container.isLaidOut || container.isLayoutRequested) {
            // The listener removes itself on its first call, so populate runs only once even if
            // the container is laid out again.
            container.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        populate.invoke()
                    }
                },
            )
        } else {
            populate.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the Mapbox access token on the default resource options before the layout inflates
        // any map view; the update block changes nothing else.
        ResourceOptionsManager.getDefault(this, getString(R.string.mapbox_access_token))
            .update {
            }
        binding = EarthquakesWidgetDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        populateEventViews()
    }

    companion object {
        /**
         * Intent key that the launching code must use for the parcelable event.
         */
        private const val EVENT_EXTRA =
            "com.lorvirex.earthquake.usecases.events.ui.modal.EVENT_EXTRA"
        /**
         * Provider names given only to the two Location objects used in the distance calculation.
         */
        private const val FIELD_EPICENTER_LOCATION =
            "com.lorvirex.earthquake.usecases.widgets:EPICENTER_LOCATION"
        private const val FIELD_USER_LOCATION =
            "com.lorvirex.earthquake.usecases.widgets:USER_LOCATION"
    }
}
