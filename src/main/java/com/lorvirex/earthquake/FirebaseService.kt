package com.lorvirex.earthquake

import android.content.Intent
import android.os.Build

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import common.NotificationChannels
import app.preferences.PreferenceStore

/*
 * Servicio de Firebase para recepción de notificaciones.
 */
class FirebaseService : FirebaseMessagingService() {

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
    private val logTag = "SASSLA NotificationService: "

    /*
      Rutina para iniciar servicio en cierto Context.
     */
    private fun startRefreshService(service: FirebaseService) {
      // From Android O a foreground start is required when starting from the background.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        service.applicationContext.startForegroundService(
          Intent(
            service.applicationContext,
            EBSRegistrationRefresher::class.java
          )
        )
      } else {
        service.applicationContext.startService(
          Intent(
            service.applicationContext,
            EBSRegistrationRefresher::class.java
          )
        )
      }
    }

  }

  /*
   * Se invoca cuando un mensaje es recibido.
   */
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val remoteMessageData: Map<String, String> =
      remoteMessage.data
    if (remoteMessageData.isNotEmpty()) {
      // When no processor key is given, the default is "receiver-foreground", which matches
      // neither branch below, so such a message has no effect here.
      val processor = remoteMessageData["sassla-processor"] ?: "receiver-foreground"

      /*
       * Crea notificaciones con el servicio normal de notificaciones.
       */
      if (processor == "default") {
        NotificationChannels().showNotification(this, remoteMessageData)
        /*
       * Las notificaciones deberán crearse en primer plano.
       */
      } else if (processor == "default-foreground") {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // The payload is queued in static state before the service starts; a second message
          // arriving first waits behind it.
          NotificationProcessorService.NotificationProcessorServiceCompanion.setPayload(remoteMessageData)
          this.applicationContext.startForegroundService(
            Intent(this.applicationContext, NotificationProcessorService::class.java)
          )
        } else {
          NotificationProcessorService.NotificationProcessorServiceCompanion.setPayload(remoteMessageData)
          this.applicationContext.startService(
            Intent(this.applicationContext, NotificationProcessorService::class.java)
          )
        }
      }
    } else {
      println("${logTag}El mensaje no contiene información para crear notificaciones.")
    }
  }

  /**
   * Called if the token is updated. This is also called when the token
   * is initially generated.
   */

  override fun onNewToken(token: String) {
    super.onNewToken(token)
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
      // The refresh service starts only once both saved coordinates are non-empty, the same rule
      // the boot receiver applies.
      if (userLatitude != "" && userLongitude != "") {
        // If the main handler is null, the post is skipped and the service is not started for this
        // token.
        SasslaApp.Companion.mainHandler?.post() {
          startRefreshService(this@FirebaseService)
        }
      }

    } catch (e: Exception) {
      FirebaseCrashlytics.getInstance().recordException(e)
      println("${logTag}Ocurrió un error al iniciar servicio EBS: ${e.localizedMessage}")
    }
  }


}
