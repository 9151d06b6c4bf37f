/*
 * Shows a lock-screen earthquake early-warning alert from a parcel in the launching intent, styled
 * by intensity, with a static map of the user and the epicenter. Control runs onCreate, bindViews,
 * loadAlertFromIntent, then startAlert, which validates the parcel, sets state to ALERTING and
 * starts runnables on the shared Session.handler: a per-second ETA refresh, a per-second
 * close-down countdown and two 25 ms circle animations. The map draws only after onStyleLoaded
 * sets mapReady, so the first refreshAlertingMap call on a fresh launch does nothing. Every
 * runnable stops rescheduling once state is STOPPING. A newer alert delivered through onNewIntent
 * replaces the running one.
 */
package com.lorvirex.earthquake.provider.alerts.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.ResourceOptions
import com.mapbox.maps.ResourceOptionsManager
import com.mapbox.maps.Style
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
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.provider.sap.receiver.main.PushMessageType
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.common.Intensity.*

import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.id as ViewIds
import com.lorvirex.earthquake.R.layout as LayoutIds
import com.lorvirex.earthquake.R.string as StringIds

import com.lorvirex.earthquake.provider.sap.receiver.main.AlertServiceData as AlertParcel
import timeutil.TimeFormatter
import levels.IntensityGroups
import geo.CoordinateParser
import state.ActivityState
import app.location.LocationStore as LocationProvider
import androidx.core.graphics.drawable.toBitmap
import styles.IntensityStyles
import theme.NightModeChecker
import settings.AppSettings

class MiniCriticalAlertActivity : AppCompatActivity() {
    /**
     * View references assigned in bindViews; largeIcon and largeTitle are only read behind
     * isInitialized checks.
     */
    private lateinit var criticalAlertRoot: LinearLayout
    private lateinit var mapHeader: LinearLayout
    private lateinit var icon: ImageView
    private lateinit var title: TextView
    private lateinit var largeTitle: TextView
    private lateinit var description: TextView
    private lateinit var largeIcon: ImageView
    private lateinit var eta: TextView
    private lateinit var etaDescription: TextView
    private lateinit var userLocation: TextView
    private lateinit var actionButton: Button
    private lateinit var mapView: MapView
    private lateinit var disclaimer: TextView
    private lateinit var appName: TextView

    /**
     * Map objects created in onStyleLoaded; symbols and fills can only be drawn once these exist,
     * which mapReady signals.
     */
    private lateinit var mapStyle: Style
    private lateinit var symbolManager: PointAnnotationManager
    private lateinit var fillManager: PolygonAnnotationManager
    /**
     * Current annotations, kept so each redraw deletes or updates the previous one instead of
     * stacking new ones on the map.
     */
    private var userSymbol: PointAnnotation? = null
    private var epicenterSymbol: PointAnnotation? = null
    private var secondaryFill: PolygonAnnotation? = null
    private var primaryFill: PolygonAnnotation? = null
    /**
     * Radii last computed by the fill runnables; clearFillAnnotations resets both to 0.0, and a
     * value above 1000 ends both animations.
     */
    private var secondaryRadius = 0.0
    private var primaryRadius = 0.0

    /**
     * Set true in onStyleLoaded right after the annotation managers are created;
     * refreshAlertingMap, the fill runnables, onPause, onBackPressed and onNewIntent all treat
     * false as a map that is not ready to draw on or shrink into.
     */
    @Volatile
    private var mapReady = false

    /**
     * Seconds left before countdownRunnable closes the alert; startAlert resets it to 600 for each
     * new alert.
     */
    @Volatile
    private var handlerCounter = 600

    /**
     * Parcel of the alert being shown, written only through setAlertData and read again by every
     * runnable on each tick.
     */
    @Volatile
    private var alertData: AlertParcel? = null

    /**
     * Moves through IDLE, CONFIGURING, READING and ALERTING; the runnables stop rescheduling once
     * they read STOPPING, and finishCriticalAlert uses it to run its teardown only once.
     */
    @Volatile
    private var state = ActivityState.IDLE

    /**
     * Elapsed-realtime base that the fill runnables subtract from the clock; written only by
     * setAlertTimestamp.
     */
    @Volatile
    private var alertTimestamp = 0L

    /**
     * Held as single instances so removeCallbacks can find and cancel the exact objects that were
     * posted.
     */
    private val primaryFillRunnable = PrimaryFillRunnable()
    private val secondaryFillRunnable = SecondaryFillRunnable()

