/*
 * Runs the device side of earthquake and emergency alerts: command intents are put on a small
 * channel and one coroutine handles them in order, dispatching on the intent action to create,
 * silence, show or close an alert. Creating an alert checks the extras and the time policy, closes
 * any alert still running, then starts the widget loop, the notification or countdown with
 * overlay, the sound, an auto-close timer and, for warnings, the torch strobe. Each of these
 * background tasks is held in a Job field so later steps can cancel and join it. alertState goes
 * from idle to alerting, optionally to audio stopped, and back to idle on close. The alarm volume
 * and ringer mode are saved before the first raise and restored only by a full close.
 */
package app.alertmanager

import logging.ErrorLogger
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import cn.AlertStartListener
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.provider.widgets.MiniSemaphoreWidgetProvider
import concurrency.AppScope
import dn.VolumeController
import app.notification.NotificationFactory
import app.alerts.NotificationId
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.alarm.AlertPlayer
import app.audio.ApplicationAudioRequest
import app.time.AlertTimeValidator
import app.speech.SpeechManager
import alert.AlertMessage
import app.cloudmessage.WakeLockManager
import app.lorvitia.CloudMessageHistory
import alert.overlay.AlertOverlay
import app.torch.TorchController

object AlertManager {

    /**
     * alertState values; STATE_AUDIO_STOPPED still counts as an active alert in isAlertActive,
     * only STATE_IDLE does not.
     */
    private const val STATE_IDLE = 0
    private const val STATE_ALERTING = 1
    private const val STATE_AUDIO_STOPPED = 2

    private var alertState = STATE_IDLE
    /**
     * Each job field holds at most one running job: every start method cancels and joins the
     * previous job before assigning a new one.
     */
    private var countdownJob: Job? = null
    private var autoCloseJob: Job? = null
    private var lightAlertJob: Job? = null
    private var alertLoopJob: Job? = null

    // Volume values saved before an alert raises them, restored when the alert is closed
    private var savedAlarmVolume: Int? = null
    private var savedRingerMode: Int? = null

    // Commands are handled one after the other by a single consumer
    private val commands = Channel<Intent>(5)

    /**
     * Runs on first access of the object, so the consumer exists before any queued intent is read;
     * each handler is awaited before the next intent is taken, so suspend handlers such as
     * closeAlert finish before the next command starts.
     */
    init {
        AppScope.scope.launch {
            for (intent in commands) {
                when (intent.action) {
                    "com.lorvirex.earthquake.CREATE_EQW_ALERT" -> createEqwAlert(intent)
                    "android.media.VOLUME_CHANGED_ACTION" -> onVolumeChanged(intent)
                    "com.lorvirex.earthquake.ACTION_STOP_ALERT_AUDIO" -> stopAlertAudio(intent)
                    "com.lorvirex.earthquake.ACTION_POP_UP_ALERT" -> showPopUpAlert(intent)
                    "com.lorvirex.earthquake.TEST_POPUP_ALERT" -> showTestPopUpAlert(intent)
                    "com.lorvirex.earthquake.CREATE_EAS_ALERT" -> createEasAlert(intent)
                    "com.lorvirex.earthquake.ACTION_CLOSE_ALERT" -> closeAlert(intent, true)
                    "com.lorvirex.earthquake.ACTION_CLOSE_POP_UP_ALERT" -> closePopUpAlert(intent)
                    else -> Log.e("AlertManager", "Invalid command: $intent")
                }
            }
        }
    }

    /**
     * Queues a command intent.
     * @return whether the command was accepted by the queue.
     */
    fun isValidIntent(intent: Intent): Boolean {
        intent.toString()
        // trySend never suspends; it fails when the buffer is full or the channel is closed.
        return commands.trySend(intent).isSuccess
    }

    /**
     * Reads the raw state outside the lock that isAlertActive takes.
     */
    internal fun getAlertState(): Int = alertState

    fun isAlertActive(): Boolean {
        synchronized(this) {
            // An alert that was only silenced stays active, so a further volume key press calls
            // stopAlertAudio again.
            return alertState == STATE_ALERTING || alertState == STATE_AUDIO_STOPPED
        }
    }

