/*
 * Foreground service that shows one queued notification payload per start and then stops.
 * NotificationProcessorReceiver calls setPayload before starting the service, so the companion
 * queue is filled first. On Android O and later, onCreate and onStartCommand both put the service
 * in the foreground, which startForegroundService requires. onStartCommand then polls one payload,
 * hands it to NotificationChannels, and calls finishService to cancel the services group and stop.
 */
package com.lorvirex.earthquake

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import common.NotificationChannels
import java.util.concurrent.ConcurrentLinkedQueue

class NotificationProcessorService : Service()
{
    override fun onCreate()
    {
        super.onCreate()
        startForegroundNotification()
    }

    /**
     * Calls startForegroundNotification on every start, not only in onCreate, so each start of an
     * already created service posts both notifications again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        startForegroundNotification()
        try
        {
            // Takes the oldest payload that setPayload queued; each start shows one.
            val payload = pendingPayloads.poll()
            when (payload != null)
            {
                true ->
                {
                    NotificationChannels().showNotification(
                        applicationContext,
                        payload!!
                    )
                    // Every branch calls finishService, which stops the service after a single
                    // pass.
                    finishService()
                }
                else ->
                {
                    println("${LOG_PREFIX}No se especificó la carga útil de notificación.")
                    finishService()
                }
            }
        }
        catch (e: Exception)
        {
            println("${LOG_PREFIX}Error al iniciar servicio: ${e.localizedMessage}")
            finishService()
        }
        // START_STICKY lets the system restart the service. A restart shows a payload still
        // queued, or only logs and stops.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder?
    {
        return null
    }

    /**
     * Does nothing below Android O. Otherwise it makes sure the channels exist, posts a silent
     * group summary under ID 10003, and goes foreground with an ongoing, silent notification under
     * ID 7. Both notifications use the services channel and the same group.
     */
    private fun startForegroundNotification()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channels must exist before anything is posted on sassla-services-channel.
            NotificationChannels.createChannels(this)
            val silentNotification = NotificationCompat.Builder(
                this,"sassla-services-channel"
            )
                .setSmallIcon(R.drawable.ic_push)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(
                    this, R.color.colorPrimaryDark)
                )
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
                .setGroupSummary(true).build()
            val foregroundNotificationBuilder = NotificationCompat.Builder(
                this,
                "sassla-services-channel"
            )
            foregroundNotificationBuilder.setContentTitle("Mensaje entrante")
                .setSmallIcon(R.drawable.ic_push)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setPriority(NotificationCompat.PRIORITY_LOW)
            val notification = foregroundNotificationBuilder
                .setSound(null)
                .setVibrate(null)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setNotificationSilent()
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
                .build()
            startForeground(7, notification)
            val notificationService = getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as? NotificationManager
            notificationService?.notify(
                10003,
                silentNotification
            )
        }
    }

    /**
     * Cancels by the group key that both notifications use, removes the foreground notification
     * and stops the service. It runs after every start, with or without a payload.
     */
    private fun finishService()
    {
        NotificationChannels.cancelNotification(
            "com.lorvirex.earthquake.SERVICES_PUSH",
            this
        )
        stopForeground(true)
        stopSelf()
    }

    companion object NotificationProcessorServiceCompanion
    {
        private const val LOG_PREFIX = "SASSLA NotificationProcessorService: "

        // Kept in the companion so the receiver can hand the payloads over before the service
        // instance exists; a second push before the service starts waits behind the first.
        private val pendingPayloads = ConcurrentLinkedQueue<Map<String, String>>()

        // Appends to a thread-safe queue, so payloads from several broadcasts are shown one per
        // start, in arrival order.
        fun setPayload(payload: Map<String, String>)
        {
            pendingPayloads.add(payload)
        }
    }
}
