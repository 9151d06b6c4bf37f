/*
 * Shows one timeline event, either a magnitude event or an Eqw intensity event, as a bottom sheet
 * of details over a Mapbox map, and lets a signed-in user who is close enough and recent enough
 * file an intensity report about it. setUpViews reads the event from the intent, fills the sheet,
 * computes the user-to-epicenter distance, decides whether reporting is allowed and starts
 * view-model loads. onStyleLoaded later draws the markers and plate-boundary lines, and the
 * heatmap once its data exists. A two-button toggle group then swaps between the heatmap layers
 * and a tinted circle around the epicenter. Most map work is guarded by styleLoaded because the
 * style, its annotation managers and mapStyle exist only after the style callback has run.
 */
package com.lorvirex.earthquake.usecases.timeline.ui

import android.content.res.ColorStateList
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.auth.FirebaseAuth
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.heatmapLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.plugin.InvalidPluginConfigurationException
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.common.IntensityHeatmapFeature
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityForm
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityReport
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.R
import app.binding.ContainerBinding
import vm.IntensityReportSheet
import app.maptools.AssetReader
import app.serialization.JsonProvider
import app.maptools.MapTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import app.location.LocationStore
import app.time.DateFormatter
import app.time.ServerTimeSync
import app.intensity.viewmodel.IntensityReportViewModel
import java.util.Objects

/**
 * Map drawing depends on two inputs that can arrive in either order: the map style and the view
 * model's heatmap data. Both onStyleLoaded and onHeatmapFeatureChanged try to add the heatmap, and
 * the add is idempotent, so the layers appear after whichever input comes second.
 */
class TimelineEventDetailActivity : AppCompatActivity(), Style.OnStyleLoaded {

    companion object {
        /**
         * Reporting needs both conditions: the event started less than four days ago by
         * server-corrected time, and the user is within the maximum distance for its size.
         * Example: a 4.2 magnitude event gives 250 km, so a user 180 km away qualifies while one
         * 300 km away does not. Any type other than Magnitude or Eqw is never reportable.
         */
        private fun isReportable(distanceKm: Float, eventTime: Long, eventType: TimelineEventType): Boolean {
            // eventTime must be in milliseconds; callers pass timestampInSec * 1000.
            val elapsedTime = ServerTimeSync.correctedCurrentTimeMillis - eventTime
            val eventInLimitTimeWindow = (elapsedTime < 4 * 86400 * 1000) // 4 days in millis
            return when (eventType) {
                is TimelineEventType.Magnitude -> {
                    maxDistanceForMagnitude(eventType.event.magnitude) >= distanceKm && eventInLimitTimeWindow
                }
                is TimelineEventType.Eqw -> {
                    maxDistanceForIntensity(eventType.event.intensity) >= distanceKm && eventInLimitTimeWindow
                }
                else -> false
            }
        }

        /**
         * Thresholds are checked from the largest down, so the first match wins. Example: 5.2
         * fails the 5.5 test and passes 5.0, giving 450 km; anything below 4.0, including negative
         * values, gets 70 km.
         */
        private fun maxDistanceForMagnitude(magnitude: Double): Int {
            when {
                magnitude >= 5.5 -> {
                    return 1000
                }
                magnitude >= 5.0 -> {
                    return 450
                }
                magnitude >= 4.5 -> {
                    return 350
                }
                magnitude >= 4.0 -> {
                    return 250
                }
                else -> {
                    return 70
                }
            }
        }

        /**
         * The four named intensities map to growing radii. Every other Intensity value,
         * IMPERCEPTIBLE included, falls to the else branch and gets 1000 km.
         */
        private fun maxDistanceForIntensity(intensity: Intensity): Int {
            when (intensity) {
                Intensity.MUY_LIGERO -> {
                    return 100
                }
                Intensity.LIGERO -> {
                    return 250
                }
                Intensity.MODERADO -> {
                    return 350
                }
                Intensity.MODERADO_FUERTE -> {
                    return 450
                }
                else -> {
                    return 1000
                }
            }
        }
    }

    private lateinit var binding: ContainerBinding
    private lateinit var viewModel: IntensityReportViewModel
    private lateinit var bottomSheet: BottomSheetBehavior<*>