    private suspend fun createEasAlert(intent: Intent) {
        intent.toString()
        try {
            // A missing context throws into the catch below, so the failure is logged and the
            // finally block still ends the wakeful intent.
            if (ApplicationCore.context == null) {
                throw ApplicationCore.mainContextNullError
            }
            // Early returns here and below still run the finally block, so the wakeful intent is
            // ended on every path.
            val extras = intent.extras ?: return
            // The safe casts turn an extra of the wrong type into null, which drops the alert just
            // like a missing extra.
            val notification = extras.get("com.lorvirex.earthquake.usecases.eqw.NOTIFICATION_DATA_EXTRA")
                as? CloudMessageType.Notification
            val notificationId = extras.get("android.intent.extra.KEY_EVENT") as? Int
            val timePolicy = extras.get("com.lorvirex.earthquake.usecases.eqw.TIME_POLICY_EXTRA")
                as? CloudMessageTimePolicy
            if (notification == null || notificationId == null || timePolicy == null) {
                notification.toString()
                timePolicy.toString()
                return
            }
            // Missing origin fields are passed as fallback values; an alert the validator rejects
            // is dropped before any state or job is touched.
            if (!AlertTimeValidator.isStillValid(
                    timePolicy.originTimestampInMills ?: 0L,
                    timePolicy.originDate ?: "",
                    timePolicy.timeToLiveInSec
                )
            ) {
                timePolicy.toString()
                return
            }

            // A running alert is replaced by the new one
            if (alertState != STATE_IDLE) {
                // A partial close stops the sound, torch, countdown and auto-close jobs, keeps the
                // saved volume values and sets the state to idle in its finally block; the next
                // line then sets it to alerting again.
                closeAlert(null, false)
            }
            alertState = STATE_ALERTING
            // startAlertLoop cancels the loop the partial close left running, so only one loop
            // runs.
            startAlertLoop()
            AlertStartListener.onAlertStarted()
            // The old notification with this id is cancelled before the new one is posted under
            // the same id.
            ApplicationCore.notificationManager?.cancel(notificationId)
            notifyAlertNotification(notification, notificationId, timePolicy)
            scheduleAutoClose(null)

            val soundUri = notification.notificationChannel.soundUri
            // With a sound URI the text goes along as the utterance of that sound; without one the
            // text is only spoken.
            if (soundUri != null) {
                playAlertSound(null, null, soundUri, "${notification.title}: ${notification.body}")
            } else {
                SpeechManager.enqueueRequest(AlertMessage("${notification.title}: ${notification.body}"))
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            WakeLockManager.endWakefulIntent(intent)
        }
    }

    private suspend fun createEqwAlert(intent: Intent) {
        intent.toString()
        try {
            if (ApplicationCore.context == null) {
                throw ApplicationCore.mainContextNullError
            }
            val extras = intent.extras ?: return
            val eqwData = extras.get("com.lorvirex.earthquake.usecases.eqw.EQW_DATA_EXTRA")
                as? CloudMessageDataEqw
            val timePolicy = extras.get("com.lorvirex.earthquake.usecases.eqw.TIME_POLICY_EXTRA")
                as? CloudMessageTimePolicy
            // Absent drill flag means a real alert.
            val isDrill = extras.getBoolean("com.lorvirex.earthquake.usecases.eqw.IS_DRILL_EXTRA", false)
            if (eqwData == null || timePolicy == null) {
                eqwData.toString()
                timePolicy.toString()
                return
            }
            if (!AlertTimeValidator.isStillValid(
                    timePolicy.originTimestampInMills ?: 0L,
                    timePolicy.originDate ?: "",
                    timePolicy.timeToLiveInSec
                )
            ) {
                timePolicy.toString()
                return
            }

            // A running alert is replaced by the new one
            if (alertState != STATE_IDLE) {
                closeAlert(null, false)
            }
            alertState = STATE_ALERTING
            val zone = AlertLevel.zoneOf(eqwData)
            startAlertLoop(zone)
            AlertStartListener.onAlertStarted()
            // Unlike the EAS path, every notification of the app is cleared here, not only one id.
            ApplicationCore.notificationManager?.cancelAll()

            // Picks the callout sound and the user's distance per data variant; variants without a
            // known source get neither, and the region variant's callout is a string that is
            // parsed into a Uri.
            val (callout, distanceKm) = when (eqwData) {
                is CloudMessageDataEqw.FromEsdecaCheckRadius ->
                    eqwData.fromEsdeca.region.callout to eqwData.distanceUserEsdecaInKm
                is CloudMessageDataEqw.FromRegionCheckLocalIntensity ->
                    eqwData.fromRegion.callout?.let { Uri.parse(it) } to eqwData.distanceUserRegionInKm
                is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer ->
                    eqwData.fromEsdeca.region.callout to eqwData.distanceUserEsdecaInKm
                is CloudMessageDataEqw.FromEasasCheckRadius,
                is CloudMessageDataEqw.FromUnknownOriginRadiusCheckedOnServer -> null to null
                is CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius ->
                    eqwData.fromEsdeca.region.callout to eqwData.distanceUserEsdecaInKm
                is CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer ->
                    eqwData.fromEsdeca.region.callout to eqwData.distanceUserEsdecaInKm
                is CloudMessageDataEqw.NonCritical.FromUnknownOriginRadiusCheckedOnServer -> null to null
            }

            // Without a distance the alert gets a fixed notification and widgets marked important;
            // with a distance a countdown job and the overlay take over instead.
            if (distanceKm == null) {
                showEqwNotification(zone, eqwData, timePolicy, isDrill)
                updateSemaphoreWidgets(eqwData, timePolicy, isDrill, true)
            } else {
                startCountdown(zone, eqwData, distanceKm, timePolicy, isDrill)
                AlertOverlay.displayAlert()
            }

            playAlertSound(zone, callout)
            scheduleAutoClose(zone)
            // The torch strobes only for WARNING and higher; lower zones get sound and
            // notification only.
            if (zone.level >= AlertLevel.Zone.WARNING.level) {
                startLightAlert()
            }
            // History is written last, so an alert that throws in an earlier step is logged but
            // not recorded.
            CloudMessageHistory.add(CloudMessageData(CloudMessageType.Eqw(eqwData, isDrill), timePolicy, null))
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            WakeLockManager.endWakefulIntent(intent)
        }
    }

    private fun showPopUpAlert(intent: Intent) {
        intent.toString()
        try {
            // A missing or non-Boolean extra means the overlay is not forced.
            val ignorePreference = intent.extras?.get("com.lorvirex.earthquake.IGNORE_PREFERENCE_EXTRA") as? Boolean
            AlertOverlay.displayAlert(forced = ignorePreference ?: false)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            WakeLockManager.endWakefulIntent(intent)
        }
    }

    /**
     * Silences the running alert while keeping it active.
     */
    private suspend fun stopAlertAudio(intent: Intent?) {
        intent.toString()
        try {
            // Only the sound, speech, auto-close timer and torch stop here; the countdown, the
            // alert loop and the raised volume stay until closeAlert.
            alertState = STATE_AUDIO_STOPPED
            cancelAutoCloseJob()
            cancelLightAlertJob()
            AlertPlayer.enqueueDefault()
            SpeechManager.requestStop()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            // Called with null from onVolumeChanged, whose own finally ends that intent.
            if (intent != null) {
                WakeLockManager.endWakefulIntent(intent)
            }
        }
    }

    private fun showTestPopUpAlert(intent: Intent) {
        intent.toString()
        try {
            // The test alert is always built at WARNING level.
            val alert = TestAlertFactory.createAlert(AlertLevel.Zone.WARNING)
            val ignorePreference = intent.extras?.get("com.lorvirex.earthquake.IGNORE_PREFERENCE_EXTRA") as? Boolean
            AlertOverlay.displayAlert(alert, ignorePreference ?: false)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            WakeLockManager.endWakefulIntent(intent)
        }
    }

    /**
     * A volume key press on the music or ring stream silences a running alert.
     */
    private suspend fun onVolumeChanged(intent: Intent) {
        intent.toString()
        try {
            val extras = intent.extras
            // Broadcasts without extras are ignored, but still end their wakeful intent in
            // finally.
            if (extras == null || extras.isEmpty) {
                return
            }
            val streamType = extras.get("android.media.EXTRA_VOLUME_STREAM_TYPE") as? Int
            val volume = extras.get("android.media.EXTRA_VOLUME_STREAM_VALUE") as? Int
            val previousVolume = extras.get("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE") as? Int
            // New and previous volume must be present but are not compared, so any reported change
            // on the music or ring stream counts; for example STREAM_MUSIC going from 4 to 5
            // during an alert silences it.
            if (streamType == null || volume == null || previousVolume == null) {
                return
            }
            if ((streamType == AudioManager.STREAM_MUSIC || streamType == AudioManager.STREAM_RING) &&
                isAlertActive()
            ) {
                stopAlertAudio(null)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            WakeLockManager.endWakefulIntent(intent)
        }
    }

    /**
     * Plays the sound of an alert zone, or the given sound with its text when no zone is given.
     */
    private fun playAlertSound(
        zone: AlertLevel.Zone?,
        callout: Uri? = null,
        soundUri: Uri? = null,
        text: String? = null
    ) {
        zone.toString()
        callout.toString()
        soundUri.toString()
        // Stored flag read once per call; it decides the stream and usage values and whether
        // volume and ringer are touched.
        val isTvDevice = PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)
        if (zone != null) {
            // Example: a zone below WATCH on a phone with the silencing preference at its default
            // true plays nothing and leaves the volume as it is.
            if (zone.level < AlertLevel.Zone.WATCH.level &&
                PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_SILENCED, true) &&
                !isTvDevice
            ) {
                return
            }
            val warning = AlertLevel.Zone.WARNING
            if (zone.level >= warning.level) {
                if (!isTvDevice) {
                    // Saved only when nothing is saved yet, so a second alert after a partial
                    // close keeps the values from before the first alert for the final restore.
                    if (savedAlarmVolume == null) {
                        savedAlarmVolume = VolumeController.getAlarmVolume()
                    }
                    if (savedRingerMode == null) {
                        savedRingerMode = VolumeController.getRingerMode()
                    }
                    VolumeController.setRingerMode(savedRingerMode)
                    VolumeController.setAlarmVolume()
                }
                // TV devices use other audio settings than phones
                VolumeController.prepareStreams(if (isTvDevice) 1 else 4, if (isTvDevice) 3 else 4)
            }
            AlertPlayer.enqueueDefault()
            // Callouts need the preference on (default off); for WARNING and higher they also need
            // the during-EQW switch off (default on), while lower zones play them without that
            // check.
            if (callout != null && PreferenceStore.getBoolean(PreferenceKey.CALLOUTS_ENABLED, false)) {
                if (zone.level >= warning.level) {
                    if (!PreferenceStore.getBoolean(PreferenceKey.CALLOUTS_DISABLED_DURING_EQW, true)) {
                        playCallout(callout, isTvDevice)
                    }
                } else {
                    playCallout(callout, isTvDevice)
                }
            }
            val alertSound = AlertLevel.zoneSoundUri(zone)
            // Example on a phone: a WATCH zone with callouts off gets usage 5 and stream 5, the
            // same zone with callouts on gets 4 and 4; on a TV the pairs are 1 and 3 in every case
            // except the first pair's usage.
            val usage = if (zone.level < warning.level &&
                !PreferenceStore.getBoolean(PreferenceKey.CALLOUTS_ENABLED, false)
            ) {
                if (!isTvDevice) 5 else 1
            } else if (!isTvDevice) {
                4
            } else {
                1
            }
            val streamType = if (zone.level < warning.level &&
                !PreferenceStore.getBoolean(PreferenceKey.CALLOUTS_ENABLED, false)
            ) {
                if (!isTvDevice) 5 else 3
            } else if (!isTvDevice) {
                4
            } else {
                3
            }
            // Only WARNING and higher loop, so they keep sounding until the auto-close timer or a
            // stop request.
            val isLooping = zone.level >= warning.level
            AlertPlayer.enqueue(ApplicationAudioRequest(alertSound, usage, streamType, isLooping))
            // Returns so the zone-less branch below is never reached for a zone alert.
            return
        }
        // The zone-less path needs both a sound and a text; otherwise nothing is played and no
        // volume changes.
        if (text != null && soundUri != null) {
            if (!isTvDevice) {
                if (savedAlarmVolume == null) {
                    savedAlarmVolume = VolumeController.getAlarmVolume()
                }
                if (savedRingerMode == null) {
                    savedRingerMode = VolumeController.getRingerMode()
                }
                VolumeController.setRingerMode(savedRingerMode)
                VolumeController.setAlarmVolume()
            }
            VolumeController.prepareStreams(if (isTvDevice) 1 else 4, if (isTvDevice) 3 else 4)
            AlertPlayer.enqueueDefault()
            // Not looping, with the text attached as utterance, after the same volume raise as a
            // warning.
            AlertPlayer.enqueue(
                ApplicationAudioRequest(
                    soundUri,
                    if (isTvDevice) 1 else 4,
                    if (isTvDevice) 3 else 4,
                    false,
                    utterance = text
                )
            )
        }
    }

