/*
 * Plays one alert tone from a foreground service. onCreate publishes runningService and starts a
 * HandlerThread. onStartCommand reads the parcelled alert, picks a screen and a channel, and posts
 * the notification with its actions. It then queues playAlertTone on the handler thread and opens
 * the screen. MediaPlayer and audio-focus callbacks become messages 1000 to 1003 for
 * AlertServiceHandler. Every ending goes through destroyAlertService, and onDestroy releases the
 * player and stops the thread.
 */
package com.lorvirex.earthquake.provider.alerts

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.provider.alerts.ui.CriticalAlertActivity
import com.lorvirex.earthquake.provider.alerts.ui.HighPriorityAlertActivity
import com.lorvirex.earthquake.provider.sap.receiver.main.AlertServiceData
import com.lorvirex.earthquake.provider.sap.receiver.main.PushMessageType
import logging.ErrorLogger
import app.notification.NotificationChannelManager
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import notifications.NotificationId

/**
 * Sounds one SAP alert: started with an AlertServiceData under ALERT_PARCEL_PARAMETER, it runs in
 * the foreground with the alert's title and body, takes the audio focus and plays the alert tone
 * once; the media player's callbacks come back through AlertServiceHandler on its own thread. The
 * tone's end, "stop" (StopAlertReceiver) or a newer alert end it. An earthquake alert also opens
 * CriticalAlertActivity, which counts down its arrival.
 */
class AlertService : Service() {

    /**
     * Created in onCreate; all tone setup runs on its looper, away from the main thread.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: AlertServiceHandler? = null
    /**
     * Null when no tone is loaded. playAlertTone replaces it, and destroyAlertService and
     * onDestroy clear it.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var audioManager: AudioManager? = null
    /**
     * Kept only on API 26 and above, so destroyAlertService can abandon the same request.
     */
    private var focusRequest: AudioFocusRequest? = null

