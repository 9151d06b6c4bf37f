/*
 * Shows a full-screen earthquake alert, over the lock screen when possible, for an alert parcel
 * carried in the launching intent, and picks a plain or a map layout from the "allowMap" extra.
 * onCreate (or onNewIntent) inflates and binds the views. dispatchAlert then reads the parcel and
 * hands it to one of three start methods by PushMessageType, and each checks the fields it needs
 * before stamping a reference time. It then starts repeating work on the shared Session.handler: a
 * per-second ETA refresh, a self-close countdown and two growing map circles redrawn every 25 ms.
 * Map drawing waits for onMapStyleReady, which creates the annotation managers and sets mapReady.
 * Every runnable checks the state field and ends once destroyAlertActivity sets STOPPING; that
 * method ignores repeat calls and finishes the activity.
 */
package com.lorvirex.earthquake.provider.alerts.ui

import com.lorvirex.earthquake.provider.sap.receiver.main.AlertServiceData as AlertParcel
import timeutil.TimeFormatter
import levels.IntensityGroups
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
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
import com.lorvirex.earthquake.provider.alerts.AlertService
import com.lorvirex.earthquake.provider.sap.receiver.main.PushMessageType
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.id as ViewIds
import com.lorvirex.earthquake.R.layout as LayoutIds
import com.lorvirex.earthquake.R.string as StringIds
import geo.CoordinateParser
import state.ActivityState
import app.location.LocationStore as LocationProvider
import androidx.core.graphics.drawable.toBitmap
import styles.IntensityStyles
import theme.NightModeChecker
import settings.AppSettings
import kotlin.math.max

class CriticalAlertActivity : AppCompatActivity() {

    private lateinit var rootLayout: LinearLayout
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    /**
     * Bound only in the plain layout; it stays null with the map layout, so its ?.let and ?.
     * updates in updateUi do nothing there.
     */
    private var largeTitleView: TextView? = null
    private lateinit var descriptionView: TextView
    private var largeIconView: ImageView? = null
    private lateinit var etaView: TextView
    private lateinit var etaDescriptionView: TextView
    private lateinit var userLocationView: TextView
    private lateinit var actionButton: Button
    /**
     * Bound only in the map layout and null otherwise, which is why map calls are guarded by
     * hasMapExtra or a null check.
     */
    private var mapView: MapView? = null
    /**
     * Assigned in onMapStyleReady; addMapImages reads it and so must not run before the style has
     * loaded.
     */
    private lateinit var mapStyle: Style
    /**
     * Created in onMapStyleReady and null until then; updateSymbols waits for isMapReady and the
     * fill updaters return while fillManager is null.
     */
    private var symbolManager: PointAnnotationManager? = null
    private var fillManager: PolygonAnnotationManager? = null
    /**
     * The live annotations. Each redraw deletes or updates the existing one, so at most one of
     * each is kept on the map.
     */
    private var userSymbol: PointAnnotation? = null
    private var epicenterSymbol: PointAnnotation? = null
    private var userPolygon: PolygonAnnotation? = null
    private var epicenterPolygon: PolygonAnnotation? = null

    /**
     * Radii of the two expanding circles, recomputed each frame from elapsed time rather than
     * incremented. removeAnnotations resets them to 0, and a value above 1000 ends the animation.
     */
    private var userRadius: Double = 0.0
    private var epicenterRadius: Double = 0.0

    @Volatile
    private var mapReady = false

    @Volatile
    private var alertData: AlertParcel? = null

    /**
     * SystemClock.elapsedRealtime reference for the circle animation. setAlertTimestamp moves it
     * back by the alert's age, so circle size follows time since the alert was issued rather than
     * since it was shown.
     */
    @Volatile
    private var alertTimestamp: Long = 0

    /**
     * Recorded by createWindowParams; onStop closes the alert when it is false.
     */
    @Volatile
    private var overlayPermitted = false

    /**
     * Layout root inflated by inflateAndBind and passed to setContentView; null before inflation
     * and after removeInflatedView.
     */
    @Volatile
    private var inflatedView: View? = null

    @Synchronized
    private fun setHandlerCounter(n: Int) {
        handlerCounter = n
        "'setHandlerCounter': $n"
    }

    /**
     * Ticks left on the self-close countdown. countdownTicker takes one per second and closes the
     * activity at 0, so 600 gives about ten minutes. Each start method resets it to 600.
     */
    @Volatile
    private var handlerCounter: Int = 600

    /**
     * Moves from IDLE on create, to CONFIGURING while inflating, to READING while taking the
     * parcel, to ALERTING once a start method accepts it, and to STOPPING after
     * destroyAlertActivity. The runnables test it to end themselves.
     */
    @Volatile
    private var state = ActivityState.IDLE


    /**
     * Replaces the epicenter marker by deleting the old annotation and creating a new one, passing
     * lng first as Point.fromLngLat expects. Called only from updateSymbols after isMapReady, when
     * symbolManager is set.
     */
    private fun updateEpicenterSymbol(image: String, lat: Double, lng: Double) {
        if (epicenterSymbol != null && symbolManager != null) {
            symbolManager!!.delete(epicenterSymbol!!)
        }

        val options = PointAnnotationOptions().withPoint(Point.fromLngLat(lng, lat)).withIconImage(image)
            .withIconSize(1.0)

        epicenterSymbol = symbolManager!!.create(options)
    }