    private fun playCallout(uri: Uri, isTvDevice: Boolean) {
        // A callout never loops and uses the same stream pair as a warning sound on this device.
        AlertPlayer.enqueue(
            ApplicationAudioRequest(uri, if (isTvDevice) 1 else 4, if (isTvDevice) 3 else 4, false)
        )
    }

    private fun updateWidgets() {
        MiniSemaphoreWidgetProvider.refreshWidgets()
    }

    /**
     * Starts the job that keeps the notification and widgets of an EQW alert up to date.
     */
    private suspend fun startCountdown(
        zone: AlertLevel.Zone,
        eqwData: CloudMessageDataEqw,
        distanceKm: Int,
        timePolicyData: CloudMessageTimePolicy,
        isDrill: Boolean
    ) {
        timePolicyData.toString()
        // Cancelled and joined first so two countdowns never run at once.
        cancelCountdownJob()
        countdownJob = AppScope.scope.launch {
            runEtaCountdown(distanceKm, timePolicyData, zone, eqwData, isDrill)
        }
    }

    /**
     * Switches the light alert on for a certain time.
     * @param durationMillis the number of milliseconds the light stays on
     */
    private suspend fun startLightAlert(durationMillis: Long = 60000L) {
        // The preference defaults to on; when it is off no job is started and the torch is left as
        // it is.
        if (!PreferenceStore.getBoolean(PreferenceKey.LIGHT_ALERT_ENABLED, true)) {
            return
        }
        // Also switches the torch off before the new strobe starts.
        cancelLightAlertJob()
        lightAlertJob = AppScope.scope.launch {
            // With the default, the torch strobes for 60000 ms unless a cancel comes first;
            // cancelLightAlertJob also switches it off.
            runStrobeLoop(durationMillis)
        }
    }

