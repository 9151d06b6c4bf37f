/*
 * Plays alert sounds from a foreground service for two kinds of start intents: earthquake alerts,
 * whose sound depends on an estimated intensity, and typed alerts with their own time-to-live.
 * onStartCommand checks the action and the extras, then hands the work from the main handler to a
 * background executor. The worker rejects events that are too old, picks a raw sound resource, and
 * builds a fresh MediaPlayer with alarm or notification audio settings, a volume raise and an
 * audio-focus request. Playback is prepared asynchronously and starts in onPrepared. onCompletion
 * may replay the sound once, then notifies the static listener. Every finish or failure path ends
 * in resetAndStop, which releases the player and focus, clears all the volatile state, drops the
 * static instance and stops the service.
 */
package com.lorvirex.earthquake

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.AlertAudioListener
import executors.BackgroundExecutor
import common.IntensityCalculator
import common.NotificationChannels
import app.preferences.PreferenceStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The service is itself the completion, error and prepared listener, so every MediaPlayer it
 * creates reports back to onPrepared, onCompletion and onError in this class.
 */
class AlertAudioService : Service(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener {

    /**
     * There is only one player at a time: each play call stops and releases the previous one
     * before creating a new one, and resetAndStop releases it and sets it back to null.
     */
    @Volatile
    private var mediaPlayer: MediaPlayer? = null
    @Volatile
    private var notificationManager: NotificationManager? = null
    /**
     * Set only on API 26+ when attributes are present, and kept here so that the next play call or
     * resetAndStop can abandon the same request object.
     */
    @Volatile
    private var audioFocusRequest: AudioFocusRequest? = null
    @Volatile
    private var audioManager: AudioManager? = null
    @Volatile
    private var focusChangeListener: AudioManager.OnAudioFocusChangeListener? = null
    /**
     * Together with repeatAlert this allows exactly one replay: replaying becomes true when the
     * second play-through starts, so the next completion ends the alert.
     */
    @Volatile
    private var replaying: Boolean = false
    /**
     * True on the earthquake path for every intensity except IMPERCEPTIBLE, MUY LIGERO and LIGERO;
     * always false on the typed-alert path.
     */
    @Volatile
    private var repeatAlert: Boolean = false
    /**
     * Used to validate intensity labels and to map a label to a raw sound file name.
     */
    @Volatile
    private var intensityMapper = IntensityCalculator()
    /**
     * Read only for the "dnd" mode in requestFocusIfAllowed.
     */
    @Volatile
    private var preferences = PreferenceStore

    companion object {
        /**
         * Set in onCreate and onStartCommand and cleared in resetAndStop, so the service getter
         * reads null once teardown has run.
         */
        @Volatile
        private var instance: AlertAudioService? = null
        /**
         * Static and not tied to a service instance, so a listener set once stays in place across
         * service restarts until it is replaced or set to null.
         */
        private var callback: AlertAudioListener? = null
        val service: AlertAudioService?
            get() = instance
        private val logPrefix = "SISMOAPP AlertAudioService: "

        /**
         * Passing null detaches the listener; onCompletion then finishes without notifying anyone.
         */
        fun setListener(listener: AlertAudioListener?) {
            callback = listener
        }
    }

    /**
     * @see android.app.Service.onBind
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Binding is not supported, so the service can only be driven through start intents.
        return null
    }

    /**
     * @see android.media.MediaPlayer.OnCompletionListener.onCompletion
     */
    override fun onCompletion(mp: MediaPlayer?) {
        if (mp != null) {
            // Worked case: when repeatAlert is true, the first completion sets replaying and
            // restarts the same prepared player, and the second completion takes the else branch,
            // so a repeating alert plays twice in all.
            if (repeatAlert && !replaying) {
                replaying = true
                mp.start()
            } else {
                replaying = false
                try {
                    // A listener exception is recorded and logged instead of thrown, so
                    // resetAndStop below still runs and the service still stops.
                    callback?.onAlertFinished()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    println("${logPrefix}Error al llamar interfaz: ${e.localizedMessage}")
                }
                resetAndStop()
            }
        }
    }

    /**
     * @see android.app.Service.onCreate
     */
    override fun onCreate() {
        // Publishes the instance and goes to the foreground as soon as the service is created,
        // before any command is handled.
        instance = this
        startForegroundNotification()
    }

    /**
     * @see android.media.MediaPlayer.OnErrorListener.onError
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and the replay and listener logic is skipped.
        println("${logPrefix}Error al reproducir audio: $what")
        resetAndStop()
        return true
    }

    /**
     * @see android.media.MediaPlayer.OnPreparedListener.onPrepared
     */
    override fun onPrepared(mp: MediaPlayer?) {
        // prepareAsync is used, so playback can only begin here, once preparation has finished.
        mp?.start()
    }

    /**
     * @see android.app.Service.onStartCommand
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command: each new intent re-publishes the instance and refreshes the
        // foreground notification.
        instance = this
        startForegroundNotification()

        // The earthquake action needs a String "estimated-intensity", a String "date" and a
        // Boolean "drill"; a missing or wrongly typed extra logs a message and stops the service.
        if (intent != null && intent.action == "com.lorvirex.earthquake.create_alert_sound") {
            if (intent.extras != null && instance != null) {
                if ((intent.extras as Bundle).get("estimated-intensity") is String) {
                    if ((intent.extras as Bundle).get("date") is String) {
                        if ((intent.extras as Bundle).get("drill") is Boolean) {

                            // The parsing and player setup run on the background executor, so
                            // onStartCommand returns right away; the post only happens when the
                            // main handler is non-null.
                            SasslaApp.mainHandler?.post {
                                BackgroundExecutor.instance.execute {

                                    notificationManager =
                                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                                    // The extras are read again inside the closure, with defaults,
                                    // although their types were already checked above.
                                    val isDrill = (intent.extras as Bundle).get("drill") as? Boolean ?: false

                                    val intensity = (intent.extras as Bundle).get("estimated-intensity") as? String ?: "none"

                                    // The pattern has no zone, so the date is read in the device's
                                    // default time zone; if parsing fails, a fixed fallback
                                    // timestamp is used instead of aborting, and the age check
                                    // below decides.
                                    val date = try {
                                        SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            Locale.US
                                        ).parse((intent.extras as Bundle).getString("date") as String)
                                    } catch (e: Exception) {
                                        val fallbackDate = SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            Locale.US
                                        ).parse("2019-01-01T00:00:00")
                                        println("${logPrefix}Error al decodificar fecha del evento sísmico: ${e.localizedMessage}")
                                        fallbackDate
                                    }

                                    if (intensityMapper.isValidIntensity((intent.extras as Bundle).get("estimated-intensity") as? String ?: "none")) {
                                        // Plays only if at most 15 whole seconds have passed since
                                        // the event date; for example, 12,400 ms gives 12 and
                                        // plays, while 16,000 ms gives 16 and stops. A future date
                                        // gives a negative age and also passes.
                                        if (TimeUnit.MILLISECONDS.toSeconds(
                                                Date().time - (date as Date).time
                                            ) <= 15
                                        ) {

                                            repeatAlert =
                                                intensity != "IMPERCEPTIBLE" && intensity != "MUY LIGERO" && intensity != "LIGERO"

                                            replaying = false
                                            // A drill uses the "drill" sound only for intensities
                                            // outside the five lowest labels listed. For example,
                                            // a drill at MODERADO still gets the intensity sound
                                            // from intensityMapper, as any non-drill event does.
                                            playAlertSound(
                                                if (isDrill && intensity != "IMPERCEPTIBLE" && intensity != "MUY LIGERO" && intensity != "LIGERO" && intensity != "MODERADO" && intensity != "MODERADO FUERTE") {
                                                    "drill"
                                                } else {
                                                    intensityMapper.soundForIntensity(intensity)
                                                },
                                                intensity
                                            )

                                        } else {
                                            // Logs the age in seconds, worked out the same way as
                                            // in the check above, before stopping.
                                            println("${logPrefix}El evento sísmico ya no es vigente: Retraso de ${
                                                TimeUnit.MILLISECONDS.toSeconds(
                                                    Date().time - date.time
                                                )
                                            }seg.")
                                            resetAndStop()
                                        }

                                    } else {
                                        println("${logPrefix}Error al crear sonido de alerta: Intensidad esperada inválida.")
                                        resetAndStop()
                                    }

                                }
                            }


                        } else {
                            println("${logPrefix}Error al crear sonido de alerta: Sin información.")
                            resetAndStop()
                        }
                    } else {
                        println("${logPrefix}Error al crear sonido de alerta: Sin información.")
                        resetAndStop()
                    }
                } else {
                    println("${logPrefix}Error al crear sonido de alerta: Sin información.")
                    resetAndStop()
                }
            } else {
                println("${logPrefix}Error al crear sonido de alerta: La solicitud está incompleta.")
                resetAndStop()
            }
        } else if (intent != null && intent.action == "com.lorvirex.earthquake.create_eas_alert_sound") {
            if (intent.extras != null && instance != null) {
                if ((intent.extras as Bundle).get("type") is String) {
                    if ((intent.extras as Bundle).get("date") is String) {
                        if ((intent.extras as Bundle).get("ttl") is Int) {

                            SasslaApp.mainHandler?.post {
                                BackgroundExecutor.instance.execute {

                                    notificationManager =
                                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                                    val type = (intent.extras as Bundle).get("type") as? String ?: "none"

                                    // "ttl" is known to be an Int at this point, so getInt returns
                                    // the value that was sent.
                                    val ttlDuration = (intent.extras as Bundle).getInt("ttl")

                                    val date = try {
                                        SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            Locale.US
                                        ).parse((intent.extras as Bundle).getString("date") as String)
                                    } catch (e: Exception) {
                                        val fallbackDate = SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            Locale.US
                                        ).parse("2019-01-01T00:00:00")
                                        println("${logPrefix}Error al decodificar fecha del evento sísmico: ${e.localizedMessage}")
                                        fallbackDate
                                    }

                                    // The time window comes from the intent instead of the fixed
                                    // 15 seconds; for example, with ttl 60, an event 45 seconds
                                    // old plays and one 61 seconds old stops the service.
                                    if (TimeUnit.MILLISECONDS.toSeconds(
                                            Date().time - (date as Date).time
                                        ) <= ttlDuration
                                    ) {

                                        // Typed alerts never repeat: the first completion goes
                                        // straight to the listener and teardown.
                                        repeatAlert = false

                                        replaying = false
                                        playEasSound(type)

                                    } else {
                                        println("${logPrefix}El evento sísmico ya no es vigente: Retraso de ${
                                            TimeUnit.MILLISECONDS.toSeconds(
                                                Date().time - date.time
                                            )
                                        }seg.")
                                        resetAndStop()
                                    }

                                }
                            }


                        } else {
                            println("${logPrefix}Error al crear sonido de alerta: Sin información.")
                            resetAndStop()
                        }
                    } else {
                        println("${logPrefix}Error al crear sonido de alerta: Sin información.")
                        resetAndStop()
                    }
                } else {
                    println("${logPrefix}Error al crear sonido de alerta: Sin información.")
                    resetAndStop()
                }
            } else {
                println("${logPrefix}Error al crear sonido de alerta: La solicitud está incompleta.")
                resetAndStop()
            }
        } else {
            println("${logPrefix}Error al crear soinido de alerta: Acción inválida.")
            resetAndStop()
        }
        // If the process is killed before stopSelf, the system restarts the service and redelivers
        // the last intent, which goes through the same age check again.
        return Service.START_REDELIVER_INTENT
    }

    /**
     * This is the single teardown path, used on completion, on player errors and on every
     * validation failure. It posts the foreground notification again, releases the player and
     * audio focus, clears all shared fields, cancels the notification group and then stops.
     */
    fun resetAndStop() {
        startForegroundNotification()
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.takeIf { it.isPlaying }?.stop()
                // The listeners are detached before release so that no callback from this player
                // reaches onCompletion or onError after it has been torn down.
                mediaPlayer?.setOnCompletionListener(null)
                mediaPlayer?.setOnErrorListener(null)
                mediaPlayer?.setOnPreparedListener(null)
                mediaPlayer?.release()
                mediaPlayer = null
            }

            if (Build.VERSION.SDK_INT >= 26) {
                if (audioFocusRequest != null && audioManager != null) {
                    // Only the API 26+ request object is abandoned here; a focus request made
                    // through the older listener-based API is not passed back.
                    audioManager?.abandonAudioFocusRequest(audioFocusRequest as AudioFocusRequest)
                }
            }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            println("${logPrefix}Ocurrió un error al hacer reset: $e")
        }
        mediaPlayer = null
        notificationManager = null
        audioManager = null
        replaying = false
        repeatAlert = false
        focusChangeListener = null
        if (Build.VERSION.SDK_INT >= 26) {
            audioFocusRequest = null
        }
        // Cancels the group that both foreground-service notifications were posted under,
        // including the summary.
        NotificationChannels.cancelGroup("com.lorvirex.earthquake.SERVICES_PUSH", this)
        instance = null
        // Passing true also removes the ongoing notification that kept the service in the
        // foreground.
        stopForeground(true)
        stopSelf()
    }

    /**
     * Only runs on API 26 and later, so older devices never call startForeground here. It builds a
     * group summary and a silent, ongoing notification in the same group. The channels are created
     * before startForeground uses the ongoing one, and the summary is then posted with notify.
     */
    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Group summary for the service notifications
            val notification = NotificationCompat.Builder(
                this,
                "sassla-services-channel"
            ).setSmallIcon(R.drawable.ic_push)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setPriority(-1)
                .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
                .setGroupSummary(true)
                .build()

            // Notification that keeps the service in the foreground
            val channelBuilder = NotificationCompat.Builder(
                this,
                "sassla-services-channel"
            )
                .setContentTitle("SISMOAPP está sonando")
                .setSmallIcon(R.drawable.ic_push)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setPriority(-1)
                .setSound(null)
                .setVibrate(null)
                .setShowWhen(false)
                .setOngoing(true)
                .setNotificationSilent()
                .setVisibility(1)
                .setCategory("progress")
                .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
            val channel = channelBuilder.build()
            NotificationChannels.createChannels(this)
            startForeground(
                5,
                channel
            )

            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.notify(
                10003,
                notification
            )
        }
    }

    /**
     * Needs notificationManager, which the worker in onStartCommand sets just before calling; if
     * it is null, the service stops without playing.
     */
    private fun playEasSound(type: String) {
        if (notificationManager != null) {
            try {
                // Cargar el sonido
                if (mediaPlayer != null) {
                    mediaPlayer?.takeIf { it.isPlaying }?.stop()
                }

                mediaPlayer?.release()
                mediaPlayer = null
                mediaPlayer = MediaPlayer()
                // The partial wake lock keeps the CPU running during playback while the screen is
                // off.
                mediaPlayer?.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)
                audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // The listener does nothing, but it must be non-null because
                // setMaxVolumeAndRequestFocus dereferences it with !!.
                focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange: Int ->

                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Drops any focus request left from an earlier play before a new one is made.
                    if (audioFocusRequest != null) {
                        audioManager?.abandonAudioFocusRequest(audioFocusRequest as AudioFocusRequest)
                    }
                }

                // Typed alerts always use alarm usage and the alarm stream, and always raise the
                // volume and request focus, without reading the "dnd" preference.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val audioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setLegacyStreamType(AudioManager.STREAM_ALARM)
                        .build()
                    mediaPlayer?.setAudioAttributes(audioAttributes)

                    setMaxVolumeAndRequestFocus(
                        audioManager!!,
                        notificationManager!!,
                        audioAttributes,
                        AudioManager.STREAM_ALARM
                    )
                } else {
                    mediaPlayer?.setAudioStreamType(AudioManager.STREAM_ALARM)
                    setMaxVolumeAndRequestFocus(
                        audioManager!!,
                        notificationManager!!,
                        null,
                        AudioManager.STREAM_ALARM
                    )
                }

                // Maps the alert type to a raw resource name: TSW and TSA share one sound, and any
                // unknown type falls back to "default_notification".
                val soundFileName: String = when (type) {
                    "DEFAULT" -> "eas_default"
                    "EQW" -> "eas_earthquake"
                    "TSW" -> "eas_tsunami"
                    "TSA" -> "eas_tsunami"
                    "LOW-PRIORITY" -> "eas_low_priority"
                    "OTHER-DISASTER" -> "eas_disaster"
                    else -> "default_notification"
                }

                // The android.resource URI resolves the raw resource by name within this app's
                // package.
                mediaPlayer?.setDataSource(
                    this,
                    Uri.parse("android.resource://$packageName/raw/$soundFileName")
                )
                mediaPlayer?.setOnCompletionListener(this)
                mediaPlayer?.setOnErrorListener(this)
                mediaPlayer?.setOnPreparedListener(this)
                // Playback begins in onPrepared; a failure during setup lands in the catch block
                // and stops the service.
                mediaPlayer?.prepareAsync() // prepare async to not block main thread
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                println("${logPrefix}Ocurrió un error al reproducir audio: ${e.localizedMessage}")
                resetAndStop()
            }
        } else {
            println("${logPrefix}Error al iniciar sonido.")
            resetAndStop()
        }
    }

    /**
     * Follows the same player setup as playEasSound, but the stream depends on the intensity, and
     * the volume raise and focus request depend on the user's "dnd" preference.
     */
    private fun playAlertSound(fileName: String, intensity: String) {
        if (notificationManager != null) {
            try {
                // Cargar el sonido
                if (mediaPlayer != null) {
                    mediaPlayer?.takeIf { it.isPlaying }?.stop()
                }

                mediaPlayer?.release()
                mediaPlayer = null
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)
                audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange: Int ->

                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (audioFocusRequest != null) {
                        audioManager?.abandonAudioFocusRequest(audioFocusRequest as AudioFocusRequest)
                    }
                }

                if (intensityMapper.isValidIntensity(intensity)) {
                    // IMPERCEPTIBLE, MUY LIGERO and LIGERO play on the notification stream with
                    // notification usage; every other valid intensity plays on the alarm stream.
                    if (intensity != "IMPERCEPTIBLE" && intensity != "MUY LIGERO" && intensity != "LIGERO") {
                        val streamType = AudioManager.STREAM_ALARM
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setLegacyStreamType(streamType)
                                .build()
                            mediaPlayer?.setAudioAttributes(audioAttributes)

                            // The volume may only be raised and focus requested when the
                            // preference allows it for this intensity; otherwise the sound plays
                            // at the current stream volume.
                            requestFocusIfAllowed(
                                intensity,
                                audioAttributes,
                                notificationManager!!,
                                streamType
                            )
                        } else {
                            mediaPlayer?.setAudioStreamType(streamType)
                            requestFocusIfAllowed(
                                intensity,
                                null,
                                notificationManager!!,
                                streamType
                            )
                        }
                    } else {
                        val streamType = AudioManager.STREAM_NOTIFICATION
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setLegacyStreamType(streamType)
                                .build()
                            mediaPlayer?.setAudioAttributes(audioAttributes)
                            requestFocusIfAllowed(
                                intensity,
                                audioAttributes,
                                notificationManager!!,
                                streamType
                            )
                        } else {
                            mediaPlayer?.setAudioStreamType(streamType)
                            requestFocusIfAllowed(
                                intensity,
                                null,
                                notificationManager!!,
                                streamType
                            )
                        }
                    }
                } else {
                    println("${logPrefix}Error al crear alerta: Intensidad inválida.")
                    resetAndStop()
                }

                mediaPlayer?.setDataSource(
                    this,
                    Uri.parse("android.resource://$packageName/raw/$fileName")
                )
                mediaPlayer?.setOnCompletionListener(this)
                mediaPlayer?.setOnErrorListener(this)
                mediaPlayer?.setOnPreparedListener(this)
                mediaPlayer?.prepareAsync() // prepare async to not block main thread
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                println("${logPrefix}Ocurrió un error al reproducir audio: ${e.localizedMessage}")
                resetAndStop()
            }
        } else {
            println("${logPrefix}Error al iniciar sonido.")
            resetAndStop()
        }
    }

    /**
     * Reads "dnd", with "only_risk_earthquakes" as the default. "all_earthquakes" always raises
     * the volume; "all_perceptible_earthquakes" skips IMPERCEPTIBLE; "only_risk_earthquakes" skips
     * the three lowest labels; any other stored value skips all of them. For example, the default
     * mode with LIGERO leaves the volume and focus untouched.
     */
    private fun requestFocusIfAllowed(
        intensity: String,
        attributes: AudioAttributes?,
        nm: NotificationManager,
        streamType: Int
    ) {
        val mode = preferences.getString("dnd", "only_risk_earthquakes")
        when (mode) {
            "all_earthquakes" -> setMaxVolumeAndRequestFocus(
                audioManager!!,
                nm,
                attributes,
                streamType
            )

            "all_perceptible_earthquakes" -> {
                if (intensity != "IMPERCEPTIBLE") {
                    setMaxVolumeAndRequestFocus(
                        audioManager!!,
                        nm,
                        attributes,
                        streamType
                    )
                }
            }
            "only_risk_earthquakes" -> {
                if (intensity != "IMPERCEPTIBLE" && intensity != "MUY LIGERO" && intensity != "LIGERO") {
                    setMaxVolumeAndRequestFocus(
                        audioManager!!,
                        nm,
                        attributes,
                        streamType
                    )
                }
            }
        }
    }

    /**
     * Sets the given stream to its maximum with flag 0, so no volume UI is shown. On Android M and
     * later it does this only when the app has notification policy access. It then requests
     * permanent focus, and the result of that request is not checked, so playback goes ahead
     * either way.
     */
    private fun setMaxVolumeAndRequestFocus(
        am: AudioManager,
        nm: NotificationManager,
        attributes: AudioAttributes?,
        streamType: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (nm.isNotificationPolicyAccessGranted) {
                am.setStreamVolume(
                    streamType,
                    am.getStreamMaxVolume(streamType),
                    0
                )
            }
        } else {
            am.setStreamVolume(
                streamType,
                am.getStreamMaxVolume(streamType),
                0
            )
        }

        // Attributes are null only on the pre-Lollipop paths, which always take the older
        // stream-based request below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && attributes != null) {
            // The request is stored in the field so that resetAndStop or the next play call can
            // abandon it. It also accepts delayed focus gain, so a request that is not granted at
            // once may be granted later.
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(focusChangeListener!!)
                .build()
            am.requestAudioFocus(audioFocusRequest!!)
        } else {
            am.requestAudioFocus(
                focusChangeListener!!,
                streamType,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
    }
}
