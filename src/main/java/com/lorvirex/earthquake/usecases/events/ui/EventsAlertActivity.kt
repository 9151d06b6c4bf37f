/*
 * Shows one earthquake alert passed in through the launching intent: a bottom sheet with its
 * place, time, intensity and distance from the user, and a Mapbox map with an epicenter marker and
 * either an intensity heatmap or a shaded area around the epicenter. Setup runs in two stages:
 * initViews fills the sheet, decides whether reporting is offered and asks EventsViewModel for
 * report status and heatmap data, then loads the map style; onStyleReady creates the annotation
 * managers, places the marker and only then subscribes to the ViewModel's LiveData. The map style,
 * the managers, the ready flag and the alert are shared state that most helpers check before
 * touching the map. Reports, felt or not felt, are built from the user's stored coordinates and
 * handed to the ViewModel.
 */
package com.lorvirex.earthquake.usecases.events.ui

import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.ResourceOptionsManager
import com.mapbox.maps.Style
import com.mapbox.maps.TileStoreUsageMode
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.heatmapLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.usecases.common.EventAlert
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.common.IntensityHeatmapFeature
import com.lorvirex.earthquake.usecases.common.IntensityReport
import databinding.EventsAlertBinding
import geo.CoordinateParser
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import androidx.core.graphics.drawable.toBitmap
import app.location.LocationStore as LocationProvider
import reports.AlertsReportCreationFragment
import com.lorvirex.earthquake.R
import styles.IntensityStyles
import theme.ThemeUtils as ThemeHelper
import timeutil.TimeFormatter
import viewmodel.EventsViewModel
import java.util.Date

/**
 * Each map-drawing helper returns early until onStyleReady has stored the style and set mapReady,
 * so the order of the two setup stages matters.
 */
class EventsAlertActivity : AppCompatActivity() {

    private lateinit var binding: EventsAlertBinding
    private lateinit var viewModel: EventsViewModel
    private lateinit var bottomSheet: BottomSheetBehavior<View>
    /**
     * Null until the style finishes loading. Map helpers test it together with isMapReady.
     */
    private var mapboxMapStyle: Style? = null
    /**
     * Both managers are created in onStyleReady before mapReady is set, so any code that checks
     * isMapReady() first can use them without hitting an uninitialized lateinit.
     */
    private lateinit var symbolManager: PointAnnotationManager
    private lateinit var fillManager: PolygonAnnotationManager
    /**
     * The one area-of-effect polygon currently on the map, kept so it can be deleted before a new
     * one is drawn or when the heatmap is chosen.
     */
    private var fillAnnotation: PolygonAnnotation? = null

    @Volatile private var mapReady: Boolean = false
    @Volatile private var alert: EventAlert? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated, so the map view created during inflation sees the
        // read-only tile store setting.
        ResourceOptionsManager.getDefault(this, getString(R.string.mapbox_public_token))
            .update { tileStoreUsageMode(TileStoreUsageMode.READ_ONLY) }
        binding = EventsAlertBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    override fun onStart() { super.onStart(); binding.mapContent.mapView.onStart() }
    override fun onStop() { super.onStop(); binding.mapContent.mapView.onStop() }
    override fun onLowMemory() { super.onLowMemory(); binding.mapContent.mapView.onLowMemory() }

    override fun onDestroy() {
        super.onDestroy()
        // The observers are removed by hand here. The heatmap, error and loading observers exist
        // only if onStyleReady ran, and the reporting observer only if reporting was available.
        // Removing an observer that was never added does nothing.
        viewModel.heatmap.removeObserver(heatmapObserver)
        viewModel.error.removeObserver(errorObserver)
        viewModel.loading.removeObserver(loadingObserver)
        viewModel.reporting.removeObserver(reportingObserver)
        binding.mapContent.mapView.onDestroy()
    }