    // Grows the primary circle around the epicenter every 25 ms until it passes 1000.
    private inner class PrimaryFillRunnable : Runnable {
        // Runs on Session.handler; the guard ends the chain without rescheduling when the activity
        // is going away, the map is not ready or the polygon manager does not yet exist.
        override fun run() {
            if (isDestroyed || isFinishing || state == ActivityState.STOPPING || !mapReady ||
                            !this@MiniCriticalAlertActivity::fillManager.isInitialized
            ) return
            // With a start of 50 and growth of 0.005 per ms, the cap is passed about 190 s after
            // alertTimestamp; this also cancels and clears the secondary circle, since
            // removeFillCallbacks and clearFillAnnotations act on both.
            if (this@MiniCriticalAlertActivity.primaryRadius > 1000) {
                removeFillCallbacks()
                clearFillAnnotations()
                return
            }

            val startRadius = if (alertData?.isReduced() == true) 12.0 else 50.0
            val elapsed = SystemClock.elapsedRealtime() - alertTimestamp
            // The radius grows by 0.005 per elapsed millisecond, for example 50 + 10000 ms × 0.005
            // = 100. With alertTimestamp shifted back by the event's age, elapsed can already be
            // large on the first tick, so the 1000 cap may be passed at once.
            this@MiniCriticalAlertActivity.primaryRadius = startRadius + elapsed * 0.005

            // The center comes from fields 1 and 2 of the split coordinates, the same latitude and
            // longitude positions refreshAlertingMap uses for the epicenter; a null result from
            // buildCircle ends the chain without rescheduling.
            val options =
                    CoordinateParser.buildCircle(
                            Coordinate(
                                    CoordinateParser.splitCoordinates(alertData?.coordinates()
                                                    ?: "")[1]
                                            .toDouble(),
                                    CoordinateParser.splitCoordinates(alertData?.coordinates()
                                                    ?: "")[2]
                                            .toDouble()
                            ),
                            this@MiniCriticalAlertActivity.primaryRadius,
                            200,
                            IntensityStyles.fillColor((alertData?.intensity()
                                            ?: IMPERCEPTIBLE)),
                            0.4
                    )
                            ?: return

            // The first tick creates the polygon and later ticks only replace its points, so one
            // annotation is reshaped rather than a new one added every 25 ms.
            primaryFill =
                    primaryFill?.let {
                        it.setPoints(options.points)
                        fillManager.update(it)
                        it
                    }
                            ?: fillManager.create(options)
            // With no Session.handler the animation ends after this single tick.
            Session.handler?.postDelayed(this, 25)
        }
    }

    // Grows the secondary circle around the epicenter every 25 ms until it passes 1000.
    private inner class SecondaryFillRunnable : Runnable {
        /**
         * Exits under the same conditions as the primary runnable.
         */
        override fun run() {
            if (isDestroyed || isFinishing || state == ActivityState.STOPPING || !mapReady ||
                            !this@MiniCriticalAlertActivity::fillManager.isInitialized
            ) return
            // Starting at 80 and growing 0.008 per ms, this circle passes 1000 after about 115 s,
            // before the primary one, and removing both callbacks here ends the primary animation
            // as well.
            if (this@MiniCriticalAlertActivity.secondaryRadius > 1000) {
                removeFillCallbacks()
                clearFillAnnotations()
                return
            }

            val startRadius = if (alertData?.isReduced() == true) 20.0 else 80.0
            val elapsed = SystemClock.elapsedRealtime() - alertTimestamp
            // For example 10000 ms elapsed gives 80 + 80 = 160, or 20 + 80 = 100 for a reduced
            // alert.
            this@MiniCriticalAlertActivity.secondaryRadius = startRadius + elapsed * 0.008

            val options =
                    CoordinateParser.buildCircle(
                            Coordinate(
                                    CoordinateParser.splitCoordinates(alertData?.coordinates()
                                                    ?: "")[1]
                                            .toDouble(),
                                    CoordinateParser.splitCoordinates(alertData?.coordinates()
                                                    ?: "")[2]
                                            .toDouble()
                            ),
                            this@MiniCriticalAlertActivity.secondaryRadius,
                            200,
                            IntensityStyles.fillColor((alertData?.intensity()
                                            ?: IMPERCEPTIBLE)),
                            0.3
                    )
                            ?: return

            // Updated in place after the first tick, like the primary fill.
            secondaryFill =
                    secondaryFill?.let {
                        it.setPoints(options.points)
                        fillManager.update(it)
                        it
                    }
                            ?: fillManager.create(options)
            Session.handler?.postDelayed(this, 25)
        }
    }

