/*
 * Shows a full-screen earthquake warning screen built from the alert data and time policy carried
 * in the launching intent. handleAlertExtras checks the extras, drops stale or low-level alerts,
 * picks the map or no-data layout through setupLayout and, for map alerts, calls showAlertDetails.
 * That method fills the texts, starts a once-a-second S-phase countdown and either asks for the
 * map style or redraws the markers. onStyleLoaded creates the annotation managers and hands off to
 * updateMapMarkers, which draws the origin marker and a dashed line, then animates the P and S
 * rings. Each coroutine job is cancelled before it is relaunched, so at most one of each runs.
 */
package com.lorvirex.earthquake.usecases.eqw

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.InvalidPluginConfigurationException
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.alerts.model.ETA
import com.lorvirex.earthquake.provider.alerts.model.Phase
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.main.MainActivity
import com.lorvirex.earthquake.util.Coordinate
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.time.DateFormatter
import ui.ViewUtils
import app.maptools.MapTools
import app.location.LocationStore
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.binding.CardDialogBinding
import app.binding.MapCardBinding
import device.DeviceBrand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EqwActivity : AppCompatActivity(), Style.OnStyleLoaded {

    companion object {
        /**
         * Ten minutes, counted after the pop-up close action is sent, before the screen finishes
         * on its own.
         */
        private const val OPEN_ACTIVITY_TIMEOUT_IN_MILLS = 600000L
        private const val OPEN_ACTIVITY_TV_DELAY_IN_MILLS = 1000L
        private const val PHASE_ANIMATION_DELAY_IN_MILLS = 50L
        private const val INFO_BLINK_DURATION_IN_MILLS = 750L
        private const val INFO_ALPHA_PERIOD = 0.4f
        private const val MARKER_ICON_SIZE = 0.4
        private const val DEFAULT_CIRCLE_POINT_COUNT = 16
        private const val DEFAULT_CIRCLE_ALPHA = 0.5
        private const val DEFAULT_LINE_WIDTH = 2.0
        private const val DEFAULT_LINE_DASH_ARRAY_DELAY = 1.0
        private const val DEFAULT_LINE_DASH_ARRAY_DASH = 2.5
        private const val DEFAULT_LINE_COLOR_LIGHT = "#000000"
        private const val DEFAULT_LINE_COLOR_DARK = "#FFFFFF"
        private const val DEFAULT_TV_MAPBOX_ZOOM = 5.4
        private const val DEFAULT_MAPBOX_ZOOM_LEVEL = 4.8
        /**
         * Shared by the point annotation manager's config and addLayerBelow, so the dashed line is
         * drawn beneath the markers. Both uses must keep the same string.
         */
        private const val ANNOTATION_MANAGER_LAYER_ID = "point-annotation-manager-layer-id"
    }

    /**
     * The two bindings back different layouts, and each is inflated at most once per activity. The
     * ::isInitialized checks elsewhere tell which one exists.
     */
    private lateinit var eqwNoDataBinding: CardDialogBinding
    private lateinit var eqwV2Binding: MapCardBinding

    /**
     * These stay unset until onStyleLoaded runs, so only code reached after styleLoaded is true
     * may touch them.
     */
    private lateinit var mapStyle: Style
    private lateinit var mapPointManager: PointAnnotationManager
    private lateinit var mapPolygonManager: PolygonAnnotationManager
    private lateinit var mapPolylineManager: PolylineAnnotationManager

    /**
     * While false, showAlertDetails asks for the style to load. Once onStyleLoaded sets it true,
     * later alerts redraw the markers directly.
     */
    private var styleLoaded = false

    /**
     * These are the live P ring and S area. They are reused and updated in place each animation
     * frame and set to null again when cleared.
     */
    private var polylineAnnotation: PolylineAnnotation? = null
    private var polygonAnnotation: PolygonAnnotation? = null

    /**
     * Despite its name, this holds the alert's origin coordinate. defaultCenter holds the device's
     * last stored location and marks the other end of the dashed line.
     */
    private var userPoint: Point? = null
    private var userPointAnnotation: PointAnnotation? = null
    private var defaultCenter: Point? = null
    private var defaultCenterAnnotation: PointAnnotation? = null
    /**
     * The line source and layer are added to the style once and reused by later redraws.
     */
    private var lineSource: GeoJsonSource? = null
    private var dashedLineLayer: LineLayer? = null

    /**
     * Kept so the phase animation can measure time elapsed since the quake's origin.
     */
    private var timePolicy: CloudMessageTimePolicy? = null
    /**
     * Makes the lock-screen and system-bar window changes happen only once, even when several
     * intents arrive.
     */
    private var windowFlagsApplied = false

    private var etaJob: Job? = null
    private var phaseJob: Job? = null
    private var autoCloseJob: Job? = null

    /**
     * Returns false when the alert should not be shown, and the caller then finishes the activity.
     * The age check runs before any layout change, so an expired alert never draws anything.
     */
    private fun handleAlertExtras(extras: Bundle?): Boolean {
        if (extras == null) return false

        val alertData =
            extras.get("com.lorvirex.earthquake.usecases.eqw.EQW_DATA_EXTRA") as? CloudMessageDataEqw
                ?: return false
        val timePolicy =
            extras.get("com.lorvirex.earthquake.usecases.eqw.TIME_POLICY_EXTRA") as? CloudMessageTimePolicy
                ?: return false

        val isDrill = extras.getBoolean("com.lorvirex.earthquake.usecases.eqw.IS_DRILL_EXTRA", false)

        // A missing timestamp or date is replaced by a default, and DateFormatter alone decides
        // whether the alert is still within its time to live.
        val isWithinLiveAge = DateFormatter.isWithinAge(
            timePolicy.originTimestampInMills ?: 0L, timePolicy.originDate ?: "", timePolicy.timeToLiveInSec
        )
        if (!isWithinLiveAge) {
            return false
        }

        // The map layout with details is used only for subtypes that carry an origin coordinate.
        // The two subtypes without one get the plain card, with no countdown or map.
        when (alertData) {
            is CloudMessageDataEqw.FromEsdecaCheckRadius -> {
                // Zones below WARNING are rejected before any layout change, and intensities below
                // FUERTE are handled the same way further down.
                if (alertData.zone.level < AlertLevel.Zone.WARNING.level) return false
                setupLayout(true, isDrill)
                showAlertDetails(
                    alertData.fromEsdeca.coordinate,
                    alertData.distanceUserEsdecaInKm ?: 0,
                    alertData.fromEsdeca.region.displayName,
                    timePolicy
                )
            }

            is CloudMessageDataEqw.FromEasasCheckRadius -> setupLayout(false, isDrill)

            is CloudMessageDataEqw.FromRegionCheckLocalIntensity -> {
                if (alertData.localIntensity.level < Intensity.FUERTE.level) return false
                setupLayout(true, isDrill)
                showAlertDetails(
                    alertData.fromRegion.coordinate,
                    alertData.distanceUserRegionInKm ?: 0,
                    alertData.fromRegion.displayName,
                    timePolicy
                )
            }

            is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer -> {
                setupLayout(true, isDrill)
                showAlertDetails(
                    alertData.fromEsdeca.coordinate,
                    alertData.distanceUserEsdecaInKm ?: 0,
                    alertData.fromEsdeca.region.displayName,
                    timePolicy
                )
            }

            is CloudMessageDataEqw.FromUnknownOriginRadiusCheckedOnServer -> setupLayout(
                false,
                isDrill
            )

            else -> {
                // Any other subtype is rejected, which finishes the screen.
                return false
            }
        }

        // Closes the pop-up alert shortly after opening and finishes the screen after a timeout
        autoCloseJob?.cancel()
        autoCloseJob = null
        // Each accepted intent restarts this timer, so the screen stays open about ten minutes
        // after the most recent alert.
        autoCloseJob = lifecycleScope.launch(Dispatchers.Main.immediate) {
            delay(OPEN_ACTIVITY_TV_DELAY_IN_MILLS)
            ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_CLOSE_POP_UP_ALERT")

            delay(OPEN_ACTIVITY_TIMEOUT_IN_MILLS)
            // Skips the call when the screen is already closing or gone, for example after a user
            // dismissal.
            if (!isFinishing && !isDestroyed) finish()
        }

        return true
    }

    /**
     * Does nothing unless the map binding has been inflated, so setupLayout(true, ...) must run
     * first.
     */
    private fun showAlertDetails(
        coordinate: Coordinate,
        distance: Int,
        address: String,
        timePolicy: CloudMessageTimePolicy
    ) {
        if (!::eqwV2Binding.isInitialized) return
        val binding = eqwV2Binding

        binding.distanceText.text =
            resources.getString(StringRes.distanceAway, distance.toString())
        binding.subtitleText.text = address

        val formatDate =
            SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault())
        // A missing timestamp is formatted as the epoch start.
        val displayDate = formatDate.format(Date(timePolicy.originTimestampInMills ?: 0L))
        binding.footerText.text = "$displayDate hrs"

        val blinkAnim = ViewUtils.createBlinkAnimation(INFO_BLINK_DURATION_IN_MILLS, INFO_ALPHA_PERIOD)
        binding.infoLayout.startAnimation(blinkAnim)

        // A layout without a mapView still gets its texts and countdown but no map drawing.
        if (binding.mapView != null) {
            this.timePolicy = timePolicy
            // The user's location is taken only once per activity. The stored array is read with
            // index 1 as longitude and index 0 as latitude.
            if (defaultCenter == null) {
                val location = LocationStore.getLastLocation()
                defaultCenter = Point.fromLngLat(location[1].toDouble(), location[0].toDouble())
            }
            userPoint = Point.fromLngLat(coordinate.longitude, coordinate.latitude)

            // On the first call, this activity is passed as the style callback and drawing waits
            // for onStyleLoaded. Later calls redraw right away.
            if (!styleLoaded) MapTools.loadMapStyle(binding.mapView!!.mapboxMap, true, this, false, this)
            else updateMapMarkers()
        }

        etaJob?.cancel()
        etaJob = null
        etaJob = lifecycleScope.launch(Dispatchers.Default) {
            val totalETA = ETA.fromDistance(distance)
            var progress = 0L
            // The seed of 1 s lets the loop run at least once. The loop ends when the recomputed
            // S-phase ETA reaches zero or less.
            var eta = ETA(1L, 1L)

            while (isActive && !isDestroyed && !isFinishing && eta.sPhaseEtaInSec > 0L) {
                eta = ETA.fromDistanceAndTime(distance, timePolicy.originTimestampInMills ?: 0L)
                // This gives the remaining share of the total S-phase ETA, scaled to the
                // indicator. With max 100, a 40 s total and 10 s left, progress is 10 * 100 / 40 =
                // 25.
                // Within 3 km of the source the total S-phase ETA is 0 s and the indicator stays empty.
                progress = if (totalETA.sPhaseEtaInSec > 0L)
                    eta.sPhaseEtaInSec * eqwV2Binding.progressIndicator.max / totalETA.sPhaseEtaInSec else 0L

                withContext(Dispatchers.Main.immediate) {
                    if (!::eqwV2Binding.isInitialized) return@withContext
                    eqwV2Binding.statusText.text = eta.sPhaseEtaInSec.toString()
                    eqwV2Binding.progressIndicator.setProgressCompat(progress.toInt(), true)
                }
                // The countdown refreshes once per second. If the job is cancelled, delay throws,
                // so the clearAnimation step below is not reached.
                delay(1000L)
            }
            // After a normal end of the countdown, the blinking info box stops.
            withContext(Dispatchers.Main.immediate) { eqwV2Binding.infoLayout.clearAnimation() }
        }
    }

    /**
     * Both jobs are cancelled first so a running countdown or animation does not keep writing into
     * a layout that setContentView is about to replace.
     */
    private fun setupLayout(hasMap: Boolean, isDrill: Boolean) {
        if (!windowFlagsApplied) {
            windowFlagsApplied = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) ViewUtils.showOverLockscreen(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ViewUtils.hideSystemBars(this)
        }

        etaJob?.cancel(); etaJob = null
        phaseJob?.cancel(); phaseJob = null

        if (hasMap) {
            if (!::eqwV2Binding.isInitialized) {
                eqwV2Binding = MapCardBinding.inflate(layoutInflater)
                // The title is fixed when the binding is first inflated, so a later intent with a
                // different drill flag keeps the first title.
                eqwV2Binding.titleText.text = if (isDrill) resources.getString(StringRes.drillTitle)
                else resources.getString(StringRes.alertTitle)
                eqwV2Binding.actionButton.apply {
                    // The button passes true, which also stops the alert audio. Tapping the card
                    // only dismisses.
                    setOnClickListener { dismissAlert(true) }
                }
                eqwV2Binding.cardView?.apply {
                    setOnClickListener { dismissAlert(false) }
                }

                // On TV, the button gets focus so the remote can press it without navigating.
                if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
                    eqwV2Binding.actionButton.requestFocus()
                }

                eqwV2Binding.mapView?.let { MapTools.disableMapControls(it) }
            }

            // The same full-screen parameters go to the window and, as layout params, to the
            // content view.
            window.attributes = ViewUtils.applyFullScreenParams(window.attributes)

            setContentView(
                eqwV2Binding.root, ViewUtils.applyFullScreenParams(window.attributes)
            )
        } else {
            if (!::eqwNoDataBinding.isInitialized) {
                eqwNoDataBinding = CardDialogBinding.inflate(layoutInflater)
                eqwNoDataBinding.titleText.text = if (isDrill) resources.getString(StringRes.drillTitle)
                else resources.getString(StringRes.alertTitle)
                eqwNoDataBinding.closeButton.apply {
                    setOnClickListener { dismissAlert(true) }
                }
                if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
                    eqwNoDataBinding.closeButton.requestFocus()
                }
            }

            window.attributes = ViewUtils.applyFullScreenParams(window.attributes)

            setContentView(eqwNoDataBinding.root, ViewUtils.applyFullScreenParams(window.attributes))
        }

        // The status bar is collapsed after the content is set, so a pulled-down shade does not
        // cover the alert.
        ViewUtils.collapseStatusBar(this)
    }

    /**
     * Back always finishes, and on TV it first sends the close-alert action.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
                ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_CLOSE_ALERT")
                finish(); return
            }
            finish()
        }
    }

    /**
     * Checks run in order: TV, then first launch, then the normal path. The first two close the
     * alert and finish without opening MainActivity.
     */
    private fun dismissAlert(isStopped: Boolean) {
        if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
            ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_CLOSE_ALERT")
            finish(); return
        }

        if (PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true)) {
            ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_CLOSE_ALERT")
            finish(); return
        }

        if (isStopped) ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_STOP_ALERT_AUDIO")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /*---------------------------------------------------------------------------------------------
    * Map Overlays Manager
    *--------------------------------------------------------------------------------------------*/
    private fun clearMapOverlays() {
        // Needs the annotation managers, which is true because it is only reached from
        // updateMapMarkers after the style has loaded.
        if (polylineAnnotation != null) {
            mapPolylineManager.delete(polylineAnnotation!!)
            polylineAnnotation = null
        }
        if (polygonAnnotation != null) {
            mapPolygonManager.delete(polygonAnnotation!!)
            polygonAnnotation = null
        }
    }

    /**
     * Returns early until both points are known. It is called only after onStyleLoaded has set
     * mapStyle and the managers.
     */
    private fun updateMapMarkers() {
        if (userPoint == null || defaultCenter == null) return

        // The old marker is deleted before a new one is created, so repeated alerts never stack
        // duplicate markers.
        if (userPointAnnotation != null) mapPointManager.delete(userPointAnnotation!!)
        userPointAnnotation = mapPointManager.create(
            PointAnnotationOptions()
                .withPoint(userPoint!!)
                .withIconImage(AlertLevel.Zone.WARNING.level.toString())
                .withIconSize(MARKER_ICON_SIZE)
        )

        // Later redraws only swap the feature. The first run adds the source under "line-src", the
        // same id the layer below refers to.
        if (lineSource != null) {
            val geometryLineString = LineString.fromLngLats(listOf(defaultCenter, userPoint))
            val lineString = Feature.fromGeometry(geometryLineString)
            lineSource!!.feature(lineString)
        } else {
            val sourceId = "line-src"
            val source = geoJsonSource(sourceId) {
                val geometryLineString = LineString.fromLngLats(listOf(defaultCenter, userPoint))
                val lineString = Feature.fromGeometry(geometryLineString)
                feature(lineString)
            }
            mapStyle.addSource(source)
            lineSource = source
        }

        // The line colour is chosen from the dark-mode state at creation and is not changed on
        // later redraws.
        if (dashedLineLayer == null) {
            val data = "line-src"
            val layerId = "line-lyr"
            val layer = lineLayer(layerId, data) {
                lineColor(
                    if (DeviceBrand.isDarkMode(this@EqwActivity)) DEFAULT_LINE_COLOR_DARK
                    else DEFAULT_LINE_COLOR_LIGHT
                )
                lineWidth(DEFAULT_LINE_WIDTH)
                lineCap(LineCap.ROUND)
                lineJoin(LineJoin.ROUND)
                lineDasharray(listOf(DEFAULT_LINE_DASH_ARRAY_DELAY, DEFAULT_LINE_DASH_ARRAY_DASH))
            }
            mapStyle.addLayerBelow(layer, ANNOTATION_MANAGER_LAYER_ID)
            dashedLineLayer = layer
        }

        phaseJob?.cancel()
        phaseJob = null
        // The old rings are removed so a new animation starts from fresh annotations.
        clearMapOverlays()

        // Animates the P-wave ring and the S-wave area growing from the origin point
        phaseJob = lifecycleScope.launch(Dispatchers.Default) {
            var phase = Phase(1.0, 1.0)
            // The animation runs until the S-wave radius reaches 1000 km, or until the coroutine
            // or activity ends.
            while (isActive && !isDestroyed && !(isFinishing) && phase.sPhaseProgressInKm < 1000.0) {
                phase =
                    Phase.fromElapsedTime(timePolicy?.originTimestampInMills ?: 0L)

                // The P front is drawn as an outline ring and the S front as a filled polygon.
                // Both are centred on the origin and built from 16 vertices.
                val pPolyline = Coordinate.createCircleGeometry(
                    Coordinate(userPoint!!.latitude(), userPoint!!.longitude()),
                    phase.pPhaseProgressInKm,
                    DEFAULT_CIRCLE_POINT_COUNT,
                    AlertLevel.zoneColor(AlertLevel.Zone.WARNING),
                    DEFAULT_CIRCLE_ALPHA
                )

                val sPolygon = Coordinate.createCircleFeature(
                    Coordinate(userPoint!!.latitude(), userPoint!!.longitude()),
                    phase.sPhaseProgressInKm,
                    DEFAULT_CIRCLE_POINT_COUNT,
                    AlertLevel.zoneColor(AlertLevel.Zone.WARNING),
                    DEFAULT_CIRCLE_ALPHA
                )

                // If either geometry cannot be built, the loop stops and the rings are cleared.
                if (pPolyline != null && sPolygon != null) {
                    withContext(Dispatchers.Main.immediate) {
                        // Existing annotations are updated in place. They are created only on the
                        // first frame after a clear.
                        if (polylineAnnotation != null) {
                            polylineAnnotation!!.points = pPolyline.getPoints()
                            mapPolylineManager.update(polylineAnnotation!!)
                        } else {
                            polylineAnnotation = mapPolylineManager.create(pPolyline)
                        }

                        if (polygonAnnotation != null) {
                            polygonAnnotation!!.points = sPolygon.getPoints()
                            mapPolygonManager.update(polygonAnnotation!!)
                        } else {
                            polygonAnnotation = mapPolygonManager.create(sPolygon)
                        }
                    }

                    // A 50 ms pause gives about 20 frames per second.
                    delay(PHASE_ANIMATION_DELAY_IN_MILLS)
                } else break
            }
            // Reached only after a normal end. A cancelled job leaves the removal to the
            // clearMapOverlays call in the next updateMapMarkers.
            withContext(Dispatchers.Main.immediate) { clearMapOverlays() }
        }
    }

    /*---------------------------------------------------------------------------------------------
    * Lifecycle Overrides
    *--------------------------------------------------------------------------------------------*/
    override fun finish() {
        super.finish()
        // Zero resource ids remove the exit animation for every finish path.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        // A launch with unusable extras closes at once, before any layout is shown.
        if (!handleAlertExtras(intent.extras)) {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Both volume keys are consumed, so the volume does not change, and each press
            // silences the alert audio.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_STOP_ALERT_AUDIO"); true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A rejected new intent closes the screen even while an earlier alert is still shown.
        if (!handleAlertExtras(intent.extras)) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Off TV, leaving the foreground asks the service to show the pop-up alert again.
        if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) return
        ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_POP_UP_ALERT")
    }

    @Throws(InvalidPluginConfigurationException::class)
    override fun onStyleLoaded(style: Style) {
        // This has no effect for the no-data layout, which has no map.
        if (!::eqwV2Binding.isInitialized) return
        val binding = eqwV2Binding

        // Guarded by styleLoaded so managers and images are set up only once.
        if ((binding.mapView != null) && !styleLoaded) {
            if (isDestroyed || isFinishing) return

            mapStyle = style
            mapPolygonManager = binding.mapView!!.annotations.createPolygonAnnotationManager()
            mapPolylineManager = binding.mapView!!.annotations.createPolylineAnnotationManager()
            val pointManager = binding.mapView!!.annotations.createPointAnnotationManager(
                AnnotationConfig(layerId = ANNOTATION_MANAGER_LAYER_ID)
            )
            // Overlap and ignore-placement keep the markers visible even where they collide with
            // map labels.
            pointManager.iconAllowOverlap = true
            pointManager.iconIgnorePlacement = true
            mapPointManager = pointManager

            styleLoaded = true

            // Image ids must match withIconImage: "user" for the location marker, and the WARNING
            // level string for the origin marker.
            binding.mapView!!.mapboxMap.addImage(
                "user",
                MapTools.drawableToBitmap(ContextCompat.getDrawable(this, DrawableResourceIds.userMarker))!!
            )
            binding.mapView!!.mapboxMap.addImage(
                AlertLevel.Zone.WARNING.level.toString(),
                MapTools.drawableToBitmap(
                    ContextCompat.getDrawable(this, AlertLevel.zoneIconRes(AlertLevel.Zone.WARNING))
                )!!
            )

            val defaultCameraLocation = LocationStore.getLastLocation()

            // The camera centres on the last stored location, with a wider zoom on TV (5.4 against
            // 4.8).
            binding.mapView!!.mapboxMap.setCamera(
                CameraOptions.Builder()
                    .center(
                        Point.fromLngLat(
                            defaultCameraLocation[1].toDouble(),
                            defaultCameraLocation[0].toDouble()
                        )
                    )
                    .zoom(
                        if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) DEFAULT_TV_MAPBOX_ZOOM
                        else DEFAULT_MAPBOX_ZOOM_LEVEL
                    ).build()
            )

            // The location marker is drawn only here, once, and updateMapMarkers never redraws it.
            if (defaultCenter != null) defaultCenterAnnotation =
                mapPointManager.create(
                    PointAnnotationOptions()
                        .withPoint(defaultCenter!!)
                        .withIconImage("user")
                        .withIconSize(MARKER_ICON_SIZE)
                )

            updateMapMarkers()
        }
    }
}