    private fun initViews() {
        // The ViewModel and bottom sheet are set up before any early return, because onDestroy and
        // onBackPressed use them whether or not the alert was valid.
        viewModel = ViewModelProvider(this)[EventsViewModel::class.java]
        bottomSheet = BottomSheetBehavior.from(binding.sheet.root)

        binding.mapContent.toolbar.setNavigationOnClickListener(::onNavigationClick)
        // The heatmap/area toggle stays disabled until heatmap data is available, either in
        // onStyleReady or when the heatmap observer fires.
        binding.mapContent.intensityToggle.isEnabled = false
        binding.mapContent.intensityToggle.addOnButtonCheckedListener(::onIntensityToggled)

        // If the extra is missing or any required field is null, setup stops here: the sheet stays
        // empty, no data is requested and the map style is never loaded.
        val alert: EventAlert? = intent.extras?.getParcelable(ALERT_EXTRA)
        if (
            alert == null
            || alert.epicenter == null
            || alert.date == null
            || alert.timestamp == null
            || alert.id == null
            || alert.intensity == null
        ) { return }
        setAlert(alert)

        // The parsed epicenter holds display text at index 0, latitude at LATITUDE_INDEX (1) and
        // longitude at LONGITUDE_INDEX (2).
        val parsed = CoordinateParser.parseEpicenter(alert.epicenter)

        binding.sheet.intensityIcon.setImageResource(IntensityStyles.iconRes(alert.intensity))
        binding.sheet.epicenterText.text = parsed[0]
        // The alert timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds
        // the formatter takes.
        binding.sheet.timeText.text = TimeFormatter.formatDateTime(
            timestamp = alert.timestamp * 1000, shortStyle = false, showWeekday = false, context = this
        )
        binding.sheet.intensityText.text = alert.intensity.value
        binding.sheet.intensityText.setTextColor(ContextCompat.getColor(this, IntensityStyles.textColor(alert.intensity)))
        binding.sheet.elapsedText.text = TimeFormatter.formatElapsed(alert.timestamp * 1000, false) + " hrs."
        val epicenterLocation = Location(EPICENTER_LOCATION).apply {
            latitude = parsed[LATITUDE_INDEX].toDouble()
            longitude = parsed[LONGITUDE_INDEX].toDouble()
        }

        val userLocation = Location(USER_LOCATION).apply {
            // Uses the coordinates LocationProvider returns for the user, whatever they are.
            val (lat, lng) = LocationProvider.getUserCoordinates(this@EventsAlertActivity)
            latitude = lat
            longitude = lng
        }
        // distanceTo gives metres, so dividing by 1000 gives kilometres. For example, 2,350,000 m
        // becomes 2350.0 km, which is above DISTANCE_THRESHOLD, so reporting is hidden.
        val distance = userLocation.distanceTo(epicenterLocation) / 1000
        binding.sheet.distanceText.text = "$distance km"

        // There are three cases. If reporting is unavailable, both the buttons and the message are
        // hidden. If the ViewModel already records a report, for example after the activity is
        // recreated, the message shows. Otherwise the buttons show.
        if (!isReportingAvailable(distance)) {
            binding.mapContent.reportButtons.visibility = View.GONE
            binding.mapContent.reportedMessage.visibility = View.GONE
        } else if (viewModel.reporting.value == true) {
            binding.mapContent.reportButtons.visibility = View.GONE
            binding.mapContent.reportedMessage.visibility = View.VISIBLE
        } else {
            binding.mapContent.reportButtons.visibility = View.VISIBLE
            binding.mapContent.reportedMessage.visibility = View.GONE
        }
        // The reporting state is observed only when reporting is offered, so the buttons never
        // reappear for an alert that is too old or too far away.
        if (isReportingAvailable(distance)) viewModel.reporting.observe(this, reportingObserver)
        binding.mapContent.reportButton.setOnClickListener { onReportClick(it) }
        binding.mapContent.notFeltButton.setOnClickListener { onNotFeltClick(it) }

        if (isReportingAvailable(distance)) {
            // Without a signed-in user, the DEFAULT_UID placeholder is sent as the user id.
            val uid = FirebaseAuth.getInstance().currentUser?.uid ?: DEFAULT_UID
            viewModel.fetchReportStatus(getAlert()!!, uid)
        }

        // The ViewModel outlives recreation, so the heatmap is fetched only when no earlier result
        // is held.
        if (viewModel.heatmap.value == null) { viewModel.loadHeatmap(getAlert()!!) }
        setupMap()
    }

