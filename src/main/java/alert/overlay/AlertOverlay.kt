/*
 * Shows an earthquake alert as a draggable window drawn over other apps and keeps it updated until
 * it is dismissed. displayAlert runs on the UI scope: preparePopUp checks preferences, overlay
 * permission and the alert's data type, then either inflates the layout and waits for its first
 * layout or redraws the existing view. displayAlert then adds the view to the window manager,
 * makes it draggable and registers for further alerts. showAlert fills the views and starts two
 * background loops, an ETA countdown and a wave animation, which post to the main thread while the
 * state is displayed and the view is attached. dismiss unregisters, cancels both loops, removes
 * the view and resets the shared state.
 */
package alert.overlay

import android.content.res.Resources
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.alerts.AlertClient
import app.alertmanager.EqwAlertManager
import app.location.LocationStore
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import concurrency.AppScope
import app.time.DateFormatter
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.Alert
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.alerts.model.ETA
import com.lorvirex.earthquake.provider.alerts.model.Phase
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.util.TalnovikMapView
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being an object, there is one instance, and viewRef holds at most one pop up view at a time.
 */
object AlertOverlay : AlertClient {
    private const val STATE_DISMISSED = 0
    private const val STATE_DISPLAYED = 1
    private const val STATE_DISMISSING = 2

    /**
     * Moves from DISMISSED to DISPLAYED in displayAlert, and from there through DISMISSING back to
     * DISMISSED in dismiss.
     */
    private var state = STATE_DISMISSED
    /**
     * Empty until the first preparePopUp inflates the layout; dismiss clears it, so the next
     * display inflates a fresh view.
     */
    private var viewRef = WeakReference<View>(null)
    /**
     * Both jobs are replaced in showAlert after the old one has been cancelled and joined, and are
     * cancelled in dismiss.
     */
    private var etaJob: Job? = null
    private var phaseJob: Job? = null