    /**
     * Stops the alert audio after a certain time.
     * @param zone the zone of the alert, if any.
     * @param delaySeconds the number of seconds to wait
     */
    private suspend fun scheduleAutoClose(zone: AlertLevel.Zone?, delaySeconds: Long = 60L) {
        zone.toString()
        // Only the newest timer counts; an older one is cancelled before it fires.
        cancelAutoCloseJob()
        autoCloseJob = AppScope.scope.launch {
            // The default of 60 seconds becomes a 60000 ms wait.
            delay(delaySeconds * 1000L)
            // The timer stops the sound and speech only; alertState and the other jobs stay
            // unchanged.
            AlertPlayer.enqueueDefault()
            SpeechManager.requestStop()
        }
    }

    private suspend fun cancelCountdownJob() {
        countdownJob?.let {
            // cancelAndJoin waits until the job has finished, so the field is cleared only after
            // the old work has stopped.
            it.cancelAndJoin()
            countdownJob = null
        }
    }

    private suspend fun cancelAlertLoopJob() {
        alertLoopJob?.let {
            it.cancelAndJoin()
            alertLoopJob = null
        }
    }

    /**
     * Cancels the light alert and switches the light off.
     */
    private suspend fun cancelLightAlertJob() {
        lightAlertJob?.let {
            it.cancelAndJoin()
            lightAlertJob = null
        }
        // Runs even when no job exists, so every call leaves the torch off.
        TorchController.setTorchEnabled(false)
    }