    /**
     * Rotation, the compass and the scale bar are turned off, then the night or day style is
     * chosen from the current theme. The style callback does the rest of the setup.
     */
    private fun setupMap() {
        if (isDestroyed || isFinishing) return
        with (binding.mapContent.mapView.gestures) { rotateEnabled = false }
        binding.mapContent.mapView.compass.enabled = false
        binding.mapContent.mapView.scalebar.enabled = false

        if (ThemeHelper.isNightMode(this)) {
            binding.mapContent.mapView.getMapboxMap().loadStyleUri(NIGHT_MAPBOX_STYLE) { style -> onStyleReady(style) }
        } else {
            binding.mapContent.mapView.getMapboxMap().loadStyleUri(DAY_MAPBOX_STYLE) { style -> onStyleReady(style) }
        }
    }

    fun onStyleReady(style: Style) {
        // The style loads asynchronously, so the activity may already be closing when this
        // callback runs.
        if (isDestroyed || isFinishing) return

        mapboxMapStyle = style
        symbolManager = binding.mapContent.mapView.annotations.createPointAnnotationManager()
        fillManager = binding.mapContent.mapView.annotations.createPolygonAnnotationManager()
        // Set right after the managers exist and before the icons and observers, so later helpers
        // see a ready map with usable managers.
        setMapReady(true)

        // Both flags are true, so the epicenter icon is drawn even when it collides with map
        // labels or other symbols.
        symbolManager.iconAllowOverlap = true
        symbolManager.iconIgnorePlacement = true

        // Images have to be on the style before an annotation refers to them by name through
        // IntensityStyles.iconName.
        addIconImages()
        if (getAlert() == null) { return }

        val alert = getAlert()
        // This repeats the null checks of initViews, because this callback reads the alert through
        // the shared accessor rather than the local that initViews checked.
        if (
            alert == null
            || alert.id == null
            || alert.date == null
            || alert.timestamp == null
            || alert.epicenter == null
            || alert.intensity == null
        ) return
        val coordinates = CoordinateParser.parseEpicenter(alert.epicenter)
        // Point.fromLngLat takes longitude first, which is why LONGITUDE_INDEX comes before
        // LATITUDE_INDEX here.
        val position = Point.fromLngLat(
            coordinates[LONGITUDE_INDEX].toDouble(),
            coordinates[LATITUDE_INDEX].toDouble()
        )

        // Zooming is capped at 11, and the camera opens at zoom 4.8 centred on the epicenter.
        binding.mapContent.mapView.getMapboxMap().setBounds(
            CameraBoundsOptions.Builder().maxZoom(11.0).build()
        )
        binding.mapContent.mapView.getMapboxMap().setCamera(
            CameraOptions.Builder().center(position).zoom(4.8).build()
        )
        symbolManager.create(
            PointAnnotationOptions()
                .withPoint(position)
                .withIconImage(IntensityStyles.iconName(alert.intensity))
                .withIconSize(1.0)
        )
        // Values the ViewModel already holds are applied here by hand before the observers are
        // attached, since the map could not show them earlier.
        if (viewModel.error.value == true) showToast()
        if (viewModel.loading.value == true) { setLoadingUI(true) }
        if (viewModel.heatmap.value != null) {
            binding.mapContent.intensityToggle.isEnabled = true
            showHeatmap(viewModel.heatmap.value!!)
        }
        // Observers are attached only now, so heatmap, error and loading updates never reach the
        // map before its style exists.
        viewModel.heatmap.observe(this, heatmapObserver)
        viewModel.error.observe(this, errorObserver)
        viewModel.loading.observe(this, loadingObserver)
    }