    /**
     * Registers nine bitmaps on the loaded style. The icon names that updateSymbols gets from
     * IntensityStyles and passes to withIconImage must be among these names. Runs in
     * onMapStyleReady before updateSymbols, so the images exist before any annotation refers to
     * them.
     */
    private fun addMapImages() {
        listOf(
            Pair("user_map_icon", ContextCompat.getDrawable(this, DrawableIds.user_map_icon)),
            Pair(
                "user_imperceptible_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.user_imperceptible_local_intensity_map_icon)
            ),
            Pair(
                "user_weak_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.user_weak_local_intensity_map_icon)
            ),
            Pair(
                "user_moderate_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.user_moderate_local_intensity_map_icon)
            ),
            Pair(
                "user_strong_local_intensity_map_icon",
                ContextCompat.getDrawable(this, DrawableIds.user_strong_local_intensity_map_icon)
            ),
            Pair(
                "epicenter_imperceptible_intensity_icon",
                ContextCompat.getDrawable(this, DrawableIds.epicenter_imperceptible_intensity_icon)
            ),
            Pair("epicenter_weak_intensity_icon", ContextCompat.getDrawable(this, DrawableIds.epicenter_weak_intensity_icon)),
            Pair(
                "epicenter_moderate_intensity_icon",
                ContextCompat.getDrawable(this, DrawableIds.epicenter_moderate_intensity_icon)
            ),
            Pair("epicenter_strong_intensity_icon", ContextCompat.getDrawable(this, DrawableIds.epicenter_strong_intensity_icon))
        ).forEach {
            mapStyle.addImage(it.first, it.second!!.toBitmap())
        }
    }

    @Synchronized
    private fun setMapReady(value: Boolean) {
        mapReady = value
    }

    /**
     * Places the user marker at the stored location. Index 1 of getCoordinates is used as
     * longitude and index 0 as latitude, the same reading as the camera center in onMapStyleReady.
     */
    private fun updateUserSymbol(image: String) {
        if (userSymbol != null && symbolManager != null) {
            symbolManager!!.delete(userSymbol!!)
        }

        val options = PointAnnotationOptions().withPoint(
            Point.fromLngLat(
                LocationProvider.getCoordinates(this)[1].toDouble(),
                LocationProvider.getCoordinates(this)[0].toDouble()
            )
        ).withIconImage(image)
            .withIconSize(1.0)

        userSymbol = symbolManager!!.create(options)
    }

    @Synchronized
    private fun setState(value: ActivityState) {
        state = value
        "'setState': $value"
    }

    @Synchronized
    private fun setOverlayPermitted(value: Boolean) {
        overlayPermitted = value
    }

    /**
     * Reads the alert parcel from the current intent and routes it by type. With no parcel, or a
     * type other than EQW, EASAS or EEW, the activity closes. Runs at the end of inflateAndBind,
     * and again from onNewIntent when the layout kind does not change.
     */
    private fun dispatchAlert() {
        setState(ActivityState.READING)
        setAlertData(intent.getParcelableExtra("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER"))

        if (alertData == null) {
            destroyAlertActivity(false)
            return
        }

        "New alert: $alertData"

        when (alertData?.type) {
            PushMessageType.EQW -> {
                startEqwAlert()
                return
            }
            PushMessageType.EASAS -> {
                startEasasAlert()
                return
            }
            PushMessageType.EEW -> {
                startEewAlert()
                return
            }
            else -> {
                destroyAlertActivity(false)
                return
            }
        }
    }

    /**
     * Draws both markers and restarts the circles, but only in ALERTING with a parcel and a loaded
     * map. The start methods call it before the style has loaded, when it does nothing.
     * onMapStyleReady calls it again once the map is ready, and that is where the first drawing
     * happens.
     */
    private fun updateSymbols() {
        if (getState() == ActivityState.ALERTING && alertData != null && isMapReady()) {
            updateUserSymbol(IntensityStyles.userIconName(alertData?.localIntensity ?: Intensity.IMPERCEPTIBLE))

            // EEW alerts take the epicenter from eewMessage: fields 1 and 2 after
            // CoordinateParser.splitFields, read as latitude then longitude. Other types use the
            // esdeca coordinate and fall back to 0.0, 0.0 when it is absent.
            if (alertData?.type == PushMessageType.EEW) {
                val image =
                    IntensityStyles.epicenterIconName(alertData?.epicenterIntensity ?: Intensity.IMPERCEPTIBLE)
                val lat = CoordinateParser.splitFields(
                    alertData?.eewMessage ?: ""
                )[1].toDouble()
                val lon = CoordinateParser.splitFields(alertData?.eewMessage ?: "")[2].toDouble()
                updateEpicenterSymbol(image, lat, lon)
            } else {
                val image =
                    IntensityStyles.epicenterIconName(alertData?.localIntensity ?: Intensity.IMPERCEPTIBLE)
                updateEpicenterSymbol(
                    image,
                    alertData?.esdecas?.esdeca?.coordinate?.latitude ?: 0.0,
                    alertData?.esdecas?.esdeca?.coordinate?.longitude ?: 0.0
                )
            }

            // Clearing the old circles resets both radii to 0, so the >1000 check in the restarted
            // updaters does not end the new animation on its first frame.
            removeAnnotations()
            startFillUpdates()
        }
    }

