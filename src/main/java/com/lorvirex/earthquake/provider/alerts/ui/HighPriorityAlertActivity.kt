/*
 * Shows a full-screen, non-cancelable alert dialog over the lock screen for an alert parcel passed
 * in the launching intent. onCreate configures the window and calls showAlert, which reads the
 * parcel, checks its required fields and freshness through TimeFormatter, then builds the dialog
 * with an animated icon. The state field moves through IDLE, CONFIGURING, READING, ALERTING and
 * STOPPING, and once STOPPING is set, destroyAlertActivity returns at once. Only acknowledging the
 * dialog also stops a running AlertService. onNewIntent swaps in a different, valid alert without
 * recreating the activity.
 */
package com.lorvirex.earthquake.provider.alerts.ui

import com.lorvirex.earthquake.provider.sap.receiver.main.AlertServiceData as AlertParcel
import state.ActivityState
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import logging.ErrorLogger
import com.lorvirex.earthquake.provider.alerts.AlertService
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.layout as LayoutIds
import com.lorvirex.earthquake.R.string as StringIds
import com.lorvirex.earthquake.R.style as StyleIds
import timeutil.TimeFormatter

internal class HighPriorityAlertActivity : AppCompatActivity() {

    /**
     * Dialog built by showAlertDialog; dismissDialog closes it on every exit path.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set by loadIconDrawable and stopped in dismissDialog before the dialog goes away.
     */
    private var animationDrawable: AnimationDrawable? = null


    /**
     * Parcel read from the current intent in showAlert; null means the intent held no alert.
     */
    @Volatile
    private var alertData: AlertParcel? = null

    @Volatile
    private var state: ActivityState = ActivityState.IDLE

    @Synchronized
    private fun getState(): ActivityState {
        return state
    }

    private fun createWindowParams(): WindowManager.LayoutParams {

        val windowParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.alpha = 1.0f
        // 1.0f forces full screen brightness while this window is in front.
        windowParams.screenBrightness = 1.0f
        windowParams.x = 0
        windowParams.y = 0
        // These flags turn the screen on, show the window over the lock screen and dismiss the
        // keyguard on releases where the window methods used in configureActivity are not
        // available.
        windowParams.flags = (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION

        return windowParams
    }

    @Synchronized
    private fun setAlertData(alertData: AlertParcel?) {
        this.alertData = alertData
        "'setAlertData': $alertData"
    }

    private fun configureActivity() {

        setState(ActivityState.CONFIGURING)

        // setShowWhenLocked and setTurnScreenOn exist only from API 27; older releases depend on
        // the flags from createWindowParams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)

        }

        CriticalAlertActivity.applyFullscreenFlags(this)

        val windowParams = createWindowParams()
        window.attributes = windowParams

        setContentView(LayoutIds.activityHighPriorityAlert)

        showAlert()
    }


    @Synchronized
    private fun setState(state: ActivityState) {
        this.state = state
        "'setState': $state"
    }

    private fun showAlert() {

        setState(ActivityState.READING)

        // Reads from the activity's current intent, which onNewIntent replaces through setIntent
        // before calling showAlert again.
        setAlertData(
            intent.getParcelableExtra<AlertParcel>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER")
        )

        // A missing parcel finishes the activity without touching the service.
        if (alertData == null) {
            destroyAlertActivity(false)
            return
        }
        ("New alert: $alertData")

        alertData?.let { data ->

            if (data.headline == null || data.title == null || data.region == null || data.timestamp == null) {
                destroyAlertActivity(false)
                return

            }

            // A missing serial is passed to the freshness check as 0.
            val alertId = data.serial ?: 0L

            // An empty dateTime is replaced by a fixed fallback string before isCurrentAlert
            // decides whether the alert is still current; an alert judged not current finishes the
            // activity.
            if (!TimeFormatter.isCurrentAlert(alertId, data.dateTime.ifEmpty { "2022-01-01T00:00:00" })) {
                destroyAlertActivity(false)
                return
            }
        }

        // Reached only for a parcel with all four fields set that isCurrentAlert accepted.
        setState(ActivityState.ALERTING)
        showAlertDialog()
    }

    private fun showAlertDialog() {
        if (alertData == null) {
            destroyAlertActivity(false)
            return
        }

        loadIconDrawable(this)

        // With setCancelable(false) and the empty onBackPressed, the positive button is the only
        // way the user can close the dialog.
        val alertDialog = MaterialAlertDialogBuilder(this, StyleIds.alertDialogTheme)
            .setIcon(loadIconDrawable(this))
            .setTitle(alertData?.title)
            .setMessage(alertData?.message)
            .setCancelable(false)
            .setPositiveButton(resources.getString(StringIds.acknowledgeAlert), this::onAlertAcknowledged)
            .create()

        this.alertDialog = alertDialog

        // If show throws, the activity is finished rather than left open with no dialog.
        try {
            alertDialog.show()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            "Unable to create dialog: $e"
            destroyAlertActivity(false)
        }
    }