    /**
     * Refreshes the ETA text once a second while the alert has a non-negative ETA and arrival time
     * and an intensity other than IMPERCEPTIBLE; the chain stops for good as soon as any of these
     * fails, or when etaSeconds reaches zero, which leaves the text at 0s.
     */
    private val etaRunnable =
            object : Runnable {
                override fun run() {
                    if (isFinishing || isDestroyed || state == ActivityState.STOPPING) return

                    if (alertData == null) return

                    if (alertData?.etaSeconds() != null &&
                                    alertData?.arrivalTime() != null &&
                                    (alertData?.arrivalTime() ?: -1L) >= 0 &&
                                    (alertData?.etaSeconds() ?: -1L) >= 0
                    ) {
                        if (alertData?.intensity() != IMPERCEPTIBLE) {
                            if ((alertData?.etaSeconds() ?: 0L) <= 0) {
                                eta.text = "0s"
                            } else {
                                eta.text = "${alertData?.etaSeconds() ?: 0L}s"
                                // Without a distance, the stored remaining time is the arrival
                                // time minus the offset CoordinateParser.offsetSeconds derives
                                // from the event time and the parsed issue time, clamped at 0; an
                                // arrival time of 30 with an offset of 12 stores 18, and an offset
                                // of 40 stores 0.
                                if (alertData?.distanceKm() == null) {
                                    alertData?.let { alert ->
                                        alert.setRemainingSeconds(
                                                maxOf(
                                                        (alertData?.arrivalTime() ?: 0L) -
                                                                CoordinateParser.offsetSeconds(
                                                                        alertData?.eventTime()
                                                                                ?: 0L,
                                                                        TimeFormatter.parseDate(alertData?.issuedAt()
                                                                                ?: "2022-01-01T00:00:00")
                                                                ),
                                                        0L
                                                )
                                        )
                                    }
                                } else {
                                    // With a distance, CoordinateParser.remainingSeconds computes
                                    // the value from distance, issue time, event time and the
                                    // reduced flag, and it is stored as returned, with no
                                    // clamping.
                                    alertData?.let { alert ->
                                        alert.setRemainingSeconds(
                                                CoordinateParser.remainingSeconds(
                                                        alertData?.distanceKm() ?: 0,
                                                        TimeFormatter.parseDate(alertData?.issuedAt()
                                                                ?: "2022-01-01T00:00:00"),
                                                        alertData?.eventTime() ?: 0L,
                                                        alertData?.isReduced() ?: false
                                                )
                                        )
                                    }
                                }

                                // Rescheduled only on this branch, so the loop continues only
                                // while a positive ETA is being shown.
                                Session.handler?.postDelayed(this, 1000)
                            }
                        }
                    }
                }
            }

    /**
     * Decrements handlerCounter once per second and closes the alert at zero; starting from 600,
     * the first tick runs at once, so the closing run is the 601st, about 600 s after
     * startCountdown.
     */
    private val countdownRunnable =
            object : Runnable {
                override fun run() {
                    if (isFinishing || isDestroyed || state == ActivityState.STOPPING) return

                    if (handlerCounter <= 0) {
                        finishCriticalAlert()
                        return
                    }

                    setHandlerCounter(handlerCounter - 1)
                    Session.handler?.postDelayed(this, 1000)
                }
            }

    /**
     * Callback after loadStyleUri completes. mapStyle is assigned first because addImages writes
     * into it, and both managers exist before mapReady turns true, so any code gated on mapReady
     * can use them.
     */
    fun onStyleLoaded(style: Style) {
        mapStyle = style
        symbolManager = mapView.annotations.createPointAnnotationManager()
        fillManager = mapView.annotations.createPolygonAnnotationManager()
        mapReady = true
        // Lets the user and epicenter icons draw even where they collide with each other or with
        // other map symbols.
        symbolManager.iconAllowOverlap = true
        symbolManager.iconIgnorePlacement = true

        // Centers first on the device location, passing index 1 as longitude and index 0 as
        // latitude because Point.fromLngLat takes longitude first; while alerting,
        // refreshAlertingMap below moves the camera on to the epicenter.
        mapView
                .getMapboxMap()
                .setCamera(
                        CameraOptions.Builder()
                                .center(
                                        Point.fromLngLat(
                                                LocationProvider.currentLocation(this)[1]
                                                        .toDouble(),
                                                LocationProvider.currentLocation(this)[0]
                                                        .toDouble()
                                        )
                                )
                                .zoom(3.8)
                                .build()
                )

        // Icons are registered before refreshAlertingMap places symbols that refer to them by
        // name.
        addMapImages()

        refreshAlertingMap()
    }

