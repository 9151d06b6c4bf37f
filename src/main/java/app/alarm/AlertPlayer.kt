package app.alarm

import android.media.MediaPlayer
import app.audio.ApplicationAudioRequest
import app.speech.SpeechManager
import com.lorvirex.earthquake.core.ApplicationCore
import concurrency.AppScope
import app.sound.GroupFactory
import logging.ErrorLogger
import alert.AlertMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Plays alert sounds one at a time from a queue, stopping, repeating or handing over to speech
 * when each one ends.
 */
object AlertPlayer {
    /**
     * IDLE after a reset, PLAYING once start() has run, STOPPED after the player is released on
     * completion, which makes resetPlayer build a new MediaPlayer.
     */
    private const val IDLE = 0
    private const val PLAYING = 1
    private const val STOPPED = 2

    private var mediaPlayer: MediaPlayer? = null
    private var playerState: Int = IDLE
    private var playJob: Job? = null

    /**
     * Buffers up to 20 incoming requests; enqueue fails rather than waits when it is full.
     */
    private val requestChannel = Channel<ApplicationAudioRequest>(20)
    /**
     * The router forwards requests here with trySend, so a request is dropped when 20 are already
     * waiting.
     */
    private val pendingAlerts = Channel<ApplicationAudioRequest>(20)
    // Hands over the end of the current playback to the next waiting one
    private val stopSignals = Channel<Unit>(0)

    init {
        AppScope.scope.launch {
            for (request in requestChannel) {
                // A request without a uri stops playback and drops everything queued
                if (request.uri == null) {
                    // The worker is cancelled and the queue emptied before a new worker starts, so
                    // no stale request plays; resetPlayer then stops the current sound.
                    cancelAndDrain()
                    startQueueWorker()
                    resetPlayer()
                } else {
                    pendingAlerts.trySend(request)
                }
            }
        }
        startQueueWorker()
    }

    private fun startQueueWorker() {
        // Requests play strictly in order, because playAlert suspends until the current playback
        // has ended.
        playJob = AppScope.scope.launch {
            for (request in pendingAlerts) {
                if (request.uri != null) {
                    request.toString()
                    playAlert(request)
                }
            }
        }
    }

    private suspend fun cancelAndDrain() {
        playJob?.let {
            // Joining first means the worker is no longer taking requests while the queue is
            // emptied; each leftover is then discarded.
            it.cancelAndJoin()
            playJob = null
        }
        while (!pendingAlerts.isEmpty) {
            pendingAlerts.tryReceive().getOrNull()
        }
    }

    private fun isPlaying(): Boolean {
        return try {
            // Returns false when there is no player, after release (STOPPED), or when the call
            // throws.
            mediaPlayer?.let { playerState != STOPPED && it.isPlaying }
                ?: false
        } catch (e: Exception) {
            ErrorLogger.log(e)
            false
        }
    }

    private fun resetPlayer() {
        try {
            // A released player cannot be reused, so a fresh one replaces it.
            if (mediaPlayer == null || playerState == STOPPED) {
                mediaPlayer = MediaPlayer()
                setPlayerState(IDLE)
            }
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                // A manual stop counts as the end of playback, so it wakes any playAlert waiting
                // for it.
                stopSignals.trySend(Unit)
            }
            mediaPlayer!!.reset()
            setPlayerState(IDLE)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Runs from the completion listener. A repeating request is queued again with repeated set,
     * and its utterance is spoken only after that second play; a non-repeating one speaks after
     * its single play.
     */
    private fun onPlaybackComplete(request: ApplicationAudioRequest) {
        request.toString()
        AppScope.scope.launch {
            try {
                // Returning early still passes through finally, so a waiter is signalled.
                if (mediaPlayer == null || playerState != PLAYING) return@launch
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                setPlayerState(STOPPED)
                mediaPlayer = null
                if (request.shouldRepeat) {
                    if (request.repeated) {
                        request.utterance?.let { SpeechManager.enqueueRequest(AlertMessage(it)) }
                    } else {
                        request.repeated = true
                        enqueue(request)
                    }
                } else {
                    request.utterance?.let { SpeechManager.enqueueRequest(AlertMessage(it)) }
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            } finally {
                stopSignals.trySend(Unit)
            }
        }
    }

    private suspend fun playAlert(request: ApplicationAudioRequest) {
        try {
            try {
                // Waits for the previous sound to end before the shared player is reset.
                if (isPlaying()) stopSignals.receive()
                request.toString()
                resetPlayer()
                if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
                mediaPlayer!!.apply {
                    setDataSource(ApplicationCore.context!!, request.uri!!)
                    setAudioAttributes(GroupFactory.audioAttributes(request.usage))
                    // Quiet mode plays both channels at half volume.
                    if (GroupFactory.isQuiet()) {
                        setVolume(0.5f, 0.5f)
                    } else {
                        setVolume(1.0f, 1.0f)
                    }
                    setOnCompletionListener { onPlaybackComplete(request) }
                    prepare()
                    start()
                    setPlayerState(PLAYING)
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        } finally {
            // Waits for the end of this playback before the worker takes the next request; if
            // starting failed, nothing will signal, so the worker moves on without waiting.
            if (playerState == PLAYING) stopSignals.receive()
        }
    }

    private fun setPlayerState(state: Int) {
        playerState = state
    }

    /**
     * Returns false when 20 requests are already buffered, in which case the request is not
     * queued.
     */
    fun enqueue(request: ApplicationAudioRequest): Boolean {
        request.toString()
        return requestChannel.trySend(request).isSuccess
    }

    /**
     * A request with a null uri stops playback and clears everything queued.
     */
    fun enqueueDefault(): Boolean {
        return requestChannel.trySend(ApplicationAudioRequest(null)).isSuccess
    }
}