    /**
     * Only this button handler passes true, so only acknowledgement stops a running AlertService.
     */
    private fun onAlertAcknowledged(dialogInterface: DialogInterface, i: Int) {
        destroyAlertActivity(true)
    }

    /**
     * Does nothing when there is no dialog or it is already hidden, so every exit path can call
     * it.
     */
    private fun dismissDialog() {
        animationDrawable?.stop()

        alertDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * The STOPPING check makes repeat calls return at once, such as the call from onDestroy after
     * finish. With stopService true it also destroys a running AlertService, passing false as its
     * first argument.
     */
    private fun destroyAlertActivity(stopService: Boolean) {
        "destroyAlertActivity. Current state: ${getState()}"

        val currentState = getState()
        if (currentState == ActivityState.STOPPING) {
            return
        }

        setState(ActivityState.STOPPING)

        dismissDialog()

        if (stopService) {
            if (AlertService.isRunning) {
                // The !! relies on runningService being set whenever isRunning is true.
                AlertService.runningService!!.destroyAlertService(false, "HighPriorityAlertActivity.destroyAlertActivity")
            }
        }

        // Skips a second finish when the activity is already finishing, as when onDestroy arrives
        // first.
        if (!isFinishing) {
            finish()
        }
    }

    /**
     * Inflates the animated resource into a throwaway ImageView and starts its AnimationDrawable.
     * If that drawable is not an AnimationDrawable, the result is null. Only an exception falls
     * back to the static alertIcon drawable.
     */
    private fun loadIconDrawable(context: Context): Drawable? {
        return try {

            val ivonImageView = ImageView(context)
            ivonImageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            ivonImageView.setImageResource(DrawableIds.animatedAlertIcon)

            // Obtain the AnimationDrawable
            animationDrawable = ivonImageView.drawable as? AnimationDrawable

            // Start the animation
            animationDrawable?.start()
            return animationDrawable

        } catch (e: Exception) {
            "Unable to get ivon view: $e"
            ErrorLogger.logException(e)
            return ContextCompat.getDrawable(this, DrawableIds.alertIcon)
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 removes the closing transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setState(ActivityState.IDLE)

        // A failure in window setup, layout inflation or alert reading finishes the activity
        // instead of leaving a blank window.
        try {
            configureActivity()
        } catch (e: Exception) {
            "Unable to set content: $e"
            ErrorLogger.logException(e)
            destroyAlertActivity(false)
        }
    }

    override fun onDestroy() {

        super.onDestroy()

        "onDestroy. Current state: ${getState()}"

        // Normally returns at once because exit paths already set STOPPING. If the activity is
        // destroyed while still alerting, this dismisses the dialog without stopping the service.
        destroyAlertActivity(false)

        setState(ActivityState.STOPPING)
    }

    /**
     * Left empty, so the back key does not close the alert.
     */
    override fun onBackPressed() {
    }

    /**
     * Shows the alert of the new intent in this activity instead of re-creating it,
     * unless the new intent carries the same alert as the current one.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)

        "onNewIntent: $newIntent"

        if (newIntent == null) {
            return
        }

        // The current parcel comes from the intent the activity still holds, read with the same
        // key as the new one.
        val currentAlertData = intent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel
        val newAlertData = newIntent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel

        if (currentAlertData == null || newAlertData == null) {
            return
        }

        val currentSerialId = currentAlertData.serial ?: 0L
        val newSerialId = newAlertData.serial ?: 0L
        val currentTimestamp = currentAlertData.timestamp
        val newTimestamp = newAlertData.timestamp
        // Serials decide only when both are positive; otherwise the timestamps are compared. For
        // example, with serials 0 and 42 the check falls back to timestamps, and equal timestamps
        // count as the same alert.
        val isDuplicateAlert = if (currentSerialId > 0 && newSerialId > 0) {
            currentSerialId == newSerialId
        } else {
            currentTimestamp == newTimestamp
        }

        if (isDuplicateAlert) {
            return
        }

        // An incomplete or outdated new alert leaves the alert that is showing in place.
        if (newAlertData.headline == null || newAlertData.title == null || newAlertData.region == null || newAlertData.timestamp == null ||
            !TimeFormatter.isCurrentAlert(newSerialId, newAlertData.dateTime.ifEmpty { "2022-01-01T00:00:00" })) {
            return
        }

        try {

            // The old dialog is dismissed before setIntent, so showAlert reads the new parcel and
            // builds a fresh dialog.
            dismissDialog()

            setIntent(newIntent)

            // showAlert runs the field and freshness checks again on the new parcel before showing
            // it.
            showAlert()
        } catch (e: Exception) {
            "Unable to handle new intent: $e"
            ErrorLogger.logException(e)
            destroyAlertActivity(false)
        }
    }

    companion object {

    }
}