    /**
     * Built once, when the object is first used, so the TV flag and screen size are read only
     * then. On TV FLAG_NOT_FOCUSABLE is left out, so the window can take key focus; elsewhere it
     * never takes focus.
     */
    private val layoutParams = WindowManager.LayoutParams(
        // The pop up is narrower on TV devices.
        if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
            // Width in pixels is the dp width times the density truncated to an integer, capped at
            // the screen width; for example, density 2.75 gives 2 × 450 = 900 px.
            min(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.density.toInt() * 450
            )
        } else {
            min(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.density.toInt() * 550
            )
        },
        WindowManager.LayoutParams.WRAP_CONTENT,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        if (PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply {
        // Top-start gravity makes x and y offsets from the top-left corner, which the drag clamp
        // in attachTouchListener relies on.
        gravity = Gravity.TOP or Gravity.START
    }

    /**
     * Called by EqwAlertManager once displayAlert has registered this client. Because the alert is
     * non-null, an already displayed pop up is redrawn; not forcing keeps the enabled preference
     * in effect.
     */
    override fun onAlert(alert: Alert) {
        alert.toString()
        displayAlert(alert, false)
    }

    /**
     * Starts the alert display process.
     *
     *
     * @param alert The alert to display.  If `null`, the current alert of the alert manager
     * is used.
     * @param forced  Whether the alert should be displayed despite user preferences.
     */
    fun displayAlert(alert: Alert? = null, forced: Boolean = false) {
        // Exceptions from preparePopUp, including missing context or window manager, are logged
        // and stop the display.
        AppScope.uiScope.launch {
            try {
                if (!preparePopUp(alert, forced)) return@launch
            } catch (error: Exception) {
                ErrorLogger.log(error)
                return@launch
            }
            try {
                // Adds the window only for a dismissed pop up whose view exists and has no parent.
                // When a displayed pop up is refreshed, preparePopUp has already redrawn it, so
                // this returns.
                if (!(state == STATE_DISMISSED && viewRef.get() != null && viewRef.get()!!.parent == null)) return@launch

                // Adding the view lets it be laid out, which fires the layout listener registered
                // in preparePopUp.
                ApplicationCore.windowManager!!.addView(viewRef.get()!!, layoutParams)
                // Add drag-and-drop capability to the view.
                attachTouchListener()

                EqwAlertManager.registerClient(this@AlertOverlay)
                state = STATE_DISPLAYED
                // Set here and cleared in dismiss, so the stored flag follows whether the window
                // is shown.
                PreferenceStore.putBoolean(PreferenceKey.POP_UP_ALERTS_VISIBLE, true)
            } catch (error: Exception) {
                ErrorLogger.log(error)
            }
        }
    }

    /**
     * Returns true once the view has been inflated or redrawn for the alert, false when there is
     * nothing to show; it throws when the app context or window manager is missing.
     */
    private suspend fun preparePopUp(alertOpt: Alert?, forced: Boolean): Boolean {
        // Nothing to show while the pop up is being dismissed, or when pop ups are disabled
        // and the request is not forced.
        if (state == STATE_DISMISSING) return false
        if (!forced && !PreferenceStore.getBoolean(PreferenceKey.POP_UP_ALERTS_ENABLED, false)) return false
        // A pop up that is already showing is only refreshed for an explicit alert.
        if (state == STATE_DISPLAYED && alertOpt == null) return false

        // These throws reach the catch in displayAlert and are logged there.
        if (ApplicationCore.appContext == null) throw ApplicationCore.mainContextNullError
        if (ApplicationCore.windowManager == null) throw ApplicationCore.windowManagerNullError
        if (!Settings.canDrawOverlays(ApplicationCore.appContext!!)) return false
        // With no explicit alert, the manager's current alert is used; if it has none, nothing is
        // shown.
        val alert = alertOpt ?: EqwAlertManager.getCurrentEqwAlert() ?: return false

        val lastLocation = LocationStore.getLastLocation()
        // Uses the first two entries of the stored last location as the user's coordinate.
        val userCoordinate = Coordinate(lastLocation[0], lastLocation[1])
        val level: AlertLevel.Zone
        val distance: Int
        val epicenter: Coordinate
        // The four radius-based variants take the zone, distance and epicenter the same way, and a
        // missing distance becomes 0 km. The region variant derives its level with
        // AlertLevel.zoneOf. Any other data type stops the display.
        when (val data = alert.data) {
            is CloudMessageDataEqw.FromEsdecaCheckRadius -> {
                level = data.zone
                distance = data.distanceUserEsdecaInKm ?: 0
                epicenter = data.fromEsdeca.coordinate
            }
            is CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius -> {
                level = data.zone
                distance = data.distanceUserEsdecaInKm ?: 0
                epicenter = data.fromEsdeca.coordinate
            }
            is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer -> {
                level = data.zone
                distance = data.distanceUserEsdecaInKm ?: 0
                epicenter = data.fromEsdeca.coordinate
            }
            is CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer -> {
                level = data.zone
                distance = data.distanceUserEsdecaInKm ?: 0
                epicenter = data.fromEsdeca.coordinate
            }
            is CloudMessageDataEqw.FromRegionCheckLocalIntensity -> {
                level = AlertLevel.zoneOf(data)
                distance = data.distanceUserRegionInKm ?: 0
                epicenter = data.fromRegion.coordinate
            }
            else -> {
                alert.toString()
                return false
            }
        }

        // First use inflates the layout; later calls redraw the existing view directly.
        if (viewRef.get() == null) {
            // Inflated without a parent, so it passes the no-parent check in displayAlert until
            // addView attaches it.
            val newView = LayoutInflater.from(ApplicationCore.appContext).inflate(R.layout.pop_up, null)!!
            if (newView.isLaidOut && !newView.isLayoutRequested) {
                // Start animating immediately if the view has already been laid out.
                AppScope.uiScope.launch {
                    // Draws only if the pop up has reached DISPLAYED by the time this coroutine
                    // runs.
                    if (state == STATE_DISPLAYED) showAlert(level, distance, epicenter, userCoordinate,
                        alert.timePolicy, alert.isDrill)
                }
            } else {
                // Start animating once the view has been laid out.
                newView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removing the listener at once means the pop up is filled on its first
                        // layout only, not on every later one.
                        view.removeOnLayoutChangeListener(this)
                        AppScope.uiScope.launch {
                            if (state == STATE_DISPLAYED) showAlert(level, distance, epicenter, userCoordinate,
                                alert.timePolicy, alert.isDrill)
                        }
                    }
                })
            }
            // The lambdas above capture this alert's level, distance, epicenter and time policy,
            // not the values of any later alert.
            viewRef = WeakReference(newView)
        } else {
            // Refresh path: runs inside displayAlert's coroutine, and the state check there then
            // returns without adding the view again.
            showAlert(level, distance, epicenter, userCoordinate, alert.timePolicy, alert.isDrill)
        }
        return true
    }

    /**
     * Fills every field of the pop up from the alert and restarts both update loops; the time
     * policy supplies the origin time used for the title, the ETA and the waves.
     */
    private suspend fun showAlert(level: AlertLevel.Zone, deltaEpicenter: Int, epicenter: Coordinate, userCoordinate: Coordinate, originTimestamp: CloudMessageTimePolicy, isDrill: Boolean) {
        if (viewRef.get() == null) return

        viewRef.get()!!.findViewById<Button>(R.id.bDismiss).setOnClickListener { view: View -> onDismissClicked(view) }
        viewRef.get()!!.findViewById<ImageView>(R.id.ivBlipIcon).setImageResource(AlertLevel.zoneIconRes(level))
        // Drill wins over the other titles. Otherwise the title is live when
        // DateFormatter.isWithinAge accepts the origin time, date and time to live, with a null
        // time read as 0 and a null date as "", and passed when it does not.
        if (isDrill) {
            viewRef.get()!!.findViewById<TextView>(R.id.title).text = (ApplicationCore.appContext!!.resources.getString(R.string.pop_up_title_drill))
        } else if (DateFormatter.isWithinAge(originTimestamp.originTimestampInMills ?: 0L, originTimestamp.originDate ?: "", originTimestamp.timeToLiveInSec)) {
            viewRef.get()!!.findViewById<TextView>(R.id.title).text = (ApplicationCore.appContext!!.resources.getString(R.string.pop_up_title_live))
        } else {
            viewRef.get()!!.findViewById<TextView>(R.id.title).text = (ApplicationCore.appContext!!.resources.getString(R.string.pop_up_title_passed))
        }
        viewRef.get()!!.findViewById<TextView>(R.id.tvClick).text = (ApplicationCore.appContext!!.resources.getString(R.string.pop_up_click_hint))
        // The click hint is shown only for zones at WARNING level or higher.
        viewRef.get()!!.findViewById<TextView>(R.id.tvClick).visibility = if (level.level >= AlertLevel.Zone.WARNING.level) View.VISIBLE else View.GONE
        viewRef.get()!!.findViewById<TextView>(R.id.magnitude).text = ApplicationCore.appContext!!.resources.getString(R.string.pop_up_distance, deltaEpicenter.toString())
        // A missing origin timestamp is formatted as the epoch, time 0.
        viewRef.get()!!.findViewById<TextView>(R.id.tvEpicenterTime).text = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(Date(originTimestamp.originTimestampInMills ?: 0L))
        val tvEta = viewRef.get()!!.findViewById<TextView>(R.id.tvEta)
        tvEta.setTextColor(Color.parseColor(AlertLevel.zoneColor(level)))
        // Shows an initial ETA; the countdown loop then rewrites it about once a second.
        tvEta.text = ApplicationCore.appContext!!.resources.getString(R.string.pop_up_eta, ETA.fromDistanceAndTime(deltaEpicenter, originTimestamp.originTimestampInMills ?: 0L).sPhaseEtaInSec.toString())
        val mapsView = viewRef.get()!!.findViewById<TalnovikMapView>(R.id.mapsView)
        // Clearing first makes a refresh replace the previous alert's epicenter, marker and line
        // instead of adding to them.
        mapsView.clear()
        mapsView.zone = level
        mapsView.addPoint(epicenter)
        val alertOverlayDrawable = ContextCompat.getDrawable(ApplicationCore.appContext!!, R.drawable.ic_earthquake_map_icon)
        mapsView.addMarker(userCoordinate, alertOverlayDrawable!!)
        mapsView.addLine(userCoordinate, epicenter)
        // cancelAndJoin waits for the old loop to finish before the new one starts, so two loops
        // never write to the same view.
        cancelEtaJob()
        etaJob = AppScope.scope.launch(Dispatchers.Default) { runEtaCountdown(deltaEpicenter, originTimestamp) }
        cancelPhaseJob()
        phaseJob = AppScope.scope.launch(Dispatchers.Default) { runPhaseAnimation(originTimestamp, epicenter, isDrill) }
    }

    private suspend fun cancelEtaJob() {
        etaJob?.cancelAndJoin()
        etaJob = null
    }

    private suspend fun cancelPhaseJob() {
        phaseJob?.cancelAndJoin()
        phaseJob = null
    }

    /**
     * Recomputes the ETA from the distance and origin time about once a second and writes it on
     * the main thread, while the pop up is displayed and attached.
     */
    private suspend fun runEtaCountdown(epicenterDistance: Int, cloudMessageTimePolicy: CloudMessageTimePolicy) {
        // Starting value that the exit check reads before the first real ETA has been computed.
        var eta = ETA(1, 1)
        while (state == STATE_DISPLAYED && viewRef.get() != null) {
            // The check reads the previous pass's ETA, so a zero or negative value is still
            // written once before the loop returns.
            if (viewRef.get()!!.parent == null || eta.sPhaseEtaInSec <= 0) return

            eta = ETA.fromDistanceAndTime(epicenterDistance, cloudMessageTimePolicy.originTimestampInMills ?: 0L)
            withContext(Dispatchers.Main.immediate) { updateEtaText(eta) }
            delay(1000L)
        }
    }

    private fun updateEtaText(eta: ETA) {
        eta.toString()
        viewRef.get()!!.findViewById<TextView>(R.id.tvEta).text = (ApplicationCore.appContext!!.resources.getString(R.string.pop_up_eta, eta.sPhaseEtaInSec.toString()))
    }

    /**
     * Every 250 ms, redraws circles for both waves around the epicenter until the S wave radius
     * reaches 1000 km, the pop up is dismissed or detached, or a circle cannot be built; after a
     * normal end it updates the title.
     */
    private suspend fun runPhaseAnimation(cloudMessageTimePolicy: CloudMessageTimePolicy, epicenter: Coordinate, isDrill: Boolean) {
        // Starting value that lets the first loop check pass before real progress is computed.
        var phase = Phase(1.0, 1.0)
        while (state == STATE_DISPLAYED && viewRef.get() != null && viewRef.get()!!.parent != null && phase.sPhaseProgressInKm < 1e3) {
            phase = Phase.fromElapsedTime(cloudMessageTimePolicy.originTimestampInMills ?: 0L)
            // Each circle is approximated by 16 points at the wave's current radius in km.
            val pPhase = Coordinate.createCirclePoints(epicenter, phase.pPhaseProgressInKm, 16)
            val sPhase = Coordinate.createCirclePoints(epicenter, phase.sPhaseProgressInKm, 16)
            if (pPhase == null || sPhase == null) break

            withContext(Dispatchers.Main.immediate) { plotPhases(pPhase, sPhase) }
            delay(250L)
        }
        // When the job is cancelled by dismiss or a refresh, the CancellationException from delay
        // skips this line.
        withContext(Dispatchers.Main.immediate) { updatePhaseText(isDrill) }
    }

    private fun plotPhases(pPoints: List<Coordinate>, sPoints: List<Coordinate>) {
        val mapsView = viewRef.get()!!.findViewById<TalnovikMapView>(R.id.mapsView)
        // Clearing first leaves only the current pair of circles on the map.
        mapsView.clearPhases()
        mapsView.setPhases(pPoints, sPoints)
    }

    private fun updatePhaseText(isDrill: Boolean) {
        // The loop may also end because the view was detached or dismissal began, so these checks
        // leave the title alone in those cases.
        if (state != STATE_DISPLAYED || viewRef.get() == null) return
        val view = viewRef.get() ?: return
        if (view.parent == null) return

        // Once the waves have finished, a live alert's title changes to passed; a drill keeps its
        // drill title.
        val headline = if (isDrill) ApplicationCore.appContext!!.resources.getString(R.string.pop_up_title_drill) else ApplicationCore.appContext!!.resources.getString(R.string.pop_up_title_passed)
        view.findViewById<TextView>(R.id.title).text = headline
        view.findViewById<TalnovikMapView>(R.id.mapsView).clearPhases(true)
    }

    private fun onDismissClicked(view: View) {
        dismiss()
    }

    /**
     * Lets the user drag the pop up by moving the window's x and y offsets in layoutParams.
     */
    private fun attachTouchListener() {
        if (viewRef.get() == null) return

        viewRef.get()!!.setOnTouchListener(object : View.OnTouchListener {
            // Window position and finger position recorded at ACTION_DOWN; each move is measured
            // from them.
            private var startViewX = 0
            private var startViewY = 0
            private var startTouchX = 0
            private var startTouchY = 0

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // Returning true claims the gesture, so the following ACTION_MOVE events reach
                    // this listener.
                    MotionEvent.ACTION_DOWN -> {
                        startViewX = layoutParams.x
                        startViewY = layoutParams.y
                        startTouchX = event.rawX.toInt()
                        startTouchY = event.rawY.toInt()
                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // The total offset from the down point is used instead of per-event steps,
                        // so truncation does not accumulate. Example: window at x 100, finger down
                        // at 300 and moved to 420 gives a target of 220; with a 1080 px screen and
                        // a 900 px view, maxX is 180, so x becomes 180.
                        val totalDeltaX = (event.rawX.toInt() - startTouchX)
                        val totalDeltaY = (event.rawY.toInt() - startTouchY)
                        val targetX = startViewX + totalDeltaX
                        val targetY = startViewY + totalDeltaY
                        val width = view.width
                        val height = view.height
                        // The clamp keeps the whole pop up on screen, between 0 and screen size
                        // minus view size, or at 0 when the view is larger than the screen.
                        val maxX = (Resources.getSystem().displayMetrics.widthPixels - width).coerceAtLeast(0)
                        val maxY = (Resources.getSystem().displayMetrics.heightPixels - height).coerceAtLeast(0)
                        layoutParams.apply {
                            x = targetX.coerceIn(0, maxX)
                            y = targetY.coerceIn(0, maxY)
                        }

                        if (ApplicationCore.windowManager == null) throw ApplicationCore.windowManagerNullError
                        ApplicationCore.windowManager!!.updateViewLayout(view, layoutParams)
                        return true
                    }
                }
                // Other actions, such as ACTION_UP, are not consumed.
                return false
            }
        })
    }

    /**
     * Removes the pop up and resets all shared state on the UI scope.
     */
    fun dismiss() {
        AppScope.uiScope.launch {
            try {
                // Registration and loops exist only for a displayed pop up; the loops are
                // cancelled and joined before the view is removed.
                if (state == STATE_DISPLAYED) {
                    EqwAlertManager.unregisterClient(this@AlertOverlay)
                    cancelEtaJob()
                    cancelPhaseJob()
                }
                // DISMISSING makes preparePopUp refuse new displays while removal is in progress.
                state = STATE_DISMISSING
                // Returning here still runs the finally block below.
                if (viewRef.get() == null) return@launch
                if (ApplicationCore.windowManager == null) throw ApplicationCore.windowManagerNullError
                try {
                    // removeViewImmediate detaches the view synchronously, before the state is
                    // reset in finally.
                    ApplicationCore.windowManager!!.removeViewImmediate(viewRef.get()!!)
                } catch (ignored: Exception) {
                    // Failures while removing the view are ignored.
                }
            } catch (error: Exception) {
                ErrorLogger.log(error)
            } finally {
                // Runs on every path, errors included, so the next display inflates a new view and
                // starts from DISMISSED with the visible flag cleared.
                viewRef = WeakReference(null)
                state = STATE_DISMISSED
                PreferenceStore.putBoolean(PreferenceKey.POP_UP_ALERTS_VISIBLE, false)
            }
        }
    }
}
