/*
 * Shows a full-screen earthquake alert. It reads an alert parcel from the launching intent, checks
 * it by message type, then sets colors, icons, titles, ETA and location from the alert's
 * intensity. Two Runnables posted on the shared Session.handler keep it running: one recomputes
 * the ETA every second, and the other counts down a 600-tick lifetime and then closes the screen.
 * A synchronized state field (IDLE, CONFIGURING, READING, ALERTING, STOPPING) stops both tickers
 * and makes destroyCriticalAlert tear down only once. Setup runs onCreate, initViews,
 * showAlertFromIntent, one start*Alert, then updateAlertViews and the tickers; onNewIntent repeats
 * the last steps for an alert with a different origin.
 */
package com.lorvirex.earthquake.provider.alerts.ui

import android.os.Build
import android.os.Parcelable
import android.os.SystemClock
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.provider.alerts.AlertService
import com.lorvirex.earthquake.provider.sap.receiver.main.PushMessageType
import com.lorvirex.earthquake.usecases.common.Intensity

import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.layout as LayoutIds
import com.lorvirex.earthquake.R.string as StringIds
import com.lorvirex.earthquake.R.id as ViewIds

import geo.CoordinateParser

import state.ActivityState

import theme.NightModeChecker

import com.lorvirex.earthquake.provider.sap.receiver.main.AlertServiceData as AlertParcel
import timeutil.TimeFormatter
import levels.IntensityGroups
import app.location.LocationStore as LocationProvider
import styles.IntensityStyles

/**
 * The window type depends on overlay permission; without that permission, onStop ends the alert as
 * soon as the screen is hidden.
 */
class CriticalAlertTvActivity : AppCompatActivity() {


    /**
     * View fields are bound only in initViews after inflation; reading any of them earlier throws
     * because they are lateinit.
     */
    private lateinit var criticalAlertRoot: android.widget.LinearLayout
    private lateinit var criticalAlertIcon: android.widget.ImageView
    private lateinit var criticalAlertTitle: android.widget.TextView
    private lateinit var criticalAlertLargeTitle: android.widget.TextView
    private lateinit var criticalAlertDescription: android.widget.TextView

    /**
     * The large icon and the large title are guarded with isInitialized in updateAlertViews before
     * they are touched.
     */
    private lateinit var criticalAlertLargeIcon: android.widget.ImageView

    private lateinit var criticalAlertEta: android.widget.TextView
    private lateinit var criticalAlertEtaDescription: android.widget.TextView
    private lateinit var criticalAlertUserLocation: android.widget.TextView
    private lateinit var criticalAlertActionButton: com.google.android.material.floatingactionbutton.FloatingActionButton




    /**
     * Holds the parcel read from the intent; every read and write goes through the synchronized
     * getAlertData/setAlertData pair.
     */
    @Volatile private var alertData: AlertParcel? = null


    /**
     * Set in setAlertTimestamp as elapsedRealtime minus the alert origin converted to whole
     * seconds and then to milliseconds.
     */
    @Volatile private var alertTimestamp: Long = 0


    /**
     * Recorded by buildWindowLayoutParams and read by onStop to decide whether leaving the
     * foreground closes the alert.
     */
    @Volatile private var overlayPermitted = false


    @Volatile private var rootView: android.view.View? = null


    /**
     * 10 * 60 = 600 ticks of about one second each, roughly ten minutes before countdownTicker
     * closes the alert; each start*Alert resets it to 600.
     */
    @Volatile private var handlerCounter = 10 * 60


    /**
     * Captured by startEtaTicker before the first tick and used as the fixed base when no distance
     * is known, so the ETA decays from its first value.
     */
    @Volatile private var initialEtaSeconds: Long? = null


    /**
     * Written only through setState; the tickers and destroyCriticalAlert treat STOPPING as the
     * signal to do nothing.
     */
    @Volatile private var state = ActivityState.IDLE