    private suspend fun cancelAutoCloseJob() {
        autoCloseJob?.let {
            it.cancelAndJoin()
            autoCloseJob = null
        }
    }

    /**
     * Renders the banner of the home screen widgets.
     * @param eqwData containing the coordinates of the event, the magnitude, etc.
     * @param timePolicyData containing the origin of the event, time to live, etc.
     * @param isDrill whether the alert is a drill.
     */
    internal fun updateSemaphoreWidgets(
        eqwData: CloudMessageDataEqw,
        timePolicyData: CloudMessageTimePolicy,
        isDrill: Boolean,
        informImportant: Boolean
    ) {
        eqwData.toString()
        timePolicyData.toString()
        // The drill flag is not passed to the widgets; informImportant decides how they are
        // rendered.
        MiniSemaphoreWidgetProvider.showAlertWidgets(
            eqwData,
            timePolicyData,
            informImportant
        )
    }

    private suspend fun startAlertLoop(zone: AlertLevel.Zone? = null) {
        cancelAlertLoopJob()
        // The steps run in order in one job: widgets refresh, the ticker runs with the zone and
        // 60, and the timeout reset runs after the ticker returns; it is cancelled only by a full
        // close or the next startAlertLoop.
        alertLoopJob = AppScope.scope.launch {
            updateWidgets()
            runAlertTicker(zone, 60L)
            runTimeoutReset()
        }
    }