    private fun addIconImages() {
        // Each entry pairs an image name with its drawable. The loop casts the two elements back
        // to their types and adds each bitmap to the style under its name.
        val icons = listOf(
            arrayOf(
                EPICENTER_IMPERCEPTIBLE_INTENSITY_ICON_NAME,
                ContextCompat.getDrawable(this, R.drawable.events_feed_epicenter_imperceptible_icon)
            ),
            arrayOf(
                EPICENTER_WEAK_INTENSITY_ICON_NAME,
                ContextCompat.getDrawable(this, R.drawable.events_feed_epicenter_weak_icon)
            ),
            arrayOf(
                EPICENTER_MODERATE_INTENSITY_ICON_NAME,
                ContextCompat.getDrawable(this, R.drawable.events_feed_epicenter_moderate_icon)
            ),
            arrayOf(
                EPICENTER_STRONG_INTENSITY_ICON_NAME,
                ContextCompat.getDrawable(this, R.drawable.events_feed_epicenter_strong_icon)
            )
        )
        for (icon in icons) {
            // The non-null assertion holds only because this is called from onStyleReady after
            // mapboxMapStyle is set.
            mapboxMapStyle!!.addImage(
                icon[0] as String,
                (icon[1] as Drawable).toBitmap()
            )
        }
    }