    /**
     * Volatile, so a read on another thread sees the alert most recently stored by onStartCommand.
     */
    @Volatile
    var alert: AlertServiceData? = null
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Published as soon as the service exists, so isRunning is already true before the first
        // command is handled.
        runningService = this
        audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        handlerThread = HandlerThread("AlertService").also { it.start() }
        // handlerThread was assigned and started on the line above, so its looper is ready.
        handler = AlertServiceHandler(this, handlerThread!!.looper)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val data = intent?.getParcelableExtra<AlertServiceData>(ALERT_PARCEL_PARAMETER)
        // A restart with a null intent, or with no parcel, ends the service at once; this is the
        // only call that passes force as true.
        if (data == null) {
            destroyAlertService(true, "AlertService.onStartCommand")
            return START_NOT_STICKY
        }
        // A newer alert overwrites the stored one; playAlertTone then restarts the tone for it.
        alert = data
        NotificationChannelManager.createChannels()
        // An alert on the critical screen sounds on the warning (or drill) channel, the others on
        // the non-critical one, whose "turn off" action is NonCriticalAlertsSettingsReceiver.
        val screen = alertScreen(data)
        val critical = screen == CriticalAlertActivity::class.java
        // Examples: a HIGH_PRIORITY alert gets NON_CRITICAL_ALERTS, an EEW drill gets
        // EARTHQUAKE_DRILLS, and a live EQW gets EARTHQUAKE_WARNING.
        val channel = when {
            !critical -> NotificationChannels.NON_CRITICAL_ALERTS
            data.drill -> NotificationChannels.EARTHQUAKE_DRILLS
            else -> NotificationChannels.EARTHQUAKE_WARNING
        }
        val builder = NotificationCompat.Builder(this, NotificationChannelManager.resolveChannelId(channel, getSystemService(NotificationManager::class.java)))
            .setSmallIcon(R.drawable.PERMANENT_NOTIFICATION_ICON)
            .setContentTitle(data.pushTitle)
            .setContentText(data.pushBody)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .addAction(0, getString(R.string.notification_close), broadcast(StopAlertReceiver::class.java))
        if (!critical) builder.addAction(0, getString(R.string.nonCriticalAlertsTurnOff), broadcast(NonCriticalAlertsSettingsReceiver::class.java))
        // An alert with no screen gets neither a content intent nor a full-screen intent, so
        // tapping its notification opens nothing.
        screen?.let {
            // Activity and broadcast PendingIntents share one request code. They stay distinct
            // because their kinds and target components differ.
            val open = PendingIntent.getActivity(this, NotificationId.ALERT_SERVICE_FOREGROUND.requestCode, screenIntent(data, it), IMMUTABLE)
            builder.setContentIntent(open).setFullScreenIntent(open, true)
        }
        startForeground(NotificationId.ALERT_SERVICE_FOREGROUND.id, builder.build())
        // Posted to the handler thread, so preparing the media does not block onStartCommand on
        // the main thread.
        handler?.post { playAlertTone() }
        screen?.let { startActivity(screenIntent(data, it)) }
        return START_NOT_STICKY
    }

    /**
     * While its tone plays, an earthquake alert (EEW, EQW, EASAS) shows on the critical alert
     * screen and a high-priority alert on its own dialog screen.
     */
    private fun alertScreen(data: AlertServiceData): Class<*>? = when (data.messageType) {
        PushMessageType.EEW, PushMessageType.EQW, PushMessageType.EASAS -> CriticalAlertActivity::class.java
        PushMessageType.HIGH_PRIORITY -> HighPriorityAlertActivity::class.java
        else -> null
    }

    private fun screenIntent(data: AlertServiceData, screen: Class<*>) =
        Intent(this, screen).putExtra(ALERT_PARCEL_PARAMETER, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun broadcast(receiver: Class<*>) =
        PendingIntent.getBroadcast(this, NotificationId.ALERT_SERVICE_FOREGROUND.requestCode, Intent(this, receiver), IMMUTABLE)

    private fun playAlertTone() {
        try {
            // Any previous player is released first, so a newer alert restarts the tone instead of
            // layering two players.
            mediaPlayer?.release()
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            requestFocus(attributes)
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(attributes)
                setDataSource(this@AlertService, Uri.parse("android.resource://$packageName/${R.raw.alerta}"))
                setOnPreparedListener { handler?.sendEmptyMessage(1000) }
                setOnCompletionListener { handler?.sendEmptyMessage(1001) }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { _, _, _ -> handler?.sendEmptyMessage(1002); true }
                // Returns at once; the prepared callback arrives later as message 1000, and
                // notifyMediaPlayerPrepared starts playback from there.
                prepareAsync()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            // Any failure during setup ends the service the same way a finished tone does.
            handleMediaPlayerCompletedFor()
        }
    }

    private fun requestFocus(attributes: AudioAttributes) {
        // Focus changes arrive on the handler thread as message 1003, with the change code in
        // arg1.
        val listener = AudioManager.OnAudioFocusChangeListener { change ->
            handler?.obtainMessage(1003, change, 0)?.sendToTarget()
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Transient focus asks other audio to pause only for the length of the tone.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(listener)
                .build()
            audioManager?.requestAudioFocus(focusRequest!!)
        } else {
            @Suppress("DEPRECATION")
            audioManager?.requestAudioFocus(listener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    /** The tone is ready: it starts playing. */
    fun notifyMediaPlayerPrepared() {
        // Does nothing if destroyAlertService has already cleared the player.
        mediaPlayer?.start()
    }

    /** The tone ended or failed: the alert's sound is over, so the service ends. */
    fun handleMediaPlayerCompletedFor() {
        destroyAlertService(false, "AlertService.handleMediaPlayerCompletedFor")
    }

    /** Losing the focus for good stops the tone; a short loss only lowers it. */
    fun handleAudioFocusChangedFor(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> destroyAlertService(false, "AlertService.handleAudioFocusChangedFor")
            // Ducking drops the tone to 30% volume in both channels.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> mediaPlayer?.setVolume(0.3f, 0.3f)
            // Regaining focus restores full volume after a duck.
            AudioManager.AUDIOFOCUS_GAIN -> mediaPlayer?.setVolume(1f, 1f)
        }
    }

    /**
     * Stops the tone and the service; from names the caller, for the log.
     */
    fun destroyAlertService(force: Boolean, from: String) {
        "destroyAlertService from $from (force: $force)"
        try {
            // stop() can throw in some player states; the exception is swallowed so release below
            // still runs.
            mediaPlayer?.stop()
        } catch (e: Exception) {
        }
        mediaPlayer?.release()
        mediaPlayer = null
        // On API 26 and above, the stored focus request is abandoned so other audio can resume.
        if (Build.VERSION.SDK_INT >= 26) {
            focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        }
        // true also removes the alert notification along with the foreground state.
        stopForeground(true)
        stopSelf()
    }

    override fun onDestroy() {
        // Releases a player that is still held when the service is destroyed without going through
        // destroyAlertService.
        mediaPlayer?.release()
        mediaPlayer = null
        // quitSafely lets messages that are already due run and then stops the looper; later sends
        // to the handler are dropped.
        handlerThread?.quitSafely()
        // Cleared only if it still points here, so a newer published instance is kept.
        if (runningService === this) runningService = null
        super.onDestroy()
    }

    companion object {
        const val ALERT_PARCEL_PARAMETER = "com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER"
        /**
         * Every PendingIntent here is immutable, and FLAG_UPDATE_CURRENT refreshes the extras of a
         * matching existing one.
         */
        private const val IMMUTABLE = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        @Volatile
        var runningService: AlertService? = null
            private set

        /**
         * True from onCreate until the published instance's onDestroy.
         */
        val isRunning: Boolean
            get() = runningService != null
    }
}
