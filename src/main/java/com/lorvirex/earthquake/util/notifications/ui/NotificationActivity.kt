/*
 * Shows a SapMessage passed in the launching intent as a non-cancelable Material dialog in a
 * full-screen window that can appear over the lock screen and turn the screen on. Setup moves the
 * state from IDLE through CONFIGURING and READING to SHOWING. Every exit goes through
 * destroyActivity: a missing message, a null title or body, any exception during setup or show,
 * the dialog's button, and onDestroy. destroyActivity sets STOPPING first, so later calls do
 * nothing. finish is overridden to suppress the exit animation.
 */
package com.lorvirex.earthquake.util.notifications.ui

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import logging.ErrorLogger
import com.lorvirex.earthquake.provider.alerts.ui.CriticalAlertActivity
import com.lorvirex.earthquake.provider.sap.receiver.main.SapMessage
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.layout as LayoutIds
import com.lorvirex.earthquake.R.style as DialogStyles

class NotificationActivity : AppCompatActivity() {
    private enum class State { IDLE, CONFIGURING, READING, SHOWING, STOPPING }

    @Volatile
    private var alertData: SapMessage? = null

    @Volatile
    private var state: State = State.IDLE
    /**
     * Kept so destroyActivity can dismiss a dialog that is still showing.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setState(State.IDLE)

        try {
            initialize()
        } catch (exception: Exception) {
            ErrorLogger.logException(exception)
            // Any failure while configuring or loading ends the activity instead of leaving an
            // empty window.
            destroyActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs before state is forced to STOPPING, so the dialog is still dismissed when the
        // activity is destroyed by other means.
        destroyActivity()
        setState(State.STOPPING)
    }

    private fun createWindowParams(): WindowManager.LayoutParams {
        return WindowManager.LayoutParams().apply {
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            height = -1
            width = -1
            alpha = 1.0f
            x = 0
            y = 0
            // DRAWS_SYSTEM_BAR_BACKGROUNDS | LOCAL_FOCUS_MODE | HARDWARE_ACCELERATED |
            // DISMISS_KEYGUARD | TURN_SCREEN_ON | SHOW_WHEN_LOCKED
            flags = -1855455232
            // TYPE_APPLICATION
            type = 2
        }
    }

    private fun initialize() {
        // We want it fullscreen and turning screen on when shown
        setState(State.CONFIGURING)
        // setShowWhenLocked and setTurnScreenOn exist from API 27; older versions depend on the
        // window flags below.
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        CriticalAlertActivity.applyFullscreenFlags(this)
        // Assigns a whole new attribute set rather than changing the window's current one.
        window.attributes = createWindowParams()
        setContentView(LayoutIds.notification)
        loadAlert()
    }

    /**
     * The accessors synchronize on the activity in addition to the fields being volatile.
     */
    @Synchronized
    private fun setAlertData(data: SapMessage?) {
        alertData = data
    }

    @Synchronized
    private fun setState(state: State) {
        this.state = state
    }

    private fun loadAlert() {
        setState(State.READING)
        setAlertData(intent.getParcelableExtra(EXTRA_SAP_MESSAGE))
        // getParcelableExtra gives null when the extra is absent, and the activity then closes
        // without showing anything.
        if (getAlertData() == null) {
            destroyActivity()
            return
        }
        // Both title and message must be present; if either is missing, the activity closes.
        if (getAlertData()?.title != null && getAlertData()?.message != null) {
            setState(State.SHOWING)
            showAlertDialog()
        } else {
            destroyActivity()
        }
    }

    private fun showAlertDialog() {
        if (getAlertData() == null) {
            destroyActivity()
            return
        }
        val builder = MaterialAlertDialogBuilder(this, DialogStyles.dialogTheme)
        val alertDialog = builder
            .setIcon(DrawableIds.alertIcon)
            .setTitle(getAlertData()?.title)
            .setMessage(getAlertData()?.message)
            .setCancelable(false)
            .setPositiveButton("Cerrar") { dialogInterface, _ -> onDialogDismissed(dialogInterface) }
            .create()
        dialog = alertDialog
        try {
            alertDialog.show()
        } catch (exception: Exception) {
            ErrorLogger.logException(exception)
            destroyActivity()
        }
    }

    private fun onDialogDismissed(dialogInterface: DialogInterface?) {
        destroyActivity()
    }

    private fun dismissDialog() {
        dialog?.also { currentDialog ->
            if (currentDialog.isShowing) {
                currentDialog.dismiss()
            }
        }
    }

    private fun destroyActivity() {
        // The STOPPING guard makes repeat calls do nothing, such as from the button followed by
        // onDestroy.
        if (getState() == State.STOPPING) {
            return
        }
        setState(State.STOPPING)
        dismissDialog()
        // Skips finish when the system is already finishing the activity.
        if (!isFinishing) {
            finish()
        }
    }

    @Synchronized
    private fun getAlertData(): SapMessage? {
        return alertData
    }

    @Synchronized
    private fun getState(): State {
        return state
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Intent extra key under which the launcher supplies the SapMessage parcel.
         */
        private const val EXTRA_SAP_MESSAGE = "com.lorvirex.earthquake.SAP_MESSAGE_PARCEL_PARAMETER"
    }
}