    /**
     * Paints the status bar, navigation bar, background and button for the local intensity, then
     * fills in the texts. A parcel without localIntensity is treated as IMPERCEPTIBLE throughout.
     */
    private fun updateUi() {
        if (alertData == null) {
            destroyAlertActivity(false)
            return
        }

        val intensity = alertData?.localIntensity ?: Intensity.IMPERCEPTIBLE

        window.statusBarColor =
            ContextCompat.getColor(
                this,
                IntensityStyles.backgroundColorRes(intensity)
            )
        window.navigationBarColor =
            ContextCompat.getColor(
                this,
                IntensityStyles.backgroundColorRes(intensity)
            )

        rootLayout.setBackgroundColor(
            ContextCompat.getColor(
                this,
                IntensityStyles.backgroundColorRes(intensity)
            )
        )

        actionButton.background = ContextCompat.getDrawable(this, getIntensityIconRes(intensity))

        // Icon and description follow the severity group from IntensityGroups, while the title
        // gives drill alerts priority over severity.
        if (intensity in IntensityGroups.severeIntensities()) {
            iconView.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.critical_alert_icon_severe))
            descriptionView.text = resources.getString(StringIds.critical_alert_severe_description)
        } else {
            iconView.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.critical_alert_icon))
            descriptionView.text = resources.getString(StringIds.critical_alert_description)
        }

        if (alertData?.isDrill == true) {
            titleView.text = resources.getString(StringIds.critical_alert_drill_title)
        } else if (intensity in IntensityGroups.severeIntensities()) {
            titleView.text = resources.getString(StringIds.critical_alert_severe_title)
        } else {
            titleView.text = resources.getString(StringIds.critical_alert_title)
        }

        // The ETA area has three outcomes. IMPERCEPTIBLE shows no number and the large icon. A
        // negative or missing etaSeconds shows no number and, for severe intensity, a large title
        // in place of the normal one. Otherwise etaSeconds is shown, so 42 becomes "42s", and the
        // large views are hidden.
        if (intensity == Intensity.IMPERCEPTIBLE) {
            etaView.text = ""
            titleView.visibility = View.VISIBLE
            largeIconView?.let {
                it.visibility = View.VISIBLE
                it.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.critical_alert_large_icon))
            }
        } else if ((alertData?.etaSeconds ?: -1L) < 0) {
            if (intensity in IntensityGroups.severeIntensities()) {
                etaView.text = ""
                titleView.visibility = View.GONE
                largeTitleView?.let {
                    it.visibility = View.VISIBLE
                    it.text = resources.getString(StringIds.critical_alert_large_title)
                }
                largeIconView?.visibility = View.GONE
            } else {
                etaView.text = ""
                titleView.visibility = View.VISIBLE
                largeIconView?.let {
                    it.visibility = View.VISIBLE
                    it.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.critical_alert_large_icon))
                }
                largeTitleView?.visibility = View.GONE
            }
        } else {
            etaView.text = "${alertData?.etaSeconds ?: -1L}s"
            titleView.visibility = View.VISIBLE
            largeIconView?.visibility = View.GONE
            largeTitleView?.visibility = View.GONE
        }

        // Follows the same three cases, split by layout. With the map the label is empty, empty or
        // "ETA"; without it, one of three string resources. For example, a LIGERO alert with
        // etaSeconds 15 gets "ETA" on the map layout and critical_alert_eta_description on the
        // plain one.
        etaDescriptionView.text = if (this.hasMapExtra()) if (intensity == Intensity.IMPERCEPTIBLE) "" else if ((alertData?.etaSeconds ?: -1L) < 0) "" else "ETA" else if (intensity == Intensity.IMPERCEPTIBLE) resources.getString(StringIds.critical_alert_imperceptible_eta_description) else if ((alertData?.etaSeconds ?: -1L) < 0) resources.getString(StringIds.critical_alert_no_eta_description) else resources.getString(StringIds.critical_alert_eta_description)

        // With a distance, the map layout shows just "N km" and the plain layout puts the first
        // stored location name first, as "<name> (35 km)". Without a distance, the map layout
        // shows a fixed placeholder text and the plain layout shows the name alone.
        alertData?.distanceKm?.let { distance ->
            if (hasMapExtra()) {
                userLocationView.text = "$distance km"
            } else {
                userLocationView.text = "${LocationProvider.getLocationNames(this)[0]} (${distance} km)"
            }
        } ?: run {
            if (hasMapExtra()) {
                userLocationView.text = "Calculando"
            } else {
                userLocationView.text = LocationProvider.getLocationNames(this)[0]
            }
        }
    }

    /**
     * Refreshes the ETA label once per second. It displays the current remainingSeconds and then
     * recomputes it, so each tick shows the value computed a second earlier; the first tick shows
     * the parcel's own value. It stops rescheduling when the activity is ending, when either ETA
     * field is missing or negative, when intensity is IMPERCEPTIBLE, or once the value reaches 0,
     * leaving "0s".
     */
    private var etaUpdater = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed || state == ActivityState.STOPPING) return
            if (alertData == null) return
            if (alertData?.remainingSeconds == null || alertData?.etaSeconds == null) return

            val etaSeconds = alertData?.etaSeconds ?: -1L
            if (etaSeconds < 0) return
            val remainingSeconds = alertData?.remainingSeconds ?: -1L
            if (remainingSeconds < 0) return

            if (alertData?.localIntensity != Intensity.IMPERCEPTIBLE) {
                if ((alertData?.remainingSeconds ?: 0L) <= 0L) {
                    etaView.text = "0s"
                } else {
                    etaView.text = "${alertData?.remainingSeconds ?: 0L}s"

                    // Without a distance, the remaining time is etaSeconds minus the seconds
                    // elapsed since the issue time, floored at 0: etaSeconds 20 with 5 elapsed
                    // gives 15, and with 25 elapsed gives 0, so the next tick shows "0s" and
                    // stops. With a distance, EQW and EASAS use estimateEta and other types use
                    // estimateEewEta, which also takes the drill flag. Each result is written back
                    // into the parcel object itself.
                    if (alertData?.distanceKm == null) {
                        alertData?.remainingSeconds =
                            max(
                                (alertData?.etaSeconds ?: 0L) - CoordinateParser.elapsedSeconds(
                                    alertData?.timestamp ?: 0L,
                                    TimeFormatter.parseDate(
                                        alertData?.dateTime ?: "2022-01-01T00:00:00"
                                    )
                                ), 0L
                            )
                    } else if (alertData?.type == PushMessageType.EQW || alertData?.type == PushMessageType.EASAS) {
                        alertData?.remainingSeconds =
                            CoordinateParser.estimateEta(
                                alertData?.distanceKm ?: 0,
                                TimeFormatter.parseDate(
                                    alertData?.dateTime ?: "2022-01-01T00:00:00"
                                ),
                                alertData?.timestamp ?: 0L
                            )
                    } else {
                        alertData?.remainingSeconds =
                            CoordinateParser.estimateEewEta(
                                alertData?.distanceKm ?: 0,
                                TimeFormatter.parseDate(
                                    alertData?.dateTime ?: "2022-01-01T00:00:00"
                                ),
                                alertData?.timestamp ?: 0L,
                                (alertData?.isDrill ?: false)
                            )
                    }

                    Session.handler?.postDelayed(this, 1000)
                }
            }
        }
    }

    /**
     * Self-close timer that takes one from handlerCounter per second and closes the activity on
     * the tick that finds it at 0. From 600, the decrements run at 0 s through 599 s and the close
     * comes at about 600 s. It has no stop method of its own and ends through the STOPPING check.
     */
    private var countdownTicker = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed || state == ActivityState.STOPPING) return
            if (getHandlerCounter() <= 0) {
                destroyAlertActivity(false)
            } else {
                setHandlerCounter(getHandlerCounter() - 1)
                Session.handler?.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Redraws the epicenter circle every 25 ms, about 40 times a second. Its radius is a base of
     * 50 for a non-drill EEW or 12 otherwise, plus 0.005 per millisecond since alertTimestamp. A
     * non-drill EQW 10 s in gets 12 + 50 = 62. Past 1000, about 198 s in for that case, the next
     * frame stops both circle animations and deletes both circles.
     */
    private var epicenterFillUpdater = object : Runnable {
        override fun run() {
            if (isDestroyed ||
                isFinishing
                || state == ActivityState.STOPPING
                ||
                !isMapReady()
                || fillManager == null
            ) return

            if (epicenterRadius > 1000) {
                stopAnimations()
                removeAnnotations()
                return
            }

            epicenterRadius = (if (alertData?.isDrill == true) 12.0 else if (
                (alertData?.type ?: PushMessageType.EQW) == PushMessageType.EEW
            ) 50.0 else 12.0) + (SystemClock.elapsedRealtime() - getAlertTimestamp()) * 0.005

            // The center follows the same rule as the epicenter marker in updateSymbols.
            val coord = if ((alertData?.type ?: PushMessageType.EQW) == PushMessageType.EEW) Coordinate(
                CoordinateParser.splitFields(
                    alertData?.eewMessage ?: ""
                )[1].toDouble(),
                CoordinateParser.splitFields(alertData?.eewMessage ?: "")[2].toDouble()
            ) else (alertData?.esdecas?.esdeca?.coordinate)
                ?: Coordinate(0.0, 0.0)

            // When createCircle returns null the frame is dropped and the runnable is not posted
            // again, so the animation stops.
            val options = CoordinateParser.createCircle(
                coord,
                epicenterRadius,
                500,
                IntensityStyles.fillColor(alertData?.localIntensity ?: Intensity.IMPERCEPTIBLE),
                0.4
            ) ?: return

            // The first frame creates the polygon; later frames move its points and push the
            // change through the manager, so a single polygon is kept.
            if (epicenterPolygon == null) {
                epicenterPolygon = fillManager!!.create(options)
            } else {
                epicenterPolygon!!.points = options.getPoints()
                fillManager!!.update(epicenterPolygon!!)
            }
            Session.handler?.postDelayed(this, 25)
        }
    }

    /**
     * Same loop as epicenterFillUpdater, around the same center. The base is 80 for a non-drill
     * EEW or 20 otherwise, growth is 0.008 per millisecond, and the last createCircle argument is
     * 0.3 instead of 0.4. A non-drill EQW passes 1000 after (1000 - 20) / 0.008 = 122500 ms.
     * Whichever circle passes 1000 first stops and removes both.
     */
    private var userFillUpdater = object : Runnable {
        override fun run() {
            if (isDestroyed ||
                isFinishing
                || state == ActivityState.STOPPING
                ||
                !isMapReady()
                || fillManager == null
            ) return

            if (userRadius > 1000) {
                stopAnimations()
                removeAnnotations()
                return
            }

            userRadius = (if (alertData?.isDrill == true) 20.0 else if ((alertData?.type ?: PushMessageType.EQW) == PushMessageType.EEW) 80.0 else 20.0) + (SystemClock.elapsedRealtime() - getAlertTimestamp()) * 0.008

            val coord = if ((alertData?.type ?: PushMessageType.EQW) == PushMessageType.EEW) Coordinate(
                CoordinateParser.splitFields(
                    alertData?.eewMessage ?: ""
                )[1].toDouble(),
                CoordinateParser.splitFields(alertData?.eewMessage ?: "")[2].toDouble()
            ) else (alertData?.esdecas?.esdeca?.coordinate)
                ?: Coordinate(0.0, 0.0)

            val options = CoordinateParser.createCircle(
                coord,
                userRadius,
                500,
                IntensityStyles.fillColor(alertData?.localIntensity ?: Intensity.IMPERCEPTIBLE),
                0.3
            ) ?: return

            if (userPolygon == null) {
                userPolygon = fillManager!!.create(options)
            } else {
                userPolygon!!.points = options.getPoints()
                fillManager!!.update(userPolygon!!)
            }
            Session.handler?.postDelayed(this, 25)
        }
    }

    /**
     * Removing any pending copy before posting keeps at most one instance of each runnable queued
     * when alerts repeat. If Session.handler is null, nothing is scheduled at all.
     */
    private fun startEtaUpdates() {
        Session.handler?.removeCallbacks(etaUpdater)
        Session.handler?.post(etaUpdater)
    }

    private fun startCountdown() {
        Session.handler?.removeCallbacks(countdownTicker)
        Session.handler?.post(countdownTicker)
    }

    private fun startFillUpdates() {
        Session.handler?.removeCallbacks(userFillUpdater)
        Session.handler?.removeCallbacks(epicenterFillUpdater)
        Session.handler?.post(userFillUpdater)
        Session.handler?.post(epicenterFillUpdater)
    }

    private fun stopEtaUpdates() {
        Session.handler?.removeCallbacks(etaUpdater)
    }

    /**
     * Halts the ETA refresh and circle animations and deletes the circles, but leaves the
     * countdown and the markers. Used before handling a new alert and while closing.
     */
    private fun stopOngoingAlert() {
        "stopOngoingAlert. Current state: ${getState()}"
        stopEtaUpdates()
        stopAnimations()
        removeAnnotations()
    }

    private fun stopAnimations() {
        Session.handler?.removeCallbacks(userFillUpdater)
        Session.handler?.removeCallbacks(epicenterFillUpdater)
    }

    /**
     * Returns false when NightModeChecker.isOverlayDisabled reports true. Otherwise, below API 23
     * overlay is taken as allowed, and from API 23 on it follows Settings.canDrawOverlays.
     */
    private fun hasOverlayPermission(): Boolean {
        if (NightModeChecker.isOverlayDisabled(this)) {
            return false
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this)
        }

        return false
    }

    /**
     * Turns the map into a static picture: compass and scale bar hidden and every gesture switched
     * off. Needs mapView, so it runs only when the map layout is in use.
     */
    private fun disableMapInteractions() {
        mapView!!.compass.enabled = false
        mapView!!.scalebar.enabled = false
        mapView!!.gestures.rotateEnabled = false
        mapView!!.gestures.pinchScrollEnabled = false
        mapView!!.gestures.doubleTapToZoomInEnabled = false
        mapView!!.gestures.pitchEnabled = false
        mapView!!.gestures.scrollEnabled = false
        mapView!!.gestures.doubleTouchToZoomOutEnabled = false
        mapView!!.gestures.pinchToZoomEnabled = false
    }

    /**
     * Chooses the night or day style through NightModeChecker. Loading runs asynchronously, and
     * onMapStyleReady continues the map setup when the style is ready.
     */
    private fun loadMapStyle() {
        if (NightModeChecker.isNightMode(this)) {
            mapView!!.getMapboxMap().loadStyleUri("mapbox://styles/example-maps/night-style") { onMapStyleReady(it) }
        } else {
            mapView!!.getMapboxMap().loadStyleUri("mapbox://styles/example-maps/day-style") { onMapStyleReady(it) }
        }
    }

    /**
     * EASAS needs easasInfo and dateTime, and the timestamp and date must pass
     * TimeFormatter.isValid, or the activity closes. The reference time is stamped before ALERTING
     * is set and the screen drawn, and setAlertTimestamp reads the parcel that dispatchAlert has
     * already stored.
     */
    private fun startEasasAlert() {
        if (alertData == null) {
            destroyAlertActivity(false)
            return
        }
        if (alertData?.easasInfo == null || alertData?.dateTime == null) {
            destroyAlertActivity(false)
            return
        }
        if (!TimeFormatter.isValid(
                alertData?.timestamp ?: 0L,
                alertData?.dateTime ?: "2022-01-01T00:00:00"
            )
        ) {
            destroyAlertActivity(false)
            return
        }

        setHandlerCounter(600)
        setAlertTimestamp(SystemClock.elapsedRealtime())

        setState(ActivityState.ALERTING)

        updateUi()
        startEtaUpdates()
        startCountdown()

        // Without esdecas or localIntensity the alert still shows its text, ETA and countdown, but
        // it never loads the map or draws markers.
        if (alertData?.esdecas == null || alertData?.localIntensity == null) {
            return
        }

        updateSymbols()

        // The style is loaded only once per map. After the first load mapReady is true, and a
        // later alert is redrawn through updateSymbols.
        if (hasMapExtra() && mapView != null && !isMapReady()) {
            disableMapInteractions()
            loadMapStyle()
        }
    }

    /**
     * EEW requires eewMessage, both intensities, dateTime, distanceKm and both ETA fields, plus a
     * timestamp and date that pass TimeFormatter.isValid; the rest of the start sequence matches
     * startEasasAlert.
     */
    private fun startEewAlert() {
        if (alertData == null) {
            destroyAlertActivity(false)
            return
        }

        if (alertData?.eewMessage == null || alertData?.epicenterIntensity == null || alertData?.localIntensity == null || alertData?.dateTime == null || alertData?.distanceKm == null || alertData?.remainingSeconds == null || alertData?.etaSeconds == null) {
            destroyAlertActivity(false)
            return
        }

        if (!TimeFormatter.isValid(
                alertData?.timestamp ?: 0L,
                alertData?.dateTime ?: "2022-01-01T00:00:00"
            )
        ) {
            destroyAlertActivity(false)
            return
        }

        setHandlerCounter(600)
        setAlertTimestamp(SystemClock.elapsedRealtime())

        setState(ActivityState.ALERTING)

        updateUi()
        startEtaUpdates()
        startCountdown()
        updateSymbols()

        if (hasMapExtra() && mapView != null && !isMapReady()) {
            disableMapInteractions()
            loadMapStyle()
        }
    }

    /**
     * EQW requires esdecas, eqwInfo, localIntensity, dateTime, distanceKm, both ETA fields and
     * timestamp, plus a valid timestamp and date; the rest matches startEewAlert.
     */
    private fun startEqwAlert() {
        if (alertData == null) {
            destroyAlertActivity(false)
            return
        }

        if (alertData?.esdecas == null || alertData?.eqwInfo == null
            || alertData?.localIntensity == null || alertData?.dateTime == null || alertData?.distanceKm == null || alertData?.remainingSeconds == null || alertData?.etaSeconds == null || alertData?.timestamp == null
        ) {
            destroyAlertActivity(false)
            return
        }

        if (!TimeFormatter.isValid(
                alertData?.timestamp ?: 0L,
                alertData?.dateTime ?: "2022-01-01T00:00:00"
            )
        ) {
            destroyAlertActivity(false)
            return
        }

        setHandlerCounter(600)
        setAlertTimestamp(SystemClock.elapsedRealtime())

        setState(ActivityState.ALERTING)

        updateUi()
        startEtaUpdates()
        startCountdown()
        updateSymbols()

        if (hasMapExtra() && mapView != null && !isMapReady()) {
            disableMapInteractions()
            loadMapStyle()
        }
    }

    /**
     * The single exit path. The first call sets STOPPING, halts the ETA and circle work, drops the
     * inflated view and finishes; later calls return at once. Pending runnables, the countdown
     * included, see STOPPING and end. Only the action button passes true, which also shuts down a
     * running AlertService.
     */
    private fun destroyAlertActivity(stopAlertService: Boolean) {
        "destroyCriticalAlertActivity. Current state: ${getState()}"
        if (getState() == ActivityState.STOPPING) return

        setState(ActivityState.STOPPING)

        stopOngoingAlert()
        removeInflatedView()

        if (stopAlertService) {
            if (AlertService.isRunning)
                AlertService.runningService!!.destroyAlertService(false, "CriticalAlertActivity.destroyCriticalAlertActivity")
        }

        if (!isFinishing) finish()
    }

    @Synchronized
    private fun getAlertData(): AlertParcel? {
        return alertData
    }

    @Synchronized
    private fun getAlertTimestamp(): Long {
        return alertTimestamp
    }

    /**
     * Maps the ten listed intensity levels onto four button backgrounds. The when has no else
     * branch, so any new Intensity value must be mapped here before the code compiles.
     */
    private fun getIntensityIconRes(intensity: Intensity): Int {
        return when (intensity) {
            Intensity.IMPERCEPTIBLE -> DrawableIds.critical_alert_button_imperceptible
            Intensity.MUY_LIGERO, Intensity.LIGERO -> DrawableIds.critical_alert_button_weak
            Intensity.MODERADO, Intensity.MODERADO_FUERTE -> DrawableIds.critical_alert_button_moderate
            Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO, Intensity.MUY_VIOLENTO, Intensity.EXTREMO -> DrawableIds.critical_alert_button_strong
        }
    }

    @Synchronized
    private fun getInflatedView(): View? {
        return inflatedView
    }

    @Synchronized
    private fun getHandlerCounter(): Int {
        return handlerCounter
    }

    @Synchronized
    private fun getState(): ActivityState {
        return state
    }

    /**
     * Builds full-screen window parameters that wake, unlock and keep the screen on. It also
     * records whether an overlay window is allowed, a flag onStop later uses to decide whether
     * leaving the screen closes the alert. With permission, the type is TYPE_APPLICATION_OVERLAY
     * from API 26 and TYPE_SYSTEM_ALERT before that.
     */
    private fun createWindowParams(): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()

        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.alpha = 1.0f
        params.screenBrightness = 1.0f

        params.x = 0
        params.y = 0
        params.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        params.flags = (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                or WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE
                or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (hasOverlayPermission()) {
            setOverlayPermitted(true)
            params.type =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else {
            setOverlayPermitted(false)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
        }

        return params
    }

    /**
     * Finishes without an exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Back does not close the alert; only the action button, the countdown or a lifecycle close
     * end it.
     */
    override fun onBackPressed() {
        Toast.makeText(this, "Presiona \"CERRAR ALERTA\" para salir.", Toast.LENGTH_LONG).show()
    }

    /**
     * Reads allowMap from the activity's current intent, so its answer changes after setIntent. It
     * decides the layout and whether MapView lifecycle calls are forwarded.
     */
    private fun hasMapExtra(): Boolean {
        val extras = intent.extras
        return extras != null && extras.getBoolean("allowMap", false)
    }

    /**
     * Same test on any given intent; onNewIntent uses it to compare the incoming intent with the
     * current one.
     */
    private fun intentHasMap(intent: Intent?): Boolean {
        return intent != null && intent.extras != null && intent.extras!!.getBoolean(
            "allowMap",
            false
        )
    }

    @Synchronized
    private fun isMapReady(): Boolean {
        return mapReady
    }

    @Synchronized
    private fun isOverlayPermitted(): Boolean {
        return overlayPermitted
    }

    /**
     * Resets state and mapReady, then closes at once for a map alert when
     * AppSettings.isAlertSuppressed is true. The Mapbox token is configured before inflation,
     * since the map layout creates a MapView. Any failure while building the screen is reported
     * and closes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setState(ActivityState.IDLE)
        setMapReady(false)

        if (hasMapExtra() && AppSettings.isAlertSuppressed(this)) {
            destroyAlertActivity(false)
            return
        }

        ResourceOptionsManager.getDefault(
            this,
            getString(StringIds.mapbox_access_token)
        ).update { }

        try {
            inflateAndBind()
        } catch (e: Exception) {
            "Unable to set content: $e"
            ErrorLogger.report(e)
            destroyAlertActivity(false)
        }
    }

    /**
     * Continues map setup once the style is loaded. It creates the annotation managers, marks the
     * map ready, lets icons overlap instead of hiding one, centers on the user at zoom 5,
     * registers the icon bitmaps and finally draws. Images are added before updateSymbols refers
     * to them by name. Skipped when the activity is already ending.
     */
    fun onMapStyleReady(style: Style) {
        if (isFinishing || isDestroyed) return

        mapStyle = style
        symbolManager = mapView!!.annotations.createPointAnnotationManager()
        fillManager = mapView!!.annotations.createPolygonAnnotationManager()

        setMapReady(true)

        symbolManager!!.iconAllowOverlap = true
        symbolManager!!.iconIgnorePlacement = true

        mapView!!.getMapboxMap().setCamera(
            CameraOptions.Builder()
                .center(Point.fromLngLat(LocationProvider.getCoordinates(this)[1].toDouble(), LocationProvider.getCoordinates(
                            this)[0].toDouble()))
                .zoom(5.0)
                .build()
        )

        addMapImages()
        updateSymbols()
    }

    /**
     * Forgets the inflated root and clears mapReady, so updateSymbols and the fill updaters leave
     * the map alone until a new style load sets the flag again.
     */
    private fun removeInflatedView() {
        if (getInflatedView() != null) {
            try {
                setMapReady(false)
                setInflatedView(null)
            } catch (e: Exception) {
                "Unable to remove view: $e"
            } finally {
                setMapReady(false)
            }
        }
    }

    /**
     * Deletes the circles only when the map is ready and both exist, then resets the radii so the
     * next animation starts below the 1000 cut-off.
     */
    private fun removeAnnotations() {
        if (!isMapReady() || userPolygon == null || epicenterPolygon == null) return

        if (fillManager != null) {
            fillManager!!.delete(userPolygon!!)
            fillManager!!.delete(epicenterPolygon!!)

            userRadius = 0.0
            epicenterRadius = 0.0
            userPolygon = null
            epicenterPolygon = null
        }
    }

    @Synchronized
    private fun setAlertData(data: AlertParcel?) {
        this.alertData = data
        "'setAlertData': $data"
    }

    // Shifts the elapsed-realtime reference back by the seconds already passed since the alert was issued
    @Synchronized
    private fun setAlertTimestamp(l: Long) {
        // A positive parcel timestamp is used as the issue time; otherwise the parsed dateTime's
        // time is. Example: with elapsedRealtime at 500000 and secondsSince returning 30, the
        // result is 470000, so the circles start as if 30 s had passed, giving an epicenter radius
        // of 12 + 150 = 162 for a non-drill EQW.
        alertTimestamp =
            l - TimeFormatter.secondsSince(
                if ((getAlertData()?.timestamp ?: 0L) > 0) getAlertData()?.timestamp!! else TimeFormatter.parseDate(
                    getAlertData()?.dateTime ?: "2022-01-01T00:00:00"
                ).time
            ) * 1000
        "setAlertTimestamp: $alertTimestamp"
    }

    /**
     * Builds the screen for the current intent. It picks the layout from allowMap, wakes and shows
     * over the lock screen, collapses the status bar, hides the system bars and binds the views
     * and button. Then it applies the window flags, sets the content and dispatches the alert.
     * onNewIntent calls it again when the layout kind changes.
     */
    private fun inflateAndBind() {
        setState(ActivityState.CONFIGURING)

        val resId =
            if (hasMapExtra()) LayoutIds.activity_critical_alert_map else LayoutIds.activity_critical_alert
        setInflatedView(LayoutInflater.from(this).inflate(resId, null))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        collapseStatusBar(this)

        if (getInflatedView() == null) {
            destroyAlertActivity(false)
            return
        }

        // From API 30 the bars are hidden through the view's insets controller. A view not yet
        // laid out defers the hide to a layout listener, which repeats it on every later layout
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)

            getInflatedView()!!.apply {
                if (isLaidOut && !isLayoutRequested) {
                    windowInsetsController?.apply {
                        systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        hide(
                            WindowInsets.Type.statusBars()
                                    or WindowInsets.Type.navigationBars()
                                    or WindowInsets.Type.systemBars()
                                    or  WindowInsets.Type.captionBar()
                        )
                    }
                } else {
                    addOnLayoutChangeListener { tempView, _, _, _, _, _, _, _, _ ->
                        tempView.apply {
                            windowInsetsController?.apply {
                                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                                hide(WindowInsets.Type.statusBars()
                                        or WindowInsets.Type.navigationBars()
                                        or WindowInsets.Type.systemBars()
                                        or  WindowInsets.Type.captionBar())
                            }
                        }
                    }
                }
            }
        }

        getInflatedView()!!.let {
            rootLayout = it.findViewById(ViewIds.critical_alert_root)
            iconView = it.findViewById(ViewIds.critical_alert_icon)
            titleView = it.findViewById(ViewIds.critical_alert_title)
            descriptionView = it.findViewById(ViewIds.critical_alert_description)
            etaView = it.findViewById(ViewIds.critical_alert_eta)
            etaDescriptionView = it.findViewById(ViewIds.critical_alert_eta_description)
            userLocationView = it.findViewById(ViewIds.critical_alert_user_location)
            actionButton = it.findViewById(ViewIds.critical_alert_action_button)

            // Only the map layout has a map view, and only the plain layout has the large title
            // and icon.
            if (resId == LayoutIds.activity_critical_alert_map) {
                mapView = it.findViewById(ViewIds.critical_alert_map_view)
            } else {
                largeTitleView = it.findViewById<TextView>(
                    ViewIds.critical_alert_large_title
                )
                largeIconView = it.findViewById(ViewIds.critical_alert_large_icon)
            }
        }

        // Opens EewDetailActivity with the parcel when one is loaded, then closes this screen and
        // also stops the alert service.
        actionButton.setOnClickListener {
            if (getAlertData() != null) {
                this.startActivity(
                    Intent(
                        this,
                        EewDetailActivity::class.java
                    ).putExtra("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER", getAlertData())
                )
            }

            destroyAlertActivity(true)
        }

        // Records overlayPermitted for onStop before the window flags and content are applied.
        createWindowParams()
        applyFullscreenFlags(this)
        setContentView(getInflatedView())

        // Dispatch runs last so that every view it fills is already bound.
        dispatchAlert()
    }

    @Synchronized
    private fun setInflatedView(view: View?) {
        inflatedView = view
    }

    /**
     * Handles a follow-up alert for the running screen; the suppression check reads the old intent
     * because setIntent has not run yet. Two alerts count as the same when both timestamps are
     * positive and equal, or, when either is 0 or missing, when dateTime matches; old 0 and new
     * 5000 therefore compare dateTime. A new alert stops the current work and either rebuilds the
     * layout or re-dispatches into the existing views.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        "onNewIntent: $intent"

        if (hasMapExtra() && AppSettings.isAlertSuppressed(this)) {
            destroyAlertActivity(false)
            return
        }

        if (intent == null) return

        val oldAlert = getIntent().getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel
        val newAlert = intent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel
        if (oldAlert == null || newAlert == null) return

        val oldTime = oldAlert.timestamp ?: 0L
        val newTime = newAlert.timestamp ?: 0L

        if (oldTime > 0 && newTime > 0) {
            if (oldTime == newTime) {
                // Same alert than current displayed
                return
            }
        } else {
            if (oldAlert.dateTime == newAlert.dateTime) {
                // Same alert than current displayed
                return
            }
        }
        try {
            stopOngoingAlert()

            // setIntent must come before inflateAndBind and dispatchAlert, because both read the
            // parcel and allowMap through getIntent.
            if (hasMapExtra() != intentHasMap(intent)) {
                setIntent(intent)
                removeInflatedView()// Rebuild UI
                inflateAndBind()
            } else {
                setIntent(intent)
                dispatchAlert()
            }
        } catch (e: Exception) {
            "Unable to handle new intent: $e"
            ErrorLogger.report(e)
            destroyAlertActivity(false)
        }
    }

    /**
     * MapView lifecycle calls are forwarded only in the map layout.
     */
    override fun onStart() {
        super.onStart()
        if (hasMapExtra()) mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        if (hasMapExtra()) mapView?.onStop()

        // When no overlay permission was recorded, being stopped while not finishing ends the
        // alert.
        if (!isFinishing && !isOverlayPermitted()) {
            destroyAlertActivity(false)
        }
    }

    /**
     * Runs the common close path, which does nothing if STOPPING is already set, and then releases
     * the MapView.
     */
    override fun onDestroy() {
        super.onDestroy()
        "onDestroy. Current state: ${getState()}"

        destroyAlertActivity(false)

        setState(ActivityState.STOPPING)

        if (hasMapExtra()) mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (hasMapExtra()) mapView?.onLowMemory()
    }

    companion object {
        /**
         * Lets an alert screen show over the lock screen, turn the screen on and keep it on, full
         * screen (from API 27 through the activity, before that through the window flags alone).
         */
        fun applyFullscreenFlags(activity: android.app.Activity) {
            if (Build.VERSION.SDK_INT >= 27) {
                activity.setShowWhenLocked(true)
                activity.setTurnScreenOn(true)
            }
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        /**
         * Collapses the notification shade by calling StatusBarManager.collapsePanels through
         * reflection on the "statusbar" service. It returns at once above API 30. Any failure is
         * reported and swallowed, so showing the alert goes on.
         */
        fun collapseStatusBar(context: Context) {
            if (Build.VERSION.SDK_INT > 30) {
                return
            }

            try {
                val statusbarService = context.getSystemService("statusbar")
                val statusbarManager =
                    Class.forName("android.app.StatusBarManager").getMethod("collapsePanels")
                statusbarManager.invoke(statusbarService)
            } catch (e: Exception) {
                "Unable to collapse status bar: $e"
                ErrorLogger.report(e)
            }
        }
    }
}
