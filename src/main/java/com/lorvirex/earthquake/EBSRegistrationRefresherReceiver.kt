package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.preferences.PreferenceStore

/**
 * Starts the EBS refresh service after boot, after an app update or when the hourly alarm fires.
 */
class EBSRegistrationRefresherReceiver : BroadcastReceiver() {

  /*
 * Preferencias de la aplicación.
 */
  private val preferences = PreferenceStore

  /*
 * Rutinas para iniciar el servicio para mantener el registro con el EBS.
 */
  companion object {

    /*
     * Nombre de servicio para logs.
     */
    private val logTag = "SASSLA NotificationCenterRegistrationRefresherReceiver: "

    /*
      Rutina para iniciar servicio en cierto Context.
     */
    private fun startRefreshService(context: Context) {
      // From Android O a background app must use startForegroundService, and the service then has
      // to call startForeground quickly, which its onCreate does.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.applicationContext.startForegroundService(
          Intent(
            context.applicationContext,
            EBSRegistrationRefresher::class.java
          )
        )
      } else {
        context.applicationContext.startService(
          Intent(
            context.applicationContext,
            EBSRegistrationRefresher::class.java
          )
        )
      }
    }
  }

  override fun onReceive(context: Context, intent: Intent) {
    // The final action is the one set by EBSRegistrationRefresher.scheduleRefresh; any other
    // action is ignored.
    if (intent.action == "android.intent.action.BOOT_COMPLETED" ||
      intent.action == "android.intent.action.MY_PACKAGE_REPLACED" ||
      intent.action == "android.intent.action.REBOOT" ||
      intent.action == "android.intent.action.BOOT" ||
      intent.action == "android.intent.action.QUICKBOOT_POWERON" ||
      intent.action == "com.lorvirex.earthquake.refresh_ebs"
    ) {
      try {

        /*
         * Inicia el servicio solo si hay una ubicación guardada.
         */
        val userLatitude = preferences.getString(
          "user_location_latitude",
          ""
        )
        val userLongitude = preferences.getString(
          "user_location_longitude",
          ""
        )
        // An empty string is the default for a missing preference, so both coordinates must have
        // been saved before the service starts.
        if (userLatitude != "" && userLongitude != "") {
          // If the main handler is null, nothing is posted and the service is not started.
          SasslaApp.mainHandler?.post() {
            startRefreshService(context)
          }
        }

      } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        println("${logTag}Ocurrió un error al iniciar servicio EBS: ${e.localizedMessage}")
      }
    }
  }
}