    private fun setLoadingUI(loading: Boolean) {
        binding.mapContent.loadingIndicator.visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    private fun showToast() {
        Toast.makeText(
            this,
            getString(R.string.events_maps_unable_to_load_area_of_effect_lines_toast_text),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun onNavigationClick(ignored: View) { finish() }

    private fun onReportClick(v: View) {
        // Any fragment already on the back stack is popped before the report dialog is shown, so a
        // repeated tap does not stack dialogs.
        supportFragmentManager.popBackStack()
        val fragment = AlertsReportCreationFragment()
        // The dialog gets the alert in its arguments under the same ALERT_EXTRA key the intent
        // uses.
        fragment.arguments = bundleOf(ALERT_EXTRA to getAlert())
        fragment.show(supportFragmentManager, ALERTS_REPORT_CREATION_FRAGMENT_TAG)
    }

    private fun onNotFeltClick(v: View) {
        // A not-felt report is sent as felt false with the lowest intensity.
        submitIntensityReport(false, Intensity.IMPERCEPTIBLE)
    }

    /**
     * The report pairs the user's stored coordinates, their geohash at precision 22, the current
     * date and time, the chosen intensity and the user id, or DEFAULT_UID. It is then submitted
     * for the current alert through the ViewModel.
     */
    fun submitIntensityReport(didHappen: Boolean, selectedIntensity: Intensity) {
        val (latitude, longitude) = LocationProvider.getUserCoordinates(this)
        val userLocation = Location(USER_LOCATION).apply {
            this.latitude = latitude
            this.longitude = longitude
        }

        val report = IntensityReport(
            felt = didHappen,
            coordinate = Coordinate(userLocation.latitude, userLocation.longitude),
            geohash = GeoFireUtils.getGeoHashForLocation(GeoLocation(userLocation.latitude, userLocation.longitude), 22),
            date = TimeFormatter.formatTimestamp(Date().time),
            timestamp = TimeFormatter.currentTimeMillis(),
            maxIntensity = selectedIntensity,
            uid = FirebaseAuth.getInstance().currentUser?.uid ?: DEFAULT_UID,
        )
        // The non-null assertion relies on the alert having been set. The report buttons that lead
        // here are shown only for a valid alert.
        viewModel.submitReport(getAlert()!!, report)
    }

    private fun onIntensityToggled(
        group: MaterialButtonToggleGroup,
        checkedId: Int,
        isChecked: Boolean,
    ) {
        // The toggle group also calls back for the button being unchecked, so only the newly
        // checked button is acted on, once per switch.
        if (!isChecked) return

        // Choosing heatmap redraws the heatmap if data exists and removes the area polygon.
        // Choosing area of effect removes the heatmap layers and draws the polygon.
        if (checkedId == R.id.heatMapButton) {
            if (viewModel.heatmap.value != null) { showHeatmap(viewModel.heatmap.value!!) }
            deleteFillAnnotation()
        } else if (checkedId == R.id.aoeButton) {
            removeHeatmapLayers()
            updateEpicenterArea()
        }
    }

    /**
     * The ready check also makes sure fillManager has been initialized before it is used.
     */
    private fun deleteFillAnnotation() {
        if (!isMapReady() || mapboxMapStyle == null) return
        if (getAlert() == null) return

        if (fillAnnotation != null) fillManager.delete(fillAnnotation!!)
    }

    private fun updateEpicenterArea() {
        if (!isMapReady() || mapboxMapStyle == null) return
        if (getAlert() == null) return

        // Any previous polygon is deleted first, so at most one area polygon is on the map.
        if (fillAnnotation != null) fillManager.delete(fillAnnotation!!)

        val coordinates = CoordinateParser.parseEpicenter(getAlert()!!.epicenter!!)
        // Indices 1 and 2 are the same latitude and longitude positions named by LATITUDE_INDEX
        // and LONGITUDE_INDEX.
        val coordinate = Coordinate(coordinates[1].toDouble(), coordinates[2].toDouble())

        // Builds a ring of EPICENTER_AOE_NUM_OF_POINTS (50) points with EPICENTER_AOE_RADI (80.0)
        // around the epicenter, coloured by intensity, with 0.4 as the last argument. A null
        // result leaves no polygon, because the old one was already deleted.
        val polygonOptions = CoordinateParser.buildFillOptions(
            coordinate, EPICENTER_AOE_RADI, EPICENTER_AOE_NUM_OF_POINTS,
            IntensityStyles.fillColor(getAlert()!!.intensity!!), 0.4
        ) ?: return

        fillAnnotation = fillManager.create(polygonOptions)
    }

    /**
     * The observers are stored in fields so onDestroy can remove the same instances it added.
     */
    private val reportingObserver = Observer<Boolean?> { reporting -> setReportingUI(reporting) }
    private val loadingObserver = Observer<Boolean?> { loading -> onLoadingChanged(loading) }
    private val errorObserver = Observer<Boolean?> { error -> setErrorUI(error) }
    private val heatmapObserver = Observer<IntensityHeatmapFeature?> { feature -> setHeatmap(feature) }

    private fun setReportingUI(reporting: Boolean?) {
        if (reporting == null) return
        if (isFinishing || isDestroyed) return

        // This mirrors the initViews logic. Once a report is recorded, the buttons are swapped for
        // the reported message.
        if (reporting) {
            binding.mapContent.reportButtons.visibility = View.GONE
            binding.mapContent.reportedMessage.visibility = View.VISIBLE
        } else {
            binding.mapContent.reportButtons.visibility = View.VISIBLE
            binding.mapContent.reportedMessage.visibility = View.GONE
        }
    }

    private fun setErrorUI(error: Boolean?) {
        // Only a true error shows the toast. False or null are ignored.
        if (error != true) return
        if (isFinishing || isDestroyed) return
        showToast()
    }

    private fun onLoadingChanged(loading: Boolean?) {
        if (loading == null) return
        if (isFinishing || isDestroyed) return
        setLoadingUI(loading)
    }

    private fun setHeatmap(feature: IntensityHeatmapFeature?) {
        if (feature == null) return
        if (isFinishing || isDestroyed) return

        // The first heatmap data to arrive enables the toggle, then the data is drawn right away.
        binding.mapContent.intensityToggle.isEnabled = true
        showHeatmap(feature)
    }

    /**
     * Each intensity band is serialised with Gson and parsed back as a GeoJSON FeatureCollection
     * for its own source.
     */
    private fun showHeatmap(feature: IntensityHeatmapFeature) {
        if (!isMapReady() || mapboxMapStyle == null) return
        val gson = Gson()

        val weakIntensitySource = geoJsonSource(WEAK_INTENSITY_HEATMAP_SOURCE_ID) {
            featureCollection(FeatureCollection.fromJson(gson.toJson(feature.weak)))
        }
        val moderateIntensitySource = geoJsonSource(MODERATE_INTENSITY_HEATMAP_SOURCE_ID) {
            featureCollection(FeatureCollection.fromJson(gson.toJson(feature.moderate)))
        }
        val strongIntensitySource = geoJsonSource(STRONG_INTENSITY_HEATMAP_SOURCE_ID) {
            featureCollection(FeatureCollection.fromJson(gson.toJson(feature.strong)))
        }
        val extremeIntensitySource = geoJsonSource(EXTREME_INTENSITY_HEATMAP_SOURCE_ID) {
            featureCollection(FeatureCollection.fromJson(gson.toJson(feature.extreme)))
        }

        // Sources and layers are added only when missing, so repeated calls from the observer or
        // the toggle never add duplicates. A source that already exists is kept as it is.
        with (mapboxMapStyle!!) {
            if (getSource(WEAK_INTENSITY_HEATMAP_SOURCE_ID) == null) {
                addSource(weakIntensitySource)
            }
            if (getSource(MODERATE_INTENSITY_HEATMAP_SOURCE_ID) == null) {
                addSource(moderateIntensitySource)
            }
            if (getSource(STRONG_INTENSITY_HEATMAP_SOURCE_ID) == null) {
                addSource(strongIntensitySource)
            }
            if (getSource(EXTREME_INTENSITY_HEATMAP_SOURCE_ID) == null) {
                addSource(extremeIntensitySource)
            }


            // The four band layers share the same styling. Each is placed below the style's
            // "contour-line" layer and shows from zoom 1 to 13.
            if (getLayer(WEAK_INTENSITY_HEATMAP_LAYER_ID) == null) {
                addLayerBelow(
                    heatmapLayer(WEAK_INTENSITY_HEATMAP_LAYER_ID, WEAK_INTENSITY_HEATMAP_SOURCE_ID) {
                        minZoom(1.0)
                        maxZoom(13.0)
                        // Opacity falls linearly with zoom: 0.575 at zoom 1, 0.275 at zoom 7, 0.2
                        // at zoom 14. At zoom 4, halfway from 1 to 7, it is (0.575 + 0.275) / 2 =
                        // 0.425.
                        heatmapOpacity(
                            interpolate {
                                linear()
                                zoom()
                                stop { literal(1.0); literal(0.575) }
                                stop { literal(7.0); literal(0.275) }
                                stop { literal(14.0); literal(0.2) }
                            }
                        )
                        // Colour depends on point density. At 0 it is fully transparent, at 0.25
                        // it reaches rgb(85, 0, 255), and at 0.32 and above it stays rgb(255, 0,
                        // 255).
                        heatmapColor(
                            interpolate {
                                linear()
                                heatmapDensity()
                                stop { literal(0.0); rgba(0.0, 0.0, 255.0, 0.0) }
                                stop { literal(0.25); rgb(85.0, 0.0, 255.0) }
                                stop { literal(0.32); rgb(255.0, 0.0, 255.0) }
                            }
                        )
                        heatmapRadius(18.0)
                    },
                    "contour-line"
                )
            }
            if (getLayer(MODERATE_INTENSITY_HEATMAP_LAYER_ID) == null) {
                addLayerBelow(
                    heatmapLayer(MODERATE_INTENSITY_HEATMAP_LAYER_ID, MODERATE_INTENSITY_HEATMAP_SOURCE_ID) {
                        minZoom(1.0)
                        maxZoom(13.0)
                        heatmapOpacity(
                            interpolate {
                                linear()
                                zoom()
                                stop { literal(1.0); literal(0.575) }
                                stop { literal(7.0); literal(0.275) }
                                stop { literal(14.0); literal(0.2) }
                            }
                        )
                        heatmapColor(
                            interpolate {
                                linear()
                                heatmapDensity()
                                stop { literal(0.0); rgba(0.0, 0.0, 255.0, 0.0) }
                                stop { literal(0.25); rgb(85.0, 0.0, 255.0) }
                                stop { literal(0.32); rgb(255.0, 0.0, 255.0) }
                            }
                        )
                        heatmapRadius(18.0)
                    },
                    "contour-line"
                )
            }
            if (getLayer(STRONG_INTENSITY_HEATMAP_LAYER_ID) == null) {
                addLayerBelow(
                    heatmapLayer(STRONG_INTENSITY_HEATMAP_LAYER_ID, STRONG_INTENSITY_HEATMAP_SOURCE_ID) {
                        minZoom(1.0)
                        maxZoom(13.0)
                        heatmapOpacity(
                            interpolate {
                                linear()
                                zoom()
                                stop { literal(1.0); literal(0.575) }
                                stop { literal(7.0); literal(0.275) }
                                stop { literal(14.0); literal(0.2) }
                            }
                        )
                        heatmapColor(
                            interpolate {
                                linear()
                                heatmapDensity()
                                stop { literal(0.0); rgba(0.0, 0.0, 255.0, 0.0) }
                                stop { literal(0.25); rgb(85.0, 0.0, 255.0) }
                                stop { literal(0.32); rgb(255.0, 0.0, 255.0) }
                            }
                        )
                        heatmapRadius(18.0)
                    },
                    "contour-line"
                )
            }
            if (getLayer(EXTREME_INTENSITY_HEATMAP_LAYER_ID) == null) {
                addLayerBelow(
                    heatmapLayer(EXTREME_INTENSITY_HEATMAP_LAYER_ID, EXTREME_INTENSITY_HEATMAP_SOURCE_ID) {
                        minZoom(1.0)
                        maxZoom(13.0)
                        heatmapOpacity(
                            interpolate {
                                linear()
                                zoom()
                                stop { literal(1.0); literal(0.575) }
                                stop { literal(7.0); literal(0.275) }
                                stop { literal(14.0); literal(0.2) }
                            }
                        )
                        heatmapColor(
                            interpolate {
                                linear()
                                heatmapDensity()
                                stop { literal(0.0); rgba(0.0, 0.0, 255.0, 0.0) }
                                stop { literal(0.25); rgb(85.0, 0.0, 255.0) }
                                stop { literal(0.32); rgb(255.0, 0.0, 255.0) }
                            }
                        )
                        heatmapRadius(18.0)
                    },
                    "contour-line"
                )
            }
        }
    }

    /**
     * This removes only the layers. The sources stay on the style, so showHeatmap later re-adds
     * just the layers over the existing data.
     */
    private fun removeHeatmapLayers() {
        if (!isMapReady() || mapboxMapStyle == null) return

        with(mapboxMapStyle!!) {
            if (getLayer(WEAK_INTENSITY_HEATMAP_LAYER_ID) != null) {
                removeStyleLayer(WEAK_INTENSITY_HEATMAP_LAYER_ID)
            }
            if (getLayer(MODERATE_INTENSITY_HEATMAP_LAYER_ID) != null) {
                removeStyleLayer(MODERATE_INTENSITY_HEATMAP_LAYER_ID)
            }
            if (getLayer(STRONG_INTENSITY_HEATMAP_LAYER_ID) != null) {
                removeStyleLayer(STRONG_INTENSITY_HEATMAP_LAYER_ID)
            }
            if (getLayer(EXTREME_INTENSITY_HEATMAP_LAYER_ID) != null) {
                removeStyleLayer(EXTREME_INTENSITY_HEATMAP_LAYER_ID)
            }
        }
    }

    override fun onBackPressed() {
        // Back first collapses an expanded bottom sheet. Only a second back, with the sheet
        // collapsed, closes the activity.
        if (bottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            return
        }
        finish()
    }

    /**
     * These accessors guard the shared mapReady and alert fields. Helpers read them through these
     * instead of the fields directly.
     */
    @Synchronized private fun isMapReady() = mapReady

    @Synchronized private fun setMapReady(mapReady: Boolean) { this.mapReady = mapReady }

    @Synchronized private fun getAlert() = alert

    @Synchronized private fun setAlert(alert: EventAlert?) { this.alert = alert}

    // Reports are accepted for one week after the event and within the distance threshold (km)
    private fun isReportingAvailable(distance: Float): Boolean {
        // For example, with an alert timestamp of 1,000,000 s and a current time of 1,500,000 s,
        // the elapsed 500,000 s is below 604,800 s. Reporting is then offered if the distance is
        // at most 1500 km.
        if (getAlert() == null) return false
        val available =
            (TimeFormatter.currentTimeMillis() / 1000 - getAlert()!!.timestamp!!
                    < REPORTING_AVAILABLE_SECONDS)
                    && distance <= DISTANCE_THRESHOLD
        return available
    }

    companion object {
        /**
         * This is the only public constant. It is the tag under which the report dialog is shown
         * in the fragment manager.
         */
        const val ALERTS_REPORT_CREATION_FRAGMENT_TAG = "AlertsReportCreationF."

        /**
         * The key for the alert both in the launching intent's extras and in the report dialog's
         * arguments.
         */
        private const val ALERT_EXTRA = "com.lorvirex.earthquake.usecases.events.ui.ALERT_EXTRA"
        private const val EPICENTER_LOCATION = "com.lorvirex.earthquake.usecases.events.ui:EPICENTER_LOCATION"
        private const val USER_LOCATION = "com.lorvirex.earthquake.usecases.events.ui:USER_LOCATION"
        /**
         * Positions in the array returned by CoordinateParser.parseEpicenter.
         */
        private const val LATITUDE_INDEX = 1
        private const val LONGITUDE_INDEX = 2
        /**
         * The user id sent when no Firebase user is signed in.
         */
        private const val DEFAULT_UID = "uid"

        private const val NIGHT_MAPBOX_STYLE = "mapbox://styles/example-user/night-style-id"
        private const val DAY_MAPBOX_STYLE = "mapbox://styles/example-user/day-style-id"

        private const val EPICENTER_IMPERCEPTIBLE_INTENSITY_ICON_NAME = "epicenter_imperceptible_intensity_icon"
        private const val EPICENTER_WEAK_INTENSITY_ICON_NAME = "epicenter_weak_intensity_icon"
        private const val EPICENTER_MODERATE_INTENSITY_ICON_NAME = "epicenter_moderate_intensity_icon"
        private const val EPICENTER_STRONG_INTENSITY_ICON_NAME = "epicenter_strong_intensity_icon"

        private const val EPICENTER_AOE_RADI = 80.0
        private const val EPICENTER_AOE_NUM_OF_POINTS = 50

        /**
         * The one-week reporting window, in seconds, compared against seconds elapsed since the
         * alert.
         */
        private const val REPORTING_AVAILABLE_SECONDS = 604800L
        /**
         * The reporting distance limit, in kilometres, compared with the distance computed in
         * initViews.
         */
        private const val DISTANCE_THRESHOLD = 1500f

        /**
         * Each intensity band has its own source and layer ID, so bands can be added, checked and
         * removed independently.
         */
        private const val WEAK_INTENSITY_HEATMAP_SOURCE_ID =
            "com.lorvirex.earthquake.usecases.events.ui.WEAK_INTENSITY_HEATMAP_SOURCE_ID"
        private const val MODERATE_INTENSITY_HEATMAP_SOURCE_ID =
            "com.lorvirex.earthquake.usecases.events.ui.MODERATE_INTENSITY_HEATMAP_SOURCE_ID"
        private const val STRONG_INTENSITY_HEATMAP_SOURCE_ID =
            "com.lorvirex.earthquake.usecases.events.ui.STRONG_INTENSITY_HEATMAP_SOURCE_ID"
        private const val EXTREME_INTENSITY_HEATMAP_SOURCE_ID =
            "com.lorvirex.earthquake.usecases.events.ui.EXTREME_INTENSITY_HEATMAP_SOURCE_ID"

        private const val WEAK_INTENSITY_HEATMAP_LAYER_ID =
            "com.lorvirex.earthquake.usecases.events.ui.WEAK_INTENSITY_HEATMAP_LAYER_ID"
        private const val MODERATE_INTENSITY_HEATMAP_LAYER_ID =
            "com.lorvirex.earthquake.usecases.events.ui.MODERATE_INTENSITY_HEATMAP_LAYER_ID"
        private const val STRONG_INTENSITY_HEATMAP_LAYER_ID =
            "com.lorvirex.earthquake.usecases.events.ui.STRONG_INTENSITY_HEATMAP_LAYER_ID"
        private const val EXTREME_INTENSITY_HEATMAP_LAYER_ID =
            "com.lorvirex.earthquake.usecases.events.ui.EXTREME_INTENSITY_HEATMAP_LAYER_ID"
    }
}
