/*
 * Shows a high-priority alert as a non-cancelable dialog over the lock screen at full brightness,
 * taking its title and message from the launching intent's extras "alert-title" and
 * "alert-message". onCreate prepares the window, and that step then builds and shows the dialog.
 * Every exit goes through closeAlert, which dismisses the dialog, can ask the alert service to
 * stop, can relaunch the activity with the current intent, and then finishes. Transition
 * animations are turned off on create, finish and destroy, and the back key is ignored.
 */
package com.lorvirex.earthquake

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.app.KeyguardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Analytics
import common.IntensityCalculator

class HighPriorityAlertActivity : AppCompatActivity() {

    /**
     * Kept so closeAlert can dismiss it; null before the dialog is created and again after any
     * close.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set during window setup and cleared first thing in closeAlert.
     */
    private var keyguardManager: KeyguardManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_high_priority_alert)
        setupLockScreenWindow()
        Analytics.logEvent("sassla_high_priority_alert_activity_launched", null, this)
    }

    private fun setupLockScreenWindow() {
        // 1f is the top of the 0 to 1 window brightness range.
        window.attributes.screenBrightness = 1f
        try {
            keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            // setShowWhenLocked and setTurnScreenOn exist only from API 27.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
            }
            // Collapse the notification shade through the hidden StatusBarManager API
            try {
                val sbservice = getSystemService("statusbar")
                val statusbarManager = Class.forName("android.app.StatusBarManager")
                val collapse = statusbarManager.getMethod("collapsePanels")
                collapse.invoke(sbservice)
            } catch (exc: Exception) {
                println(log_tag + "Error al ocultar barra de estado: " + exc.localizedMessage)
                FirebaseCrashlytics.getInstance().recordException(exc)
            }

            // requestDismissKeyguard needs API 26; the null callback means its outcome is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                if (keyguardManager?.isKeyguardLocked == true) {
                    keyguardManager?.requestDismissKeyguard(this, null)
                }
            // The dialog is shown only after the lock-screen window settings are applied.
            showAlertDialog()
        } catch (ex: Exception) {
            println(log_tag + "Error al agregar view al administrador: " + ex.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(ex)
            closeAlert(false, false)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The activity is already on screen. The new intent is stored first, so that closeAlert(true,
     * false) relaunches with it and the newest alert is shown. The alert service is left running.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        closeAlert(true, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        overridePendingTransition(0, 0)
    }

    /**
     * Left empty so back presses cannot close the alert.
     */
    override fun onBackPressed() {
    }

    private fun showAlertDialog()
    {
        // Both extras must be Strings. If they are missing or of another type, the activity closes
        // right away and shows nothing.
        if (intent.extras != null) {
            if (intent.extras!!.get("alert-title") is String
                && intent.extras!!.get("alert-message") is String
            ) {
                // setCancelable(false) stops back presses and outside taps from dismissing the
                // dialog, so Accept is the only way to close it.
                alertDialog =
                    MaterialAlertDialogBuilder(this).setIcon(R.drawable.sassla_warning_red_icon)
                        .setTitle(intent.extras!!.getString("alert-title")).setMessage(
                            intent.extras!!.getString("alert-message")
                        ).setCancelable(false).setPositiveButton("Aceptar") { di, i ->
                            onAlertOkClicked(this, di, i)
                        }.create()
                // If show() throws, the activity closes but the alert service keeps running.
                if (alertDialog != null) {
                    try {
                        alertDialog!!.show()
                    } catch (ex: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(ex)
                        println(log_tag + "Error al mostrar diálogo: " + ex.localizedMessage)
                        closeAlert(false, false)
                    }
                }
            } else {
                closeAlert(false, false)
            }
        } else {
            closeAlert(false, false)
        }
    }

    /**
     * Accept is the only path that also stops the alert service. The parameters are unused.
     */
    private fun onAlertOkClicked(emergencyAlertActivity: HighPriorityAlertActivity, _dialog: DialogInterface, _button: Int) {
        closeAlert(false, true)
    }

    /**
     * The order is: dismiss the dialog if it is showing, optionally post the service stop, clear
     * the dialog, optionally relaunch, then finish.
     */
    private fun closeAlert(openAgain: Boolean, stopAlert: Boolean) {
        keyguardManager = null
        try {
            if (alertDialog != null) {
                if (alertDialog!!.isShowing) {
                    alertDialog?.dismiss()
                }
            }

            if (stopAlert) {
                // The stop is posted to the app's main handler and runs later. If mainHandler is
                // null, nothing is posted and the service keeps running.
                SasslaApp.mainHandler?.post { stopAlertService(this) }
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            println(log_tag + "Error al cerrar diálogo o cerrar servicio de alerta: " + ex.localizedMessage)
        } finally {
            // Cleared even when dismiss or the stop request threw.
            alertDialog = null
        }

        // Relaunch is done through the application context with the intent this activity currently
        // holds, before finish() is called.
        if (openAgain) {
            applicationContext.startActivity(intent)
        }
        finish()
    }

    companion object {
        private const val log_tag = "SASSLA HighPriorityAlertActivity: "

        // Without a live service instance, the running service is stopped through the context
        private fun stopAlertService(activity: HighPriorityAlertActivity)
        {
            // A live instance gets stopAlert(). If there is no instance and the service is not
            // running, nothing happens.
            if (AlertService.helper.service != null) {
                AlertService.helper.service?.stopAlert()
            } else if (IntensityCalculator().isServiceRunning(AlertService::class.java, activity.applicationContext)) {
                activity.applicationContext.stopService(
                    Intent(activity.applicationContext, AlertService::class.java)
                )
            }
        }
    }
}