    /**
     * Set only inside onStyleLoaded. Every method that reads it or either annotation manager
     * returns early while styleLoaded is false, so none of them touch an uninitialized lateinit.
     */
    private lateinit var mapStyle: Style
    private lateinit var mapPointManager: PointAnnotationManager
    private lateinit var mapPolygonManager: PolygonAnnotationManager
    private lateinit var userMarker: PointAnnotation
    /**
     * Longitude/latitude of the event. It stays null until onStyleLoaded has run with an event,
     * and drawEpicenterPolygon does nothing while it is null.
     */
    private var epicenterPoint: Point? = null
    private lateinit var eventMarker: PointAnnotation
    /**
     * The one circle currently on the map, if any. Both drawEpicenterPolygon and
     * clearEpicenterPolygon delete it through mapPolygonManager.
     */
    private var epicenterPolygon: PolygonAnnotation? = null
    /**
     * Set to true once onStyleLoaded has created the managers. A second style callback then
     * returns at once, so managers and images are not created twice.
     */
    private var styleLoaded = false
    /**
     * Filled by setUpViews from the intent extra. It stays null when the extra is missing, and in
     * that case the activity finishes.
     */
    private var eventType: TimelineEventType? = null

    /**
     * Registered only in setUpViews, and only when the user may report. It follows
     * reportSavingState to swap the two footer cards.
     */
    private val reportObserver = Observer<Boolean> { updateLoadingVisibility(it) }
    /**
     * Registered in onStart, not in setUpViews. LiveData ignores a repeat registration of the same
     * observer under the same owner, so restarting the activity does not stack callbacks.
     */
    private val loadingObserver = Observer<Boolean> { forwardProgressVisibility(it) }
    private val featureObserver = Observer<IntensityHeatmapFeature?> { onHeatmapFeatureChanged(it) }

    /**
     * A back press first collapses an expanded or dragging sheet. Only a back press on an already
     * collapsed sheet leaves the activity.
     */
    override fun onBackPressed() {
        if (bottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // setUpViews needs binding to exist, and it also assigns viewModel, which onStart and
        // onDestroy rely on.
        setUpViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Observers were registered with this activity as owner, so LiveData would also drop them
        // at destruction. These calls remove them explicitly.
        viewModel.loadingState.removeObserver(loadingObserver)
        viewModel.heatmapData.removeObserver(featureObserver)
    }

    override fun onStart() {
        super.onStart()
        viewModel.loadingState.observe(this, loadingObserver)
        viewModel.heatmapData.observe(this, featureObserver)
    }

    @Throws(InvalidPluginConfigurationException::class)
    override fun onStyleLoaded(style: Style) {
        // The isDestroyed and isFinishing checks cover a callback that arrives after the activity
        // is closing, for example after setUpViews has called finish().
        if (styleLoaded || isDestroyed || isFinishing) return
        mapStyle = style
        // The point manager is created with a fixed layer id. addPlateLayers uses that id as its
        // anchor to put the plate lines under the markers, so the manager must exist before
        // addPlateLayers runs.
        mapPolygonManager = binding.footerBinding.mapView.annotations.createPolygonAnnotationManager()
        mapPointManager = binding.footerBinding.mapView.annotations.createPointAnnotationManager(
            AnnotationConfig(layerId = "point-annotation-manager-layer-id")
        )
        // Both flags keep the user and event icons visible even when they overlap each other or
        // map labels.
        mapPointManager.iconAllowOverlap = true
        mapPointManager.iconIgnorePlacement = true
        styleLoaded = true
        // Registers the bitmap under the image id "user", which userMarker refers to by name. The
        // !! makes a missing or unconvertible drawable throw here.
        binding.footerBinding.mapView.mapboxMap.addImage(
            "user",
            MapTools
                .drawableToBitmap(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_user_marker
                    )
                )!!
        )
        // The event type is copied to a local so the smart cast to non-null holds for the rest of
        // the block.
        val type = eventType
        // Draw initial annotations
        if (type != null) {
            val location = LocationStore.getLastLocation()
            // LocationStore.getLastLocation() is indexed as [latitude, longitude], while
            // Point.fromLngLat takes longitude first, so the two indexes are swapped here.
            val userLocation = Point.fromLngLat(location[1], location[0])
            // Each event type supplies its own icon id and drawable, and the id must be registered
            // before eventMarker refers to it.
            binding.footerBinding.mapView.mapboxMap.addImage(
                type.iconImageId,
                MapTools
                    .drawableToBitmap(
                        ContextCompat.getDrawable(
                            this,
                            type.iconResourceId
                        )
                    )!!
            )
            epicenterPoint = Point.fromLngLat(type.coordinate.longitude, type.coordinate.latitude)

            // Zoom is clamped to between 1 and 12. That upper bound is also where the heatmap
            // radius and intensity ramps stop changing.
            binding.footerBinding.mapView.mapboxMap.setBounds(
                CameraBoundsOptions.Builder()
                    .maxZoom(12.0)
                    .minZoom(1.0)
                    .build()
            )
            binding.footerBinding.mapView.mapboxMap.setCamera(
                CameraOptions.Builder()
                    .center(epicenterPoint)
                    .zoom(6.0)
                    .build()
            )
            userMarker = mapPointManager.create(
                PointAnnotationOptions().withPoint(userLocation).withIconImage("user")
                    .withIconSize(0.5)
            )
            eventMarker = mapPointManager.create(
                PointAnnotationOptions().withPoint(epicenterPoint!!).withIconImage(type.iconImageId)
                    .withIconSize(0.5)
            )
            addPlateLayers()
            // The heatmap data may already be loaded, either before the style finished or in a
            // ViewModel kept across a configuration change. In that case featureObserver has
            // already run while styleLoaded was false, so the layers are added here instead.
            if (viewModel.heatmapData.value != null) {
                addHeatmapSourcesAndLayers(viewModel.heatmapData.value!!)
            }
        }
    }