    /**
     * Each run writes the current ETA label and then recomputes etaSeconds in place on the parcel.
     * It reposts itself only when it reaches the final postDelayed, so any early return ends the
     * loop until startEtaTicker posts it again.
     */
    private val alertTicker: Runnable = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed || getState() == ActivityState.STOPPING) return

            val alert = getAlertData() ?: return
            val countdown = alert.countdownSeconds
            val eta = alert.etaSeconds
            // A missing or negative countdown or ETA ends the loop on its first run; for example
            // an ETA of -1 leaves the text set by updateAlertViews as it is.
            if (countdown == null || eta == null || eta < 0 || countdown < 0) return

            // Imperceptible alerts get no live ETA; updateAlertViews has already cleared the
            // label.
            if (alert.getIntensity() == Intensity.IMPERCEPTIBLE) return
            val cd = alert.countdownSeconds ?: 0L
            // countdownSeconds is never changed here, so an alert that arrives with zero shows "0
            // s" once and the ticker stops.
            if (cd <= 0) {
                criticalAlertEta.text = "0 s"
                return
            }

            // The label shows etaSeconds, which the code below recomputes.
            criticalAlertEta.text = "${alert.etaSeconds ?: 0L} s"

            val distanceKm = alert.distanceKm
            val originStr = alert.originTime ?: "2022-01-01T00:00:00"
            // With no distance, the ETA is the initial ETA minus
            // CoordinateParser.elapsedSecondsSince, floored at 0: an initial 30 with 12 elapsed
            // gives 18, and 40 elapsed gives max(-10, 0) = 0.
            if (distanceKm == null) {
                alert.setEtaSeconds(
                    maxOf(
                        (initialEtaSeconds ?: alert.etaSeconds ?: 0L) - CoordinateParser.elapsedSecondsSince(
                            alert.originMillis ?: 0L,
                            TimeFormatter.parseDate(originStr)
                        ), 0L
                    )
                )
            } else {
                // EQW and EASAS alerts use CoordinateParser.etaFor; every other type, EEW here,
                // uses etaForEpicenter, which also receives the simulated flag.
                if (alert.getMessageType() == PushMessageType.EQW || alert.getMessageType() == PushMessageType.EASAS) {
                    alert.setEtaSeconds(
                        CoordinateParser.etaFor(
                            alert.getDistanceKm() ?: 0,
                            TimeFormatter.parseDate(originStr),
                            alert.originMillis ?: 0L
                        )
                    )
                } else {
                    alert.setEtaSeconds(
                        CoordinateParser.etaForEpicenter(
                            alert.getDistanceKm() ?: 0,
                            TimeFormatter.parseDate(originStr),
                            alert.originMillis ?: 0L,
                            alert.isSimulated
                        )
                    )
                }
            }

            // Reposting one second later keeps the loop going; a null Session.handler stops it
            // silently.
            Session.handler?.postDelayed(this, 1000)
        }
    }

    /**
     * Counts handlerCounter down by one per second and closes the alert without force when it hits
     * zero. Starting at 600, this means 600 decrements plus one closing run. It is never removed
     * from the handler; after STOPPING its next run returns without reposting.
     */
    private val countdownTicker: Runnable = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed || getState() == ActivityState.STOPPING) return

            if (getHandlerCounter() <= 0) {
                destroyCriticalAlert(false)
                return
            }

            setHandlerCounter(getHandlerCounter() - 1)
            Session.handler?.postDelayed(this, 1000)
        }
    }

    /**
     * Checks whether the alert may be drawn over other apps
     */

    private fun hasOverlayPermission(): Boolean {
        // In night mode the alert never uses an overlay window, so onStop will close it when it is
        // hidden.
        if (NightModeChecker.isNightModeEnabled(this)) return false

        // Below API 23 overlays need no runtime grant; from API 23 on, Settings.canDrawOverlays
        // decides.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(
            this
        ))
    }

    /**
     * Validates and starts an EASAS alert
     */
    private fun startEtaAlert() {
        // The EASAS path needs only an event id and an origin time; distance, countdown and ETA
        // may be missing.
        val alert = getAlertData()
        if (alert == null) {
            destroyCriticalAlert(false)
            return
        }
        if (alert.getEventId() == null || alert.getOriginTime() == null) {
            destroyCriticalAlert(false)
            return
        }
        // Alerts whose origin falls outside TimeFormatter.isWithinWindow are closed without being
        // shown; origin millis default to 0 and the origin time has a fixed fallback string.
        if (!TimeFormatter.isWithinWindow(
                alert.originMillis ?: 0,
                alert.originTime ?: "2022-01-01T00:00:00"
            )
        ) {
            destroyCriticalAlert(false)
            return
        }
        // The three start methods share this tail. The state becomes ALERTING before the tickers
        // are posted because both tickers check the state, and the views are filled before the ETA
        // ticker takes over the label.
        setHandlerCounter(10 * 60)
        setAlertTimestamp(SystemClock.elapsedRealtime())
        setState(ActivityState.ALERTING)
        updateAlertViews()
        startEtaTicker()
        startCountdownTicker()
    }

    /**
     * Validates and starts an EEW alert
     */
    private fun startLargeTitleAlert() {
        val alert = getAlertData()
        // The EEW path needs coordinates, intensity, origin time, distance, countdown and ETA, and
        // closes the alert if any of them is missing.
        if (alert == null || alert.getLatitude() == null || alert.getLongitude() == null || alert.getIntensity() == null || alert.getOriginTime() == null || alert.getDistanceKm() == null || alert.getCountdownSeconds() == null || alert.getEtaSeconds() == null) {
            destroyCriticalAlert(false)
            return
        }
        if (!TimeFormatter.isWithinWindow(
                alert.originMillis ?: 0,
                alert.originTime ?: "2022-01-01T00:00:00"
            )
        ) {
            destroyCriticalAlert(false)
            return
        }
        setHandlerCounter(10 * 60)
        setAlertTimestamp(SystemClock.elapsedRealtime())
        setState(ActivityState.ALERTING)
        updateAlertViews()
        startEtaTicker()
        startCountdownTicker()
    }

    /**
     * Validates and starts an EQW alert
     */
    private fun startTimedAlert() {
        val alert = getAlertData()
        // The EQW path also needs magnitude, depth and originMillis on top of the shared fields.
        if (alert == null || alert.getMagnitude() == null || alert.getDepth() == null || alert.getIntensity() == null || alert.getOriginTime() == null || alert.getDistanceKm() == null || alert.countdownSeconds == null || alert.etaSeconds == null || alert.originMillis == null) {
            destroyCriticalAlert(false)
            return
        }
        if (!TimeFormatter.isWithinWindow(
                alert.originMillis ?: 0,
                alert.originTime ?: "2022-01-01T00:00:00"
            )
        ) {
            destroyCriticalAlert(false)
            return
        }
        setHandlerCounter(10 * 60)
        setAlertTimestamp(SystemClock.elapsedRealtime())
        setState(ActivityState.ALERTING)
        updateAlertViews()
        startEtaTicker()
        startCountdownTicker()
    }

    /**
     * Stops the alert and finishes the activity
     * When forced, the running alert service is stopped as well
     */
    private fun destroyCriticalAlert(force: Boolean) {
        "destroyCriticalAlertActivity. Current state: ${getState()}"
        // The STOPPING guard makes teardown run once. onDestroy calls this after finish, and that
        // second call returns here.
        if (getState() == ActivityState.STOPPING) return
        setState(ActivityState.STOPPING)
        stopOngoingAlert()
        removeRootView()
        // Only the close button passes force=true. It then stops AlertService through
        // runningService, which must be non-null whenever isRunning is true.
        if (force && AlertService.isRunning) AlertService.runningService!!.destroyAlertService(
            false,
            "CriticalAlertActivity.destroyCriticalAlertActivity"
        )
        // Checking isFinishing avoids calling finish again when teardown starts from onDestroy or
        // after a finish already requested.
        if (!this.isFinishing) {
            this.finish()
        }
    }

    /**
     * Gets the current alert data
     */

    @Synchronized
    private fun getAlertData(): AlertParcel? {
        return alertData
    }

    /**
     * Gets the current root view
     */

    @Synchronized
    private fun getRootView(): android.view.View? {
        return rootView
    }

    /**
     * Gets the current handler counter
     */

    @Synchronized
    private fun getHandlerCounter(): Int {
        return handlerCounter
    }

    /**
     * Gets the current state
     */

    @Synchronized
    private fun getState(): ActivityState {
        return state
    }

    /**
     * Configures the window layout
     */
    private fun buildWindowLayoutParams(): android.view.WindowManager.LayoutParams {
        // Builds a full-screen, full-brightness window that keeps the screen on, shows over the
        // lock screen, dismisses the keyguard and hides system bars.
        val windowsParams = android.view.WindowManager.LayoutParams()
        windowsParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT
        windowsParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
        windowsParams.alpha = 1f
        windowsParams.screenBrightness = 1f
        windowsParams.x = 0
        windowsParams.y = 0
        windowsParams.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        windowsParams.flags = (android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN or
                android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
                android.view.WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE or
                android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Has a side effect: it stores overlayPermitted for onStop. With permission it uses
        // TYPE_APPLICATION_OVERLAY on API 26+ and TYPE_SYSTEM_ALERT below; without permission it
        // uses a plain application window.
        val layoutFlag = if (hasOverlayPermission()) {
            setOverlayPermitted(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
        } else {
            setOverlayPermitted(false)
            android.view.WindowManager.LayoutParams.TYPE_APPLICATION
        }

        windowsParams.type = layoutFlag
        return windowsParams
    }

    /**
     * Checks whether it can show over other apps
     */

    @Synchronized
    private fun isOverlayPermitted(): Boolean {
        return overlayPermitted
    }

    /**
     * Releases the root view
     */
    private fun removeRootView() {
        // Clears only the stored reference; the view is not detached from the window here.
        if (getRootView() != null) {
            try {
                setRootView(null)
            } catch (e: Exception) {
                "Unable to remove view: $e"
            }
        }
    }

    /**
     * Sets the current alert data
     */

    @Synchronized
    private fun setAlertData(alertData: AlertParcel?) {
        this.alertData = alertData
        "'setAlertData': $alertData"
    }

    /**
     * Sets the starting timestamp for the alert
     */

    @Synchronized
    private fun setAlertTimestamp(timestamp: Long) {
        // Prefers originMillis when it is positive and otherwise parses originTime. The call to
        // the synchronized getAlertData from inside this synchronized method re-enters the same
        // monitor.
        val millisTimestamp = if ((getAlertData()?.getOriginMillis()
                ?: 0) > 0
        ) getAlertData()?.getOriginMillis() else TimeFormatter.parseDate(
            getAlertData()?.getOriginTime() ?: "2022-01-01T00:00:00"
        ).time

        // For example, with elapsedRealtime 5,000,000 and TimeFormatter.toSeconds returning 4,000,
        // this gives 5,000,000 - 4,000,000 = 1,000,000.
        this.alertTimestamp = timestamp - TimeFormatter.toSeconds(millisTimestamp!!) * 1000
        "setAlertTimestamp: $alertTimestamp"
    }

    /**
     * Initializes the activity's views
     */
    private fun initViews() {
        // CONFIGURING marks the setup phase until showAlertFromIntent switches the state to
        // READING.
        setState(ActivityState.CONFIGURING)
        val inflater = android.view.LayoutInflater.from(this)
        setRootView(inflater.inflate(LayoutIds.criticalAlertTvLayout, null))
        // On API 27+ these calls do the job of the show-when-locked and turn-screen-on window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        if (getRootView() == null) {
            destroyCriticalAlert(false)
            return
        }

        // On API 30+ the system bars are hidden through the insets controller. A freshly inflated
        // view that is not yet attached is normally not laid out, so the listener path is the
        // usual one. The listener stays attached and hides the bars again on every layout change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            class InsetsHider : android.view.View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: android.view.View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v?.windowInsetsController?.hide(
                        android.view.WindowInsets.Type.systemBars()
                                or android.view.WindowInsets.Type.statusBars()
                                or android.view.WindowInsets.Type.navigationBars()
                                or android.view.WindowInsets.Type.captionBar()
                    )
                }
            }

            window.setDecorFitsSystemWindows(false)
            val rv = getRootView()!!
            if (rv.isLaidOut && !rv.isLayoutRequested) {
                rv.windowInsetsController?.let { controller ->
                    controller.systemBarsBehavior =
                        android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    controller.hide(
                        android.view.WindowInsets.Type.systemBars()
                                or android.view.WindowInsets.Type.statusBars()
                                or android.view.WindowInsets.Type.navigationBars()
                                or android.view.WindowInsets.Type.captionBar()
                    )
                }
            } else {
                rv.addOnLayoutChangeListener(InsetsHider())
            }
        }

        // Binding must follow inflation. A missing id yields null for a non-null property and
        // throws, and onCreate catches that and closes the alert.
        criticalAlertRoot = getRootView()!!.findViewById<android.widget.LinearLayout>(ViewIds.criticalAlertRoot)
        criticalAlertIcon = getRootView()!!.findViewById<android.widget.ImageView>(ViewIds.criticalAlertIcon)
        criticalAlertTitle = getRootView()!!.findViewById<android.widget.TextView>(ViewIds.criticalAlertTitle)
        criticalAlertDescription = getRootView()!!.findViewById<android.widget.TextView>(ViewIds.criticalAlertDescription)
        criticalAlertEta = getRootView()!!.findViewById<android.widget.TextView>(ViewIds.criticalAlertEta)
        criticalAlertEtaDescription = getRootView()!!.findViewById<android.widget.TextView>(ViewIds.criticalAlertEtaDescription)
        criticalAlertUserLocation = getRootView()!!.findViewById<android.widget.TextView>(ViewIds.criticalAlertUserLocation)
        criticalAlertActionButton = getRootView()!!.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(ViewIds.criticalAlertActionButton)

        criticalAlertLargeTitle =
            getRootView()!!.findViewById<android.widget.TextView>(ViewIds.criticalAlertLargeTitle)

        criticalAlertLargeIcon =
            getRootView()!!.findViewById<android.widget.ImageView>(ViewIds.criticalAlertLargeIcon)

        // The close button is the only way the user can dismiss the alert, because back presses
        // are swallowed. It forces the alert service to stop.
        this.criticalAlertActionButton.setOnClickListener {
            destroyCriticalAlert(true)
        }
        // Content is set before the intent is read, so updateAlertViews finds every view bound.
        setContentView(getRootView(), buildWindowLayoutParams())

        showAlertFromIntent()
    }

    /**
     * Sets the root view
     */

    @Synchronized
    private fun setRootView(rootView: android.view.View?) {
        this.rootView = rootView
    }

    /**
     * Sets the handler counter
     */

    @Synchronized
    private fun setHandlerCounter(handlerCounter: Int) {
        this.handlerCounter = handlerCounter
        "'setHandlerCounter': $handlerCounter"
    }

    /**
     * Sets the new state
     */

    @Synchronized
    private fun setState(state: ActivityState) {
        this.state = state
        "'setState': $state"
    }

    /**
     * Sets whether the alert is shown as an overlay
     */

    @Synchronized
    private fun setOverlayPermitted(permitted: Boolean) {
        this.overlayPermitted = permitted
    }

    private fun showAlertFromIntent() {
        setState(ActivityState.READING)
        // The parcel is read under a fixed extra key; if it is absent, the activity closes without
        // showing anything.
        setAlertData(intent.getParcelableExtra("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER"))
        if (getAlertData() == null) {
            destroyCriticalAlert(false)
            return
        }

        "New alert: ${getAlertData()}"
        // Message types other than EASAS, EEW and EQW close the activity.
        when (getAlertData()?.getMessageType()) {
            PushMessageType.EASAS -> startEtaAlert()
            PushMessageType.EEW -> startLargeTitleAlert()
            PushMessageType.EQW -> startTimedAlert()
            else -> destroyCriticalAlert(false)
        }
    }

    private fun updateAlertViews() {
        if (getAlertData() == null) {
            destroyCriticalAlert(false)
            return
        }

        // A missing intensity is treated as IMPERCEPTIBLE for colors, text and layout.
        val intensity = getAlertData()?.getIntensity() ?: Intensity.IMPERCEPTIBLE
        // One intensity color fills the status bar, the navigation bar and the root background so
        // the screen shows a single solid tint.
        window.statusBarColor = ContextCompat.getColor(
            this,
            IntensityStyles.colorResOf(intensity)
        )

        window.navigationBarColor = ContextCompat.getColor(
            this,
            IntensityStyles.colorResOf(intensity)
        )

        criticalAlertRoot.setBackgroundColor(
            ContextCompat.getColor(
                this,
                IntensityStyles.colorResOf(intensity)
            )
        )

        if (intensity in IntensityGroups.strongIntensities()) {
            criticalAlertIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.strongAlertIcon))
            criticalAlertDescription.text = resources.getString(StringIds.strongAlertDescription)

        } else {
            criticalAlertIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.defaultAlertIcon))
            criticalAlertDescription.text = resources.getString(StringIds.defaultAlertDescription)
        }

        // A simulated alert always gets the simulated title, even when its intensity is in the
        // strong group.
        criticalAlertTitle.text = when {
            getAlertData()?.isSimulated == true -> resources.getString(
                StringIds.simulatedAlertTitle
            )
            intensity in IntensityGroups.strongIntensities() -> resources.getString(
                StringIds.strongAlertTitle
            )
            else -> resources.getString(StringIds.defaultAlertTitle)
        }

        when {
            // There are three layouts. Imperceptible shows no ETA and the large icon. An unknown
            // ETA (negative, or null read as -1) shows the large title for strong intensities and
            // the large icon otherwise. A known ETA shows seconds and hides both large views.
            intensity == Intensity.IMPERCEPTIBLE -> {
                criticalAlertEta.text = ""

                criticalAlertTitle.visibility = android.view.View.VISIBLE
                if (this::criticalAlertLargeIcon.isInitialized) {
                    criticalAlertLargeIcon.visibility = android.view.View.VISIBLE
                    criticalAlertLargeIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.largeAlertIcon))
                }

            }
            (getAlertData()?.getEtaSeconds() ?: -1L) < 0 -> {
                if (intensity in IntensityGroups.strongIntensities()) {
                    criticalAlertEta.text = ""
                    criticalAlertTitle.visibility = android.view.View.GONE
                    if (this::criticalAlertLargeTitle.isInitialized) {
                        criticalAlertLargeTitle.visibility = android.view.View.VISIBLE
                        criticalAlertLargeTitle.text =
                            resources.getString(StringIds.strongAlertLargeTitle)
                    }
                    if (this::criticalAlertLargeIcon.isInitialized) {
                        criticalAlertLargeIcon.visibility = android.view.View.GONE
                    }
                } else {
                    criticalAlertEta.text = ""
                    criticalAlertTitle.visibility =
                        android.view.View.VISIBLE
                    if (this::criticalAlertLargeIcon.isInitialized) {
                        criticalAlertLargeIcon.visibility =
                            android.view.View.VISIBLE
                        criticalAlertLargeIcon.setImageDrawable(
                            ContextCompat.getDrawable(this, DrawableIds.largeAlertIcon)
                        )
                    }
                    if (this::criticalAlertLargeTitle.isInitialized) {
                        criticalAlertLargeTitle.visibility = android.view.View.GONE
                    }
                }
            }
            else -> {
                criticalAlertEta.text = "${getAlertData()?.getEtaSeconds() ?: -1L} s"
                criticalAlertTitle.visibility = android.view.View.VISIBLE
                if (this::criticalAlertLargeIcon.isInitialized) {
                    criticalAlertLargeIcon.visibility = android.view.View.GONE
                }
                if (this::criticalAlertLargeTitle.isInitialized) {
                    criticalAlertLargeTitle.visibility = android.view.View.GONE
                }
            }
        }

        // Follows the same order as the layout choice above: imperceptible first, then unknown
        // ETA, then the normal ETA text.
        criticalAlertEtaDescription.text = when {
            intensity == Intensity.IMPERCEPTIBLE -> resources.getString(StringIds.imperceptibleEtaDescription)
            (getAlertData()?.getEtaSeconds() ?: -1L) < 0 -> resources.getString(StringIds.unknownEtaDescription)
            else -> resources.getString(StringIds.etaDescription)
        }

        // The first name from LocationProvider labels the location, with the distance appended
        // when known, for example "Name (42 km)"; an empty list would throw when indexed.
        val distanceKm = getAlertData()?.getDistanceKm()
        if (distanceKm != null) {
            criticalAlertUserLocation.text =
                "${LocationProvider.getLocationNames(this)[0]} ($distanceKm km)"
        } else {
            criticalAlertUserLocation.text = LocationProvider.getLocationNames(this)[0]
        }
    }

    /**
     * Starts the ETA ticker
     */
    private fun startEtaTicker() {
        // Captures the base ETA before the first tick. Removing any pending run first keeps a
        // replayed alert from running two loops at once.
        initialEtaSeconds = getAlertData()?.etaSeconds
        Session.handler?.removeCallbacks(alertTicker)
        Session.handler?.post(alertTicker)
    }

    /**
     * Starts the countdown ticker
     */
    private fun startCountdownTicker() {
        // Removing the callback first means a new alert restarts the countdown instead of stacking
        // a second ticker.
        Session.handler?.removeCallbacks(countdownTicker)
        Session.handler?.post(countdownTicker)
    }

    /**
     * Stops the ETA ticker
     */
    private fun stopEtaTicker() {
        Session.handler?.removeCallbacks(alertTicker)
    }

    /**
     * Stops the ongoing alert updates
     */
    private fun stopOngoingAlert() {
        "stopOngoingAlert. Current state: ${getState()}"
        // Removes only the ETA ticker; countdownTicker stops on its own once the state is
        // STOPPING.
        stopEtaTicker()
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 closes the alert with no exit animation.
        overridePendingTransition(0, 0)
    }

    /**
     * super is not called, so back never closes the alert; the toast points the user to the close
     * button.
     */
    override fun onBackPressed() {
        android.widget.Toast.makeText(
            this,
            "Presiona \"CERRAR ALERTA\" para salir.",
            android.widget.Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Any exception during setup is logged and closes the alert, so a broken view or parcel does
     * not leave a blank screen.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setState(ActivityState.IDLE)
        try {
            initViews()
        } catch (e: Exception) {
            "Unable to set content: $e"
            ErrorLogger.log(e)
            destroyCriticalAlert(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        "onDestroy. Current state: ${getState()}"
        // destroyCriticalAlert has usually already set STOPPING through finish, so this call
        // normally returns at its guard.
        destroyCriticalAlert(false)
        setState(ActivityState.STOPPING)
    }

    /**
     * An alert for a different origin replaces the current one; a repeat of the same event is
     * ignored.
     */
    override fun onNewIntent(intent: android.content.Intent?) {
        super.onNewIntent(intent)
        "onNewIntent: $intent"
        if (intent == null) return

        val oldAlert = this.intent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel
        val newAlert = intent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel
        if (oldAlert == null || newAlert == null) return

        val oldTs = oldAlert.originMillis ?: 0
        val newTs = newAlert.originMillis ?: 0
        val oldOrigin = oldAlert.originTime
        val newOrigin = newAlert.originTime

        // Origin millis are compared when both are positive, otherwise the origin strings are
        // compared: old 5000 and new 0 fall back to comparing originTime.
        val same = if (oldTs > 0 && newTs > 0) {
            oldTs == newTs
        } else {
            oldOrigin == newOrigin
        }

        if (same) return

        try {
            // The old ETA ticker is stopped and the activity intent replaced so
            // showAlertFromIntent reads the new parcel; the start method then resets the countdown
            // to 600.
            stopOngoingAlert()
            this.intent = intent
            showAlertFromIntent()
        } catch (e: Exception) {
            "Unable to handle new intent: $e"
            ErrorLogger.log(e)
            destroyCriticalAlert(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Without an overlay window, a hidden alert is closed; with one, it keeps running while
        // the activity is stopped.
        if (!isFinishing && !isOverlayPermitted()) {
            destroyCriticalAlert(false)
        }
    }

    companion object
}