    /**
     * mapReady is reset so a fresh instance waits for its own style load. A suppressed alert
     * closes before any view is bound, which is why the map lifecycle forwards below check
     * isInitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setState(ActivityState.IDLE)
        mapReady = false

        if (AppSettings.shouldSuppressAlerts(this)) {
            finishCriticalAlert()
            return
        }

        // Gets the default resource options for the access token held in string resources and
        // applies an updater that changes nothing.
        ResourceOptionsManager.getDefault(this, getString(StringIds.mapbox_access_token))
                .update(EmptyMapOptionsUpdater)

        // A failure while binding views or loading the alert is logged and closes the activity
        // rather than leaving a half-built screen.
        try {
            bindViews()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            finishCriticalAlert()
        }
    }

    /**
     * Leaving the app while an alert is shown shrinks it into picture-in-picture instead of hiding
     * it, on API 26+ devices that report the feature; failures are only logged.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (state != ActivityState.ALERTING || alertData == null || !mapReady) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            packageManager.hasSystemFeature(
                                    android.content.pm.PackageManager
                                            .FEATURE_PICTURE_IN_PICTURE
                            ) &&
                            !isInPictureInPictureMode
            ) {
                enterPictureInPictureMode()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * In the small window the header, action button, disclaimer and app name are hidden, and they
     * return when it expands again.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (isInPictureInPictureMode) {
            mapHeader.visibility = View.GONE
            actionButton.visibility = View.GONE
            disclaimer.visibility = View.GONE
            appName.visibility = View.GONE
        } else {
            mapHeader.visibility = View.VISIBLE
            actionButton.visibility = View.VISIBLE
            disclaimer.visibility = View.VISIBLE
            appName.visibility = View.VISIBLE
        }
    }

    /**
     * During an alert on a device with picture-in-picture, back never closes the activity: it
     * enters picture-in-picture, or does nothing when already there. Otherwise, and after any
     * exception, normal back handling runs.
     */
    override fun onBackPressed() {
        try {
            if (state != ActivityState.ALERTING || alertData == null || !mapReady) {
                super.onBackPressed()
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            packageManager.hasSystemFeature(
                                    android.content.pm.PackageManager
                                            .FEATURE_PICTURE_IN_PICTURE
                            )
            ) {
                if (!isInPictureInPictureMode) enterPictureInPictureMode()
                return
            }
            super.onBackPressed()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            super.onBackPressed()
        }
    }

    /**
     * Passing 0 for both animations removes the closing transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Suppression is checked again because a new alert can arrive while this instance is still
     * open.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (AppSettings.shouldSuppressAlerts(this)) {
            finishCriticalAlert()
            return
        }

        try {
            // Picture-in-picture is entered before the duplicate check, so even a repeated alert
            // pulls a running alert into the small window.
            if (state == ActivityState.ALERTING && alertData != null && mapReady &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            packageManager.hasSystemFeature(
                                    android.content.pm.PackageManager
                                            .FEATURE_PICTURE_IN_PICTURE
                            )
            ) {
                enterPictureInPictureMode()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        if (intent == null) return

        // this.intent still holds the old intent here, since setIntent runs only after the
        // duplicate check; if either parcel is missing, the current alert is left untouched.
        val currentAlertData = this.intent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel
        val incomingAlertData = intent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel

        if (currentAlertData == null || incomingAlertData == null) return

        val currentEventTime = currentAlertData.eventTime() ?: 0L
        val incomingEventTime = incomingAlertData.eventTime() ?: 0L
        val currentIssuedAt = currentAlertData.issuedAt()
        val incomingIssuedAt = incomingAlertData.issuedAt()

        // Event times decide when both are positive; otherwise the issuedAt strings are compared.
        // For example current 1700 and incoming 1700 count as a duplicate, while 0 and 1700 fall
        // back to comparing issuedAt.
        val duplicateAlert =
                if (currentEventTime > 0 && incomingEventTime > 0) {
                    currentEventTime == incomingEventTime
                } else {
                    currentIssuedAt == incomingIssuedAt
                }

        if (duplicateAlert) return

        // The old alert's animations and ETA updates stop before the new intent is read; the
        // countdown keeps running until startAlert reposts it with a fresh 600, or
        // finishCriticalAlert ends it.
        try {
            stopOngoingAlert()
            setIntent(intent)
            loadAlertFromIntent()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            finishCriticalAlert()
        }
    }

    /**
     * Setting STOPPING after super.onDestroy makes every runnable still queued return on its next
     * run instead of touching destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        setState(ActivityState.STOPPING)
        // The map lifecycle forwards check isInitialized because onCreate can return before
        // bindViews assigns mapView.
        if (::mapView.isInitialized) {
            mapView.onDestroy()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (::mapView.isInitialized) {
            mapView.onLowMemory()
        }
    }

    override fun onStart() {
        super.onStart()
        if (::mapView.isInitialized) {
            mapView.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (::mapView.isInitialized) {
            mapView.onStop()
        }
    }

    /**
     * The content view must be set before the findViewById lookups; on API 27+ the
     * show-when-locked and turn-screen-on flags let the alert appear over the lock screen and wake
     * the display.
     */
    private fun bindViews() {
        setState(ActivityState.CONFIGURING)
        setContentView(LayoutIds.activity_mini_critical_alert)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        criticalAlertRoot = findViewById(ViewIds.critical_alert_root)
        mapHeader = findViewById(ViewIds.critical_alert_map_header)
        icon = findViewById(ViewIds.critical_alert_icon)
        title = findViewById(ViewIds.critical_alert_title)
        description = findViewById(ViewIds.critical_alert_description)
        eta = findViewById(ViewIds.critical_alert_eta)
        etaDescription = findViewById(ViewIds.critical_alert_eta_description)
        userLocation = findViewById(ViewIds.critical_alert_user_location)
        actionButton = findViewById(ViewIds.critical_alert_action_button)
        disclaimer = findViewById(ViewIds.critical_alert_disclaimer)
        appName = findViewById(ViewIds.critical_alert_app_name)
        mapView = findViewById(ViewIds.critical_alert_map_view)

        // Opens the detail screen with the current parcel when there is one, and closes this alert
        // in either case.
        actionButton.setOnClickListener {
            if (alertData != null) {
                startActivity(
                        Intent(this, EewDetailActivity::class.java).putExtra(
                                "com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER",
                                alertData
                        )
                )
            }
            finishCriticalAlert()
        }

        // Runs last so every view the alert writes to is already bound.
        loadAlertFromIntent()
    }