    private fun setUpViews() {
        viewModel =
            ViewModelProvider(this).get(IntensityReportViewModel::class.java)
        // The sheet is built from the content layout root. onBackPressed reads its state.
        bottomSheet = BottomSheetBehavior.from(binding.contentBinding.root)
        // Toolbar
        binding.footerBinding.toolbar.setNavigationOnClickListener { onCloseClicked() }
        // The toggle group stays disabled until onHeatmapFeatureChanged gets non-null data. Before
        // that, neither map mode has anything to show.
        binding.footerBinding.toggleGroup.isEnabled = false
        binding.footerBinding.toggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            onIntensityToggled(checkedId, isChecked)
        }
        // Set up
        val bundle = intent.extras
        // Any missing or wrong-typed extra makes item impossible to build, so the activity
        // finishes. viewModel and bottomSheet are already assigned by then, which keeps
        // onBackPressed, onStart and onDestroy usable.
        val type = bundle?.get("com.lorvirex.earthquake.usecases.timeline.ui.TIMELINE_EVENT_EXTRA")
        val item = if (type is TimelineEventType) type else {
            finish()
            return
        }
        eventType = item
        // Top icon
        binding.contentBinding.iconImage.setImageResource(item.iconResourceId)
        // Title
        binding.contentBinding.titleText.text = item.region
        when (item) {
            is TimelineEventType.Magnitude -> {
                // A null preliminary flag counts as not preliminary.
                binding.contentBinding.labelText.visibility =
                    if (item.event.preliminary == true) View.VISIBLE else View.GONE
                binding.contentBinding.amountText.visibility = View.VISIBLE
                binding.contentBinding.iconImage.visibility = View.GONE
                binding.contentBinding.extraLayout.visibility = View.GONE
                // Depth
                binding.contentBinding.detailsLayout.visibility = View.VISIBLE
                // toInt truncates the depth, so 12.8 shows as "12 km".
                binding.contentBinding.noteText.text = "${item.event.depth.toInt()} km"
                binding.contentBinding.amountText.apply {
                    text = item.level
                    backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            this@TimelineEventDetailActivity,
                            item.color
                        )
                    )
                }
                // Time ago
                binding.contentBinding.timeText.text =
                    DateFormatter.getRelativeTimeString(
                        item.timestampInSec * 1000,
                        false, false, this
                    )
                // Hours elapsed
                binding.contentBinding.subtitleText.text =
                    "${DateFormatter.getElapsedSeconds(item.timestampInSec * 1000, false)} hrs."
            }
            else -> {
                // Every non-magnitude type shows the icon and text level instead of the colored
                // amount badge.
                binding.contentBinding.labelText.visibility = View.GONE
                binding.contentBinding.amountText.visibility = View.GONE
                binding.contentBinding.iconImage.visibility = View.VISIBLE
                binding.contentBinding.detailsLayout.visibility = View.GONE
                binding.contentBinding.extraLayout.visibility = View.VISIBLE
                // show intensity for eqw
                binding.contentBinding.descriptionText.apply {
                    text = item.level
                    // Only Eqw events carry an intensity. Other types use IMPERCEPTIBLE to pick
                    // the text color.
                    setTextColor(
                        ContextCompat.getColor(
                            this@TimelineEventDetailActivity,
                            AlertLevel.intensityTextRes(
                                (item as? TimelineEventType.Eqw)?.event?.intensity ?: Intensity.IMPERCEPTIBLE, false
                            )
                        )
                    )
                }
                // Time ago
                binding.contentBinding.timeText.text =
                    DateFormatter.getRelativeTimeString(
                        item.timestampInSec * 1000, false, false,
                        this
                    )
                // Hours elapsed
                binding.contentBinding.subtitleText.text =
                    "${DateFormatter.getElapsedSeconds(item.timestampInSec * 1000, false)} hrs."

            }
        }
        // Distance
        val epicenterLocation = Location("com.lorvirex.earthquake.usecases.events.ui:EPICENTER_LOCATION").apply {
            // Both Location objects are used only for distanceTo, so the provider strings only
            // label them.
            latitude = item.coordinate.latitude
            longitude = item.coordinate.longitude
        }
        // Create user location
        val location = LocationStore.getLastLocation()
        val userLocation = Location("com.lorvirex.earthquake.usecases.events.ui:USER_LOCATION").apply {
            // getLastLocation is indexed as [latitude, longitude], the same order that
            // onStyleLoaded swaps for Point.
            latitude = location[0]
            longitude = location[1]
        }
        // distanceTo returns meters as a Float. For example, 12345 m becomes 12.345 km and is
        // shown as "12.3 km". The formatting uses the default locale, so the decimal separator can
        // be a comma.
        val distance = userLocation.distanceTo(epicenterLocation) / 1000
        binding.contentBinding.captionText.text = "${"%.1f".format(distance)} km"
        val firebaseUser = FirebaseAuth.getInstance().currentUser

        // Unless the user is signed in and isReportable passes, both footer buttons get no click
        // listeners and the saving-state observer is never attached.
        if (firebaseUser != null
            && isReportable(distance, item.timestampInSec * 1000, item)
        ) {
            binding.footerBinding.firstButton.setOnClickListener {
                // The distance is captured now. The sheet gets the value from when the screen
                // opened, not a fresh one.
                onShareClicked(item, distance)
            }
            binding.footerBinding.secondButton.setOnClickListener {
                onReportClicked()
            }
            viewModel.reportSavingState.observe(this, reportObserver)
            // Main.immediate runs the coroutine right away when already on the main thread. Its
            // lifetime is bound to lifecycleScope, so it is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                viewModel.loadUserIntensityReports(item, firebaseUser.uid)
            }
        }
        // Init heatmap if not set
        if (viewModel.heatmapData.value == null) {
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                viewModel.updateHeatmap(item, item is TimelineEventType.Eqw)
            }
        }
        // Lock map interactions
        disableMapGestures()
    }

    /**
     * Each of the four intensity bands has its own GeoJSON source and heatmap layer. Each piece is
     * created only when absent, so repeated calls from the observer, the style callback or the
     * toggle add nothing twice. Because a source is never rebuilt, a later call with different
     * heatmapData leaves the first data in place. Only layers are re-added after
     * removeHeatmapLayers.
     */
    private fun addHeatmapSourcesAndLayers(heatmapData: IntensityHeatmapFeature) {
        if (!styleLoaded) return
        // Sources
        if (mapStyle.getSource("WEAK_INTENSITY_HEATMAP_SOURCE_ID") == null) {
            mapStyle.addSource(
                geoJsonSource("WEAK_INTENSITY_HEATMAP_SOURCE_ID") {
                    data(JsonProvider.json.encodeToString(heatmapData.weak))
                }
            )
        }
        if (mapStyle.getSource("MODERATE_INTENSITY_HEATMAP_SOURCE_ID") == null) {
            mapStyle.addSource(
                geoJsonSource("MODERATE_INTENSITY_HEATMAP_SOURCE_ID") {
                    data(JsonProvider.json.encodeToString(heatmapData.moderate))
                }
            )
        }
        if (mapStyle.getSource("STRONG_INTENSITY_HEATMAP_SOURCE_ID") == null) {
            mapStyle.addSource(
                geoJsonSource("STRONG_INTENSITY_HEATMAP_SOURCE_ID") {
                    data(JsonProvider.json.encodeToString(heatmapData.strong))
                }
            )
        }
        if (mapStyle.getSource("EXTREME_INTENSITY_HEATMAP_SOURCE_ID") == null) {
            mapStyle.addSource(
                geoJsonSource("EXTREME_INTENSITY_HEATMAP_SOURCE_ID") {
                    data(JsonProvider.json.encodeToString(heatmapData.extreme))
                }
            )
        }
        // Layers
        if (mapStyle.getLayer("WEAK_INTENSITY_HEATMAP_LAYER_ID") == null) {
            // All four heatmap layers are placed below the style layer "contour-line". Of the
            // four, the layer added last sits directly under that anchor.
            mapStyle.addLayerBelow(
                heatmapLayer("WEAK_INTENSITY_HEATMAP_LAYER_ID", "WEAK_INTENSITY_HEATMAP_SOURCE_ID") {
                    heatmapOpacity(1.0)
                    // Color follows point density. Density 0 is fully transparent, so empty ground
                    // stays clear. Between 0.1 and 1 the color blends linearly between the two
                    // 0.8-alpha colors.
                    heatmapColor(
                        interpolate {
                            linear()
                            heatmapDensity()
                            stop { literal(0L); rgba(0.0, 0.0, 0.0, 0.0) }
                            stop { literal(0.1); rgba(141.0, 212.0, 230.0, 0.8) }
                            stop { literal(1L); rgba(89.0, 184.0, 100.0, 0.8) }
                        }
                    )
                    // Radius in pixels grows with zoom and is flat from zoom 12 up. At zoom 9, for
                    // example, it is halfway between 128 and 1024, which gives 576. This weak band
                    // has the largest radius of the four, and each stronger band uses a smaller
                    // one.
                    heatmapRadius(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(0L); literal(0L) }
                            stop { literal(6.0); literal(128L) }
                            stop { literal(12.0); literal(1024L) }
                            stop { literal(17.0); literal(1024L) }
                        }
                    )
                    // Below zoom 6 the interpolation holds the first stop, so intensity stays 1.
                    // It reaches 3 at zoom 12; zoom 9 gives 2.
                    heatmapIntensity(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(6.0); literal(1L) }
                            stop { literal(12.0); literal(3L) }
                            stop { literal(17.0); literal(3L) }
                        }
                    )
                }, "contour-line"
            )
        }
        if (mapStyle.getLayer("MODERATE_INTENSITY_HEATMAP_LAYER_ID") == null) {
            mapStyle.addLayerBelow(
                heatmapLayer(
                    "MODERATE_INTENSITY_HEATMAP_LAYER_ID",
                    "MODERATE_INTENSITY_HEATMAP_SOURCE_ID"
                ) {
                    heatmapOpacity(1.0)
                    heatmapColor(
                        interpolate {
                            linear()
                            heatmapDensity()
                            stop { literal(0L); rgba(0.0, 0.0, 0.0, 0.0) }
                            stop { literal(0.1); rgba(255.0, 255.0, 64.0, 0.8) }
                            stop { literal(1L); rgba(254.0, 166.0, 32.0, 0.8) }
                        }
                    )
                    // Same shape as the weak band, with half its radii: 64 at zoom 6 and 512 from
                    // zoom 12.
                    heatmapRadius(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(0L); literal(0L) }
                            stop { literal(6.0); literal(64L) }
                            stop { literal(12.0); literal(512L) }
                            stop { literal(17.0); literal(512L) }
                        }
                    )
                    heatmapIntensity(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(6.0); literal(1L) }
                            stop { literal(12.0); literal(3L) }
                            stop { literal(17.0); literal(3L) }
                        }
                    )
                }, "contour-line"
            )
        }
        if (mapStyle.getLayer("STRONG_INTENSITY_HEATMAP_LAYER_ID") == null) {
            mapStyle.addLayerBelow(
                heatmapLayer(
                    "STRONG_INTENSITY_HEATMAP_LAYER_ID",
                    "STRONG_INTENSITY_HEATMAP_SOURCE_ID"
                ) {
                    heatmapOpacity(1.0)
                    heatmapColor(
                        interpolate {
                            linear()
                            heatmapDensity()
                            stop { literal(0L); rgba(0.0, 0.0, 0.0, 0.0) }
                            stop { literal(0.1); rgba(252.0, 56.0, 57.0, 0.8) }
                            stop { literal(1L); rgba(228.0, 52.0, 52.0, 0.8) }
                        }
                    )
                    // Stronger bands use tighter radii, 16 to 128 here, so each hot spot stays
                    // near the points that caused it.
                    heatmapRadius(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(0L); literal(0L) }
                            stop { literal(6.0); literal(16L) }
                            stop { literal(12.0); literal(128L) }
                            stop { literal(17.0); literal(128L) }
                        }
                    )
                    heatmapIntensity(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(6.0); literal(1L) }
                            stop { literal(12.0); literal(3L) }
                            stop { literal(17.0); literal(3L) }
                        }
                    )
                }, "contour-line"
            )
        }
        if (mapStyle.getLayer("EXTREME_INTENSITY_HEATMAP_LAYER_ID") == null) {
            mapStyle.addLayerBelow(
                heatmapLayer(
                    "EXTREME_INTENSITY_HEATMAP_LAYER_ID",
                    "EXTREME_INTENSITY_HEATMAP_SOURCE_ID"
                ) {
                    heatmapOpacity(1.0)
                    heatmapColor(
                        interpolate {
                            linear()
                            heatmapDensity()
                            stop { literal(0L); rgba(0.0, 0.0, 0.0, 0.0) }
                            stop { literal(0.1); rgba(205.0, 0.0, 103.0, 0.8) }
                            stop { literal(1L); rgba(68.0, 7.0, 3.0, 0.8) }
                        }
                    )
                    // The extreme band is the tightest, topping out at 32 pixels from zoom 12.
                    heatmapRadius(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(0L); literal(0L) }
                            stop { literal(6.0); literal(8L) }
                            stop { literal(12.0); literal(32L) }
                            stop { literal(17.0); literal(32L) }
                        }
                    )
                    heatmapIntensity(
                        interpolate {
                            linear()
                            zoom()
                            stop { literal(6.0); literal(1L) }
                            stop { literal(12.0); literal(3L) }
                            stop { literal(17.0); literal(3L) }
                        }
                    )
                }, "contour-line"
            )
        }
    }

    /**
     * Removes only the four layers. The sources stay in the style, so the next
     * addHeatmapSourcesAndLayers just re-adds the layers over the existing data.
     */
    private fun removeHeatmapLayers() {
        if (!styleLoaded) return
        if (mapStyle.getLayer("WEAK_INTENSITY_HEATMAP_LAYER_ID") != null) {
            mapStyle.removeStyleLayer("WEAK_INTENSITY_HEATMAP_LAYER_ID")
        }
        if (mapStyle.getLayer("MODERATE_INTENSITY_HEATMAP_LAYER_ID") != null) {
            mapStyle.removeStyleLayer("MODERATE_INTENSITY_HEATMAP_LAYER_ID")
        }
        if (mapStyle.getLayer("STRONG_INTENSITY_HEATMAP_LAYER_ID") != null) {
            mapStyle.removeStyleLayer("STRONG_INTENSITY_HEATMAP_LAYER_ID")
        }
        if (mapStyle.getLayer("EXTREME_INTENSITY_HEATMAP_LAYER_ID") != null) {
            mapStyle.removeStyleLayer("EXTREME_INTENSITY_HEATMAP_LAYER_ID")
        }
    }

    /**
     * Deletes the drawn circle, if there is one, and leaves the epicenterPolygon reference as it
     * is.
     */
    private fun clearEpicenterPolygon() {
        if (!styleLoaded) return
        if (epicenterPolygon != null) {
            mapPolygonManager.delete(epicenterPolygon!!)
        }
    }

    private fun drawEpicenterPolygon() {
        // Needs the style, the epicenter point and the event. Any earlier circle is deleted first,
        // so the map shows at most one.
        if (!styleLoaded || epicenterPoint == null || eventType == null) return
        if (epicenterPolygon != null) {
            mapPolygonManager.delete(epicenterPolygon!!)
        }
        // Eqw events are tinted by intensity. Every other type uses its own hexColor.
        val color = when (eventType) {
            is TimelineEventType.Eqw -> {
                AlertLevel.intensityColor((eventType as TimelineEventType.Eqw).event.intensity, false)
            }
            else -> {
                eventType!!.hexColor
            }
        }
        // Coordinate takes latitude first, the reverse of Point. If createCircleFeature returns
        // null, the method returns with no circle drawn, even though the old one has already been
        // deleted.
        val epicenterCircle = Coordinate.createCircleFeature(
            Coordinate(epicenterPoint!!.latitude(), epicenterPoint!!.longitude()),
            50.0, 16, color, 0.4
        ) ?: return
        epicenterPolygon = mapPolygonManager.create(epicenterCircle) as PolygonAnnotation
    }

    /**
     * Runs once per style load, from onStyleLoaded. The sources are guarded against duplicates,
     * but the two line layers are added on every call without that check.
     */
    private fun addPlateLayers() {
        if (!styleLoaded) return
        if (mapStyle.getSource("PLATE_LIMITS_SOURCE_ID") == null) {
            val plateLimitsGeoJson = AssetReader.read("plate_limits.geojson", this)
            // An empty asset string means no source is added for that file.
            if (plateLimitsGeoJson.isNotEmpty()) {
                mapStyle.addSource(
                    geoJsonSource("PLATE_LIMITS_SOURCE_ID") {
                        data(plateLimitsGeoJson)
                    }
                )
            }
        }
        if (mapStyle.getSource("MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID") == null) {
            val plateLimitsGeoJson = AssetReader.read("micro_plates_and_major_faults_zones.geojson", this)
            if (plateLimitsGeoJson.isNotEmpty()) {
                mapStyle.addSource(
                    geoJsonSource("MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID") {
                        data(plateLimitsGeoJson)
                    }
                )
            }
        }
        // Each line layer uses the same id as its source. Anchoring it below the point-annotation
        // layer keeps the user and event icons on top of the plate lines.
        mapStyle.addLayerBelow(
            lineLayer(
                "PLATE_LIMITS_SOURCE_ID",
                "PLATE_LIMITS_SOURCE_ID"
            ) {
                lineWidth(1.0)
                lineOpacity(1.0)
                lineColor(ContextCompat.getColor(this@TimelineEventDetailActivity, R.color.plate_limits))
            },
            "point-annotation-manager-layer-id"
        )
        mapStyle.addLayerBelow(
            lineLayer(
                "MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID",
                "MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID"
            ) {
                lineWidth(1.0)
                lineOpacity(1.0)
                lineColor(ContextCompat.getColor(this@TimelineEventDetailActivity, R.color.plate_limits))
            },
            "point-annotation-manager-layer-id"
        )
    }

    /**
     * Turns off rotation, the compass and the scalebar, and passes the map to
     * MapTools.disableLocationComponent. The isDestroyed and isFinishing guard matters because
     * setUpViews reaches this call even for an activity it did not finish.
     */
    private fun disableMapGestures() {
        if (isDestroyed || isFinishing) return
        binding.footerBinding.mapView.gestures.rotateEnabled = false
        binding.footerBinding.mapView.compass.enabled = false
        binding.footerBinding.mapView.scalebar.enabled = false
        MapTools.disableLocationComponent(
            binding.footerBinding.mapView.mapboxMap,
            false,
            this,
            true,
            this
        )
    }

    private fun onCloseClicked() {
        finish()
    }

    /**
     * First pops the fragment back stack, then opens the report sheet. The sheet gets the event
     * under the same extra key this activity reads, and the distance truncated to whole
     * kilometers, so 12.9 becomes 12.
     */
    private fun onShareClicked(item: TimelineEventType, distanceKm: Float) {
        // Pop the fragment back stack
        supportFragmentManager.popBackStack()
        // Show the report creation dialog
        val bundle = bundleOf(
            "com.lorvirex.earthquake.usecases.timeline.ui.TIMELINE_EVENT_EXTRA" to item,
            "com.lorvirex.earthquake.usecases.timeline.ui.modal.DISTANCE_USER_EPICENTER_ARGUMENT" to distanceKm.toInt()
        )
        IntensityReportSheet().apply {
            arguments = bundle
        }.show(supportFragmentManager, "AlertsReportCreationF.")
    }

    /**
     * A quick report with shook set to false, IMPERCEPTIBLE as the intensity and no form. It goes
     * through the same path as reports from the sheet.
     */
    private fun onReportClicked() {
        submitIntensityReport(false, Intensity.IMPERCEPTIBLE, null)
    }

    /*
     * Builds an intensity report at the user's last known location and saves it for the current event.
     */
    fun submitIntensityReport(shook: Boolean, maxIntensity: Intensity, form: IntensityForm?) {
        Objects.toString(maxIntensity)
        Objects.toString(form)
        // Needs an event
        if (eventType == null) return
        // Create user location
        val location = LocationStore.getLastLocation()
        val userLocation = Location("com.lorvirex.earthquake.usecases.events.ui:USER_LOCATION").apply {
            latitude = location[0]
            longitude = location[1]
        }
        // Extended Form
        val extendedIntensityForm = form?.toDbForm()
        // Save pre hashed coordinates
        val reportCoordinates =
            Coordinate(userLocation.latitude, userLocation.longitude)
        // A 22-character geohash of the same point is stored next to the plain coordinate.
        val reportCoordinatesPrecise = GeoFireUtils.getGeoHashForLocation(
            GeoLocation(userLocation.latitude, userLocation.longitude),
            22
        )
        // Report time
        val reportTime = DateFormatter.formatDate(ServerTimeSync.correctedCurrentTimeMillis, true)
        val reportMillis = ServerTimeSync.correctedCurrentTimeMillis
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        val reporterUserId = firebaseUser?.uid ?: "uid"
        // Save report
        val report = IntensityReport(
            extendedIntensityForm, shook,
            reportCoordinates, reportCoordinatesPrecise,
            reportTime, reportMillis,
            maxIntensity, reporterUserId, null
        )
        // report is set, save it
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // eventType is read again when the coroutine runs. Main.immediate starts it right away
            // on the main thread, so the null check above still holds.
            viewModel.saveIntensityReport(report, eventType!!, eventType is TimelineEventType.Eqw)
        }
    }

    private fun setReportProgressVisibility(visible: Boolean) {
        binding.footerBinding.progressIndicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun onIntensityToggled(checkedId: Int, isChecked: Boolean) {
        if (!isChecked) return
        if (checkedId == R.id.report_type_b) {
            // Heatmap
            val data = viewModel.heatmapData.value
            if (data != null) {
                addHeatmapSourcesAndLayers(data)
            }
            clearEpicenterPolygon()
        } else if (checkedId == R.id.report_type_a) {
            // Epicentre
            removeHeatmapLayers()
            drawEpicenterPolygon()
        }
    }

    /**
     * A null value is ignored. true shows secondCard and hides firstCard, false does the reverse,
     * so only one card is visible at a time.
     */
    private fun updateLoadingVisibility(touchBlocked: Boolean?) {
        val visibility = touchBlocked ?: return
        if (isFinishing || isDestroyed) return
        if (!visibility) {
            binding.footerBinding.secondCard.visibility = View.GONE
            binding.footerBinding.firstCard.visibility = View.VISIBLE
        } else {
            binding.footerBinding.secondCard.visibility = View.VISIBLE
            binding.footerBinding.firstCard.visibility = View.GONE
        }
    }

    /**
     * Converts the loading flag into progress indicator visibility. A null value, or a closing
     * activity, changes nothing.
     */
    private fun forwardProgressVisibility(loading: Boolean?) {
        val visibility = loading ?: return
        if (isFinishing || isDestroyed) return
        setReportProgressVisibility(visibility)
    }

    /**
     * A null feature leaves the toggle group disabled. Once data arrives the toggle is enabled and
     * the heatmap is added, which does nothing until the style is loaded; onStyleLoaded adds it in
     * that case.
     */
    private fun onHeatmapFeatureChanged(feature: IntensityHeatmapFeature?) {
        val item = feature ?: return
        if (isFinishing || isDestroyed) return
        binding.footerBinding.toggleGroup.isEnabled = true
        addHeatmapSourcesAndLayers(item)
    }
}