    /**
     * Renders the notification of a received alert.
     * @param notificationData containing the title, description, etc.
     * @param notificationId The number identifying the notification.
     * @param timePolicyData containing the origin of the event, time to live, etc.
     */
    private fun notifyAlertNotification(
        notificationData: CloudMessageType.Notification,
        notificationId: Int,
        timePolicyData: CloudMessageTimePolicy
    ) {
        notificationData.toString()
        timePolicyData.toString()
        try {
            // A missing manager or context throws into the catch, so the alert carries on without
            // this notification.
            val notificationManager = ApplicationCore.notificationManager
                ?: throw ApplicationCore.notificationManagerNullError
            notificationManager.notify(
                notificationId,
                NotificationFactory.createNotification(
                    notificationData,
                    notificationId,
                    notificationManager,
                    true,
                    ApplicationCore.context!!
                )
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Renders the notification of an EQW alert.
     * @param zone to determine how the notification is shown.
     * @param eqwData containing the coordinates of the event, the magnitude, etc.
     * @param timePolicyData containing the origin of the event, time to live, etc.
     * @param isDrill a boolean flag representing the drill vs real EEW
     */
    internal fun showEqwNotification(
        zone: AlertLevel.Zone,
        eqwData: CloudMessageDataEqw,
        timePolicyData: CloudMessageTimePolicy,
        isDrill: Boolean
    ) {
        zone.toString()
        eqwData.toString()
        timePolicyData.toString()
        try {
            val notificationManager = ApplicationCore.notificationManager
                ?: throw ApplicationCore.notificationManagerNullError
            val notification = NotificationFactory.createEqwNotification(
                eqwData,
                timePolicyData,
                notificationManager,
                true,
                isDrill,
                ApplicationCore.context!!
            )

            // Warnings are shown by the foreground service when it runs
            if (zone.level >= AlertLevel.Zone.WARNING.level) {
                if (ApplicationCoreService.instance != null) {
                    ApplicationCoreService.instance?.updateForeground(true, notification)
                    return
                }
            }

            // A fixed id, so a newer EQW notification replaces the previous one.
            notificationManager.notify(
                NotificationId.ALERT_NOTIFICATION.id,
                notification
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Stops the running alert.
     * @param closeAll whether the volume, widgets, pop-up and service are reset as well.
     */
    private suspend fun closeAlert(intent: Intent?, closeAll: Boolean) {
        intent.toString()
        try {
            // Order: jobs are cancelled and joined before the sound and speech are stopped; a
            // partial close ends after these steps.
            cancelCountdownJob()
            cancelAutoCloseJob()
            cancelLightAlertJob()
            AlertPlayer.enqueueDefault()
            SpeechManager.requestStop()
            if (!closeAll) {
                // The early return still runs the finally block, which sets the state to idle and
                // ends the intent but keeps the saved volume values.
                return
            }
            // Only a full close stops the alert loop; a partial close leaves it to the next
            // startAlertLoop.
            cancelAlertLoopJob()

            VolumeController.release()
            // Restoring runs only on a full close, after the streams are released; on a partial
            // close the saved values are kept for it.
            savedAlarmVolume?.let { VolumeController.setAlarmVolume(it) }
            savedRingerMode?.let { VolumeController.setRingerMode(restoredMode = it) }
            updateWidgets()
            AlertOverlay.dismiss()

            // Inner catch so a service failure is logged on its own; the outer catch still covers
            // the earlier steps.
            try {
                if (ApplicationCoreService.isSupported) {
                    ApplicationCoreService.instance?.updateForeground(true, forceStatusNotification = true)
                } else {
                    ApplicationCoreService.instance?.updateForeground(false)
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            if (closeAll) {
                // Cleared on every full close, even when restoring threw, so the next alert saves
                // fresh values.
                savedRingerMode = null
                savedAlarmVolume = null
            }
            // Idle on every path, including failures, so a following create never sees a stale
            // state.
            alertState = STATE_IDLE
            if (intent != null) {
                WakeLockManager.endWakefulIntent(intent)
            }
        }
    }

    private fun closePopUpAlert(intent: Intent) {
        intent.toString()
        try {
            // Removes only the overlay; alertState, sound and jobs stay as they are.
            AlertOverlay.dismiss()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            WakeLockManager.endWakefulIntent(intent)
        }
    }
}