    companion object {
        /**
         * Updater passed to ResourceOptionsManager.update in onCreate; it leaves the builder
         * unchanged.
         */
        private object EmptyMapOptionsUpdater : (ResourceOptions.Builder) -> Unit {
            override fun invoke(builder: ResourceOptions.Builder) = Unit
        }
    }

    /**
     * Draws the user and epicenter symbols, restarts both circle animations and pulls the screen
     * into picture-in-picture. It returns early until all three conditions hold, so on first
     * launch the call from startAlert does nothing and the one from onStyleLoaded does the
     * drawing.
     */
    private fun refreshAlertingMap() {
        if (state != ActivityState.ALERTING || alertData == null || !mapReady) return

        // The user marker's icon follows intensity(), while the epicenter marker's icon follows
        // localIntensity().
        setUserSymbolIcon(
                icon =
                        IntensityStyles.userIconName((alertData?.intensity() ?: IMPERCEPTIBLE))
        )
        updateEpicenterSymbol(
                icon =
                        IntensityStyles.epicenterIconName(
                                (alertData?.localIntensity() ?: IMPERCEPTIBLE)
                        ),
                latitude = CoordinateParser.splitCoordinates(alertData?.coordinates() ?: "")[1]
                        .toDouble(),
                longitude = CoordinateParser.splitCoordinates(alertData?.coordinates() ?: "")[2]
                        .toDouble()
        )
        // Old circles are removed first so the runnables create fresh polygons instead of
        // reshaping the previous ones.
        clearFillAnnotations()
        startFillAnimations()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            packageManager.hasSystemFeature(
                                    android.content.pm.PackageManager
                                            .FEATURE_PICTURE_IN_PICTURE
                            ) &&
                            !isInPictureInPictureMode
            ) {
                enterPictureInPictureMode()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Deletes nothing unless both circles exist; otherwise it removes both and resets their radii,
     * so the next animation run creates new polygons. Called before each restart, on teardown and
     * when either circle passes the size cap.
     */
    private fun clearFillAnnotations() {
        if (!mapReady || secondaryFill == null || primaryFill == null) return
        if (!::fillManager.isInitialized) return

        secondaryFill?.let {
            fillManager.delete(it)
            primaryFill?.let { primary -> fillManager.delete(primary) }
            secondaryRadius = 0.0
            primaryRadius = 0.0
            secondaryFill = null
            primaryFill = null
        }
    }

    /**
     * Replaces rather than adds the user marker; the create call relies on symbolManager being
     * assigned, which holds because the caller refreshAlertingMap requires mapReady.
     */
    private fun setUserSymbolIcon(icon: String) {
        userSymbol?.let {
            if (::symbolManager.isInitialized) symbolManager.delete(it)
        }

        val options =
                PointAnnotationOptions()
                        .withPoint(
                                Point.fromLngLat(
                                        LocationProvider.currentLocation(
                                                        this
                                                )[1]
                                                .toDouble(),
                                        LocationProvider.currentLocation(
                                                        this
                                                )[0]
                                                .toDouble()
                                )
                        )
                        .withIconImage(icon)
                        .withIconSize(1.0)

        userSymbol = symbolManager.create(options)
    }

    /**
     * Replaces the epicenter marker and recenters the camera on it at the same zoom as the initial
     * view, overriding the camera set on the user location in onStyleLoaded.
     */
    private fun updateEpicenterSymbol(icon: String, latitude: Double, longitude: Double) {
        epicenterSymbol?.let {
            if (::symbolManager.isInitialized) symbolManager.delete(it)
        }

        val options =
                PointAnnotationOptions()
                        .withPoint(Point.fromLngLat(longitude, latitude))
                        .withIconImage(icon)
                        .withIconSize(1.0)

        epicenterSymbol = symbolManager.create(options)

        mapView
                .getMapboxMap()
                .setCamera(
                        CameraOptions.Builder()
                                .center(Point.fromLngLat(longitude, latitude))
                                .zoom(3.8)
                                .build()
                )
    }

    /**
     * Reads the parcel from whichever intent is current, so onNewIntent must call setIntent before
     * this; a missing parcel or any type other than EEW closes the alert.
     */
    private fun loadAlertFromIntent() {
        setState(ActivityState.READING)

        setAlertData(intent.getParcelableExtra<AlertParcel>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER"))
        if (alertData == null) {
            finishCriticalAlert()
            return
        }

        when (alertData?.type()) {
            PushMessageType.EEW -> startAlert()
            else -> finishCriticalAlert()
        }
    }

    /**
     * Every field the UI and runnables read is required, and TimeFormatter.isWithin must accept
     * the event and issue times; otherwise the alert closes without being shown.
     */
    private fun startAlert() {
        if (alertData == null) {
            finishCriticalAlert()
            return
        }

        if (alertData?.coordinates() == null ||
                        alertData?.localIntensity() == null ||
                        alertData?.intensity() == null ||
                        alertData?.issuedAt() == null ||
                        alertData?.etaSeconds() == null ||
                        alertData?.arrivalTime() == null ||
                        !TimeFormatter.isWithin(
                                alertData?.eventTime() ?: 0L,
                                alertData?.issuedAt() ?: "2022-01-01T00:00:00"
                        )
        ) {
            finishCriticalAlert()
            return
        }

        // Order matters: setAlertTimestamp reads alertData, state must be ALERTING before
        // refreshAlertingMap will draw, and the views are filled before etaRunnable starts
        // overwriting the ETA text.
        setHandlerCounter(600)
        setAlertTimestamp(SystemClock.elapsedRealtime())
        setState(ActivityState.ALERTING)
        updateAlertUi()
        startEtaUpdates()
        startCountdown()
        refreshAlertingMap()

        // Style loading and gesture setup happen only before the first style load; a later alert
        // from onNewIntent finds mapReady true and is drawn by the refreshAlertingMap call above.
        if (::mapView.isInitialized && !mapReady) {
            // All gestures are turned off so the map stays on the framing chosen in code.
            mapView.compass.enabled = false
            mapView.scalebar.enabled = false
            mapView.gestures.rotateEnabled = false
            mapView.gestures.pinchScrollEnabled = false
            mapView.gestures.doubleTapToZoomInEnabled = false
            mapView.gestures.pitchEnabled = false
            mapView.gestures.scrollEnabled = false
            mapView.gestures.doubleTouchToZoomOutEnabled = false
            mapView.gestures.pinchToZoomEnabled = false

            // The style follows the device night mode, and both callbacks pass the loaded style to
            // onStyleLoaded.
            if (NightModeChecker.isNightMode(this)) {
                mapView.getMapboxMap().loadStyleUri("mapbox://styles/example-account/clm2qm0gu022i01qi93v9awu1") {
                    onStyleLoaded(it)
                }
            } else {
                mapView.getMapboxMap().loadStyleUri("mapbox://styles/example-account/clm18b2gw01x801ph1fg46k29") {
                    onStyleLoaded(it)
                }
            }
        }
    }

    /**
     * The status bar, navigation bar and root background all take the intensity color, and
     * membership in the strong set from IntensityGroups selects the strong icon and description.
     */
    private fun updateAlertUi() {
        if (alertData == null) {
            finishCriticalAlert()
            return
        }

        val intensity = alertData?.intensity() ?: IMPERCEPTIBLE
        window.statusBarColor =
                ContextCompat.getColor(this, IntensityStyles.colorRes(intensity))
        window.navigationBarColor =
                ContextCompat.getColor(this, IntensityStyles.colorRes(intensity))
        criticalAlertRoot.setBackgroundColor(
                ContextCompat.getColor(this, IntensityStyles.colorRes(intensity))
        )
        actionButton.background = ContextCompat.getDrawable(this, getButtonBackground(intensity))

        if (intensity in IntensityGroups.strongIntensities()) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.alert_icon_strong))
            description.text = resources.getString(StringIds.critical_alert_description_strong)
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.alert_icon_default))
            description.text = resources.getString(StringIds.critical_alert_description_default)
        }

        // A reduced alert always gets the reduced title, even when its intensity is in the strong
        // set.
        title.text =
                when {
                    alertData?.isReduced() == true -> resources.getString(StringIds.critical_alert_title_reduced)
                    intensity in IntensityGroups.strongIntensities() ->
                            resources.getString(StringIds.critical_alert_title_strong)
                    else -> resources.getString(StringIds.critical_alert_title_default)
                }

        when {
            // Branches are tried in order: IMPERCEPTIBLE, then any non-negative arrival time, then
            // strong intensity. A strong alert with arrivalTime 12 shows 12s and the normal title;
            // only a negative arrival time reaches the large-title branch. Steps on largeIcon and
            // largeTitle are skipped while they are unassigned.
            intensity == IMPERCEPTIBLE -> {
                eta.text = ""
                title.visibility = View.VISIBLE
                if (::largeIcon.isInitialized) {
                    largeIcon.apply {
                        visibility = View.VISIBLE
                        setImageDrawable(
                                ContextCompat.getDrawable(
                                        this@MiniCriticalAlertActivity,
                                        DrawableIds.alert_large_icon
                                )
                        )
                    }
                }
            }
            alertData?.arrivalTime() ?: -1L >= 0 -> {
                eta.text = "${alertData?.arrivalTime() ?: -1L}s"
                title.visibility = View.VISIBLE
                if (::largeIcon.isInitialized) largeIcon.visibility = View.GONE
                if (::largeTitle.isInitialized) largeTitle.visibility = View.GONE
            }
            intensity in IntensityGroups.strongIntensities() -> {
                eta.text = ""
                title.visibility = View.GONE
                if (::largeTitle.isInitialized) {
                    largeTitle.apply {
                        visibility = View.VISIBLE
                        text = this@MiniCriticalAlertActivity.resources.getString(StringIds.critical_alert_large_title)
                    }
                }
                if (::largeIcon.isInitialized) largeIcon.visibility = View.GONE
            }
            else -> {
                eta.text = ""
                title.visibility = View.VISIBLE
                if (::largeIcon.isInitialized) {
                    largeIcon.apply {
                        visibility = View.VISIBLE
                        setImageDrawable(
                                ContextCompat.getDrawable(
                                        this@MiniCriticalAlertActivity,
                                        DrawableIds.alert_large_icon
                                )
                        )
                    }
                }
                if (::largeTitle.isInitialized) largeTitle.visibility = View.GONE
            }
        }

        // The ETA label is shown under the same conditions as the arrival-time branch above: not
        // IMPERCEPTIBLE and a non-negative arrival time.
        etaDescription.text =
                if (intensity != IMPERCEPTIBLE && alertData?.arrivalTime() ?: -1L >= 0) {
                    "ETA"
                } else {
                    ""
                }

        // Shows the fixed placeholder text until the parcel carries a distance.
        userLocation.text =
                alertData?.distanceKm()?.let { "$it km" } ?: "Calculando"
    }

    /**
     * The when has no else, so a new Intensity constant will not compile until it is given a
     * background here.
     */
    private fun getButtonBackground(intensity: Intensity): Int {
        return when (intensity) {
            IMPERCEPTIBLE -> DrawableIds.button_background_imperceptible
            MUY_LIGERO,
            LIGERO -> DrawableIds.button_background_weak
            MODERADO,
            MODERADO_FUERTE -> DrawableIds.button_background_moderate
            FUERTE,
            MUY_FUERTE,
            VIOLENTO,
            MUY_VIOLENTO,
            EXTREMO -> DrawableIds.button_background_strong
        }
    }

    /**
     * Each start method removes its runnable before posting it, so a restart never leaves two
     * copies of a chain running, which would double its tick rate.
     */
    private fun startEtaUpdates() {
        Session.handler?.removeCallbacks(etaRunnable)
        Session.handler?.post(etaRunnable)
    }

    private fun startCountdown() {
        Session.handler?.removeCallbacks(countdownRunnable)
        Session.handler?.post(countdownRunnable)
    }

    /**
     * Both animations restart together; their radii are derived from alertTimestamp, so a restart
     * resumes at the size for the time since the event rather than at the start radius.
     */
    private fun startFillAnimations() {
        Session.handler?.removeCallbacks(secondaryFillRunnable)
        Session.handler?.removeCallbacks(primaryFillRunnable)
        Session.handler?.post(secondaryFillRunnable)
        Session.handler?.post(primaryFillRunnable)
    }

    private fun stopEtaUpdates() {
        Session.handler?.removeCallbacks(etaRunnable)
    }

    /**
     * These setters serialize writes on the activity's monitor, while reads go straight to the
     * volatile fields.
     */
    @Synchronized
    private fun setAlertData(alertParcel: AlertParcel?) {
        alertData = alertParcel
    }

    @Synchronized
    private fun setHandlerCounter(value: Int) {
        handlerCounter = value
    }

    @Synchronized
    private fun setState(value: ActivityState) {
        state = value
    }

    @Synchronized
    private fun setAlertTimestamp(timestamp: Long) {
        // Shifts the elapsed-realtime origin back by the event's age in milliseconds, so
        // the fill runnables measure growth from this shifted base rather than from when the
        // activity opened. An event time of 0 or below falls back to the parsed issuedAt string.
        alertTimestamp =
                timestamp - System.currentTimeMillis() +
                        (if ((alertData?.eventTime() ?: 0L) > 0) {
                            // The non-null assertion is reached only after the check above saw a
                            // positive event time.
                            TimeFormatter.toEpochSeconds(
                                    alertData?.eventTime()!!
                            )
                        } else {
                            // The parsed issue date's time field is converted; a null issuedAt is
                            // replaced by the fixed fallback string before parsing.
                            TimeFormatter.toEpochSeconds(
                                    TimeFormatter.parseDate(alertData?.issuedAt()
                                                    ?: "2022-01-01T00:00:00")
                                            .time
                            )
                        }) * 1000
    }

    /**
     * The first call sets STOPPING, stops ETA and fill work and finishes; later calls return at
     * once. The countdown and any runnables still queued end by themselves when they see STOPPING.
     */
    private fun finishCriticalAlert() {
        if (state == ActivityState.STOPPING) return
        setState(ActivityState.STOPPING)
        stopOngoingAlert()
        if (!isFinishing) finish()
    }

    /**
     * Stops ETA and fill updates and removes the circles, but leaves state, markers and the
     * countdown alone, so onNewIntent can use it between alerts.
     */
    private fun stopOngoingAlert() {
        stopEtaUpdates()
        removeFillCallbacks()
        clearFillAnnotations()
    }

    /**
     * Called from both fill runnables' cap checks, so the cap on either circle cancels both
     * animations.
     */
    private fun removeFillCallbacks() {
        Session.handler?.removeCallbacks(secondaryFillRunnable)
        Session.handler?.removeCallbacks(primaryFillRunnable)
    }

    /**
     * Registers each drawable under a fixed name in the loaded style, for the symbols in
     * refreshAlertingMap to refer to by icon name.
     */
    private fun addMapImages() {
        addImages(
                listOf(
                        "user_map_icon" to ContextCompat.getDrawable(this, DrawableIds.user_map_icon),
                        "user_imperceptible_local_intensity_map_icon" to ContextCompat.getDrawable(this, DrawableIds.user_imperceptible_local_intensity_map_icon),
                        "user_weak_local_intensity_map_icon" to ContextCompat.getDrawable(this, DrawableIds.user_weak_local_intensity_map_icon),
                        "user_moderate_local_intensity_map_icon" to ContextCompat.getDrawable(this, DrawableIds.user_moderate_local_intensity_map_icon),
                        "user_strong_local_intensity_map_icon" to ContextCompat.getDrawable(this, DrawableIds.user_strong_local_intensity_map_icon),
                        "epicenter_imperceptible_intensity_icon" to ContextCompat.getDrawable(this, DrawableIds.epicenter_imperceptible_intensity_icon),
                        "epicenter_weak_intensity_icon" to ContextCompat.getDrawable(this, DrawableIds.epicenter_weak_intensity_icon),
                        "epicenter_moderate_intensity_icon" to ContextCompat.getDrawable(this, DrawableIds.epicenter_moderate_intensity_icon),
                        "epicenter_strong_intensity_icon" to ContextCompat.getDrawable(this, DrawableIds.epicenter_strong_intensity_icon)
                )
        )
    }

    /**
     * Each drawable is rasterized with toBitmap at its intrinsic size; a missing drawable makes
     * the cast throw, which ends onStyleLoaded before refreshAlertingMap runs.
     */
    private fun addImages(icons: List<Pair<String, Drawable?>>) {
        for ((icon, bitmap) in icons) {
            mapStyle.addImage(
                    icon,
                    (bitmap as Drawable).toBitmap()
            )
        }
    }
}
