package com.lorvirex.earthquake

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics

import common.AlertDispatcher
import executors.BackgroundExecutor
import common.NotificationChannels

/**
 * Foreground service that checks the EBS connection once, re-arms the hourly alarm and then stops
 * itself.
 */
class EBSRegistrationRefresher: Service() {

  /*
 * Rutinas para iniciar el servicio para mantener el registro con el EBS.
 */
  companion object {
    /*
      Rutina para registrar receptor que iniciará el servicio encargado de renovar el registro
      con EBS una vez cada hora.
     */
    fun scheduleRefresh(context: Context) {
      val alarmManager = SasslaApp.alarmManager
      if (alarmManager == null) {
        FirebaseCrashlytics.getInstance().recordException(
          Throwable("EbsConnectionService: Session.alarmManager cannot be null.")
        )
        // Without the alarm manager no refresh can be scheduled, so the failure is only reported
        // and the chain of hourly checks ends here.
        return
      }

      val broadcastReceiver = EBSRegistrationRefresherReceiver::class.java
      val alarmIntent = Intent(context, broadcastReceiver)
      // The receiver matches this exact action string; changing it here without changing the
      // receiver silently stops the refresh cycle.
      alarmIntent.action = "com.lorvirex.earthquake.refresh_ebs"

      // Request code 5 and the same intent make every call resolve to the same PendingIntent, so
      // rescheduling replaces the pending alarm instead of adding another.
      val pendingIntent = PendingIntent.getBroadcast(
        context,
        5,
        alarmIntent,
        PendingIntent.FLAG_IMMUTABLE
      )
      // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
      val interval = 60 * 60 * 1000
      // Exact alarms do not repeat, so each run must call this again to keep the hourly cycle
      // going.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        alarmManager.setExactAndAllowWhileIdle(
          AlarmManager.RTC_WAKEUP,
          System.currentTimeMillis() + interval,
          pendingIntent
        )
      } else {
        alarmManager.setExact(
          AlarmManager.RTC_WAKEUP,
          System.currentTimeMillis() + interval,
          pendingIntent
        )

      }
    }

    /*
      Ejecuta verificación de conexión en un subproceso secudario.
     */
    private fun runCheckAsync(refresher: EBSRegistrationRefresher) {
      BackgroundExecutor.instance.execute { checkConnection(refresher) }
    }

    /*
     * Verifica conexión con EBS en un subproceso secundario y programa refresco y detiene servicio.
     */
    private fun checkConnection(refresher: EBSRegistrationRefresher) {
      try {
        // The next alarm is armed before the check, so a check that never calls back still leaves
        // a refresh scheduled.
        scheduleRefresh(refresher)

        /*
       * Verifica conexión con servidor EBS.
       */
        AlertDispatcher.verifyConnection(
          refresher
        ) { connectionStatus ->
          scheduleRefresh(refresher)
          // The service is stopped only once the verification callback runs; until then it stays
          // in the foreground.
          refresher.stopRefreshing()
        }

      }
      catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        println("SASSLA EBSRegistrationRefresher: Error al verificar conexión con EBS (background): ${e.localizedMessage}")
        // On failure the alarm is re-armed and the service stopped, so an error does not leave the
        // service running or end the cycle.
        scheduleRefresh(refresher)
        refresher.stopRefreshing()
      }
    }
  }



  /*
   * Crea una notificación para el servicio.
   */
  private fun startForegroundNotification() {
    // Below Android O no foreground notification is posted, since no startForegroundService call
    // on those versions needs one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannels.createChannels(this)
      /*
       * Notificación resumen del grupo de servicios.
       */
      val notification = NotificationCompat.Builder(
        this,
        "sassla-services-channel"
      )
        .setSmallIcon(R.drawable.ic_push)
        .setAutoCancel(true)
        .setColor(
          ContextCompat.getColor(
            this,
            R.color.colorPrimaryDark
          )
        )
        .setPriority(-1)
        .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
        .setGroupSummary(true)
        .build()

      /*
       * Notificación para mantener el servicio en primer plano.
       */
      val notificationExtra = NotificationCompat.Builder(
        this,
        "sassla-services-channel"
      )
        .setContentTitle("Verificando conexión con servidor")
        .setSmallIcon(R.drawable.ic_push)
        .setColor(
          ContextCompat.getColor(
            this,
            R.color.colorPrimaryDark
          )
        )
        .setPriority(-1)
        .setSound(null)
        .setVibrate(null)
        .setShowWhen(false)
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .setNotificationSilent()
        .setVisibility(1)
        .setCategory("service")
        .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
        .build()

      // The current time truncated to Int is used as the notification id; startForeground only
      // needs it to be non-zero.
      this.startForeground(
        System.currentTimeMillis().toInt(), notificationExtra
      )

      /*
       * Muestra notificación.
       */
      SasslaApp.notificationManager?.notify(10003, notification)

    }

  }

  /*
        Detiene servicio.
         */
  private fun stopRefreshing() {
    // Clears the summary notification posted under id 10003 together with the foreground
    // notification of the same group.
    NotificationChannels.clearGroup("com.lorvirex.earthquake.SERVICES_PUSH", this)
    this.stopForeground(true)
    this.stopSelf()
  }

  /* ****************************
      Métodos del servicio.
     **************************** */
  override fun onCreate() {
    super.onCreate()
    /*
     * Agrega notificación para mantener servicio vivo.
     */
    startForegroundNotification()
  }

  /**
   * Runs on every start request, including repeated alarms while the service is still alive, so
   * the notification is posted again each time.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    /*
     * Agrega notificación para mantener servicio vivo.
     */
    startForegroundNotification()
    /*
     * Ejecuta verificación de conexión en subproceso secudario.
     */
    SasslaApp.mainHandler?.post() {
      runCheckAsync(this)
    }
    // START_STICKY lets the system restart the service after it is killed, which runs a new check.
    return START_STICKY

  }

  override fun onBind(intent: Intent?): IBinder? {
    // Used only in case of bound services.
    return null
  }

}
