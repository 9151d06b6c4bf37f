/*
 * Speaks alert texts one at a time through Android TextToSpeech. Callers post into a bounded
 * request channel, and an intake coroutine forwards each text to a second queue. That queue's
 * single consumer coroutine creates the engine when it is needed, speaks the text, then suspends
 * on wakeSignals until the completion callback fires. A request without text cancels the consumer,
 * empties the queue, restarts the consumer and shuts the engine down, so the next text builds a
 * new engine.
 */
package app.speech

import alert.AlertMessage
import android.speech.tts.TextToSpeech
import app.sound.GroupFactory
import com.lorvirex.earthquake.core.ApplicationCore
import concurrency.AppScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import logging.ErrorLogger

object SpeechManager : TextToSpeech.OnUtteranceCompletedListener {
	// Signalled when the current utterance has finished
	private val wakeSignals = Channel<Any>()

	/**
	 * With 20 requests waiting, trySend fails at once, and enqueueRequest and requestStop return
	 * false.
	 */
	private val speechRequests = Channel<AlertMessage>(20)

	private val pendingItems = Channel<AlertMessage>(20)
	private var speakJob: Job? = null

	private var tts: TextToSpeech? = null
	// 0: not initialised, 1: ready, 2: speaking, 3: initialisation failed
	private var ttsState = 0

	init {
		AppScope.scope.launch {
			for (request in speechRequests) {
				if (request.text != null) {
					pendingItems.trySend(request)
				} else {
					// A request without text stops speech and drops everything queued
					cancelPending()
					// The consumer is launched again because cancelPending cancelled it.
					startQueueProcessor()
					shutdownTts()
				}
			}
		}
		startQueueProcessor()
	}

	private fun startQueueProcessor() {
		speakJob = AppScope.scope.launch {
			for (request in pendingItems) {
				if (request.text != null) {
					request.toString()
					speakRequest(request)
				}
			}
		}
	}

	suspend private fun cancelPending() {
		if (speakJob != null) {
			// Joining ensures the old consumer has stopped before the queue is emptied.
			speakJob!!.cancelAndJoin()
			speakJob = null
		}
		while (!pendingItems.isEmpty) {
			pendingItems.tryReceive().getOrNull()
		}
	}

	private fun isSpeaking(): Boolean {
		try {
			return if (tts != null && ttsState == 2) {
				return if (tts!!.isSpeaking) {
					return true
				} else {
					false
				}
			} else {
				false
			}
		} catch (e: Exception) {
			ErrorLogger.log(e)
			return false
		}
	}

	suspend private fun initTts() {
		try {
			if (ApplicationCore.getContext() == null) {
				throw ApplicationCore.mainContextNullError
			} else if (tts == null || ttsState == 0) {
				val initSignal = Channel<Any>()
				tts = TextToSpeech(
					ApplicationCore.getContext()!!
				) { status ->
					onTtsInit(
						initSignal,
						status
					)
				}
				// Wait until the engine reports its initialisation status
				initSignal.receive()
			} else {
				if (tts!!.isSpeaking) {
					tts!!.stop()
					wakeSignals.trySend(Any())
				}
				setState(1)
			}
		} catch (e: Exception) {
			ErrorLogger.log(e)
		}
	}

	private fun onTtsInit(initSignal: Channel<Any>, status: Int) {
		AppScope.scope.launch {
			try {
				// 0 equals TextToSpeech.SUCCESS, and any other status marks the engine failed.
				if (status != 0) {
					setState(3)
				} else {
					setState(1)
					tts!!.setAudioAttributes(
						GroupFactory.audioAttributes()
					)
					tts!!.setOnUtteranceCompletedListener(SpeechManager)
				}
			} catch (e: Throwable) {
				// The signal is sent on failure too, so initTts does not stay suspended.
				initSignal.send(Any())
				throw e
			}
			initSignal.send(Any())
		}
	}

	suspend private fun speakRequest(request: AlertMessage) {
		request.toString()
		var started = false
		try {
			if (ttsState == 3) {
				return
			}
			if (isSpeaking()) {
				wakeSignals.receive()
			}
			initTts()
			val edgeTtsText = request.text
			// Queue mode 0 is QUEUE_FLUSH, so this replaces anything the engine still has queued.
			// An utterance that does not start (a failed engine answers ERROR) reports no completion.
			if (tts!!.speak(
				edgeTtsText, 0, null,
				"com.lorvirex.earthquake.provider.audio.tts:UTTERANCE_ID"
			) != TextToSpeech.SUCCESS) return
			setState(2)
			started = true
		} catch (e: Exception) {
			ErrorLogger.log(e)
		} finally {
			// Wait until the utterance has completed
			if (started) {
				wakeSignals.receive()
			}
		}
	}

	private fun setState(state: Int) {
		ttsState = state
	}

	suspend private fun shutdownTts() {
		try {
			if (tts == null || ttsState == 0) {
				return
			}
			initTts()
			tts!!.shutdown()
		} catch (e: Exception) {
			ErrorLogger.log(e)
		} finally {
			tts = null
			setState(0)
		}
	}

	override fun onUtteranceCompleted(utteranceId: String?) {
		AppScope.scope.launch {
			// The callback wakes a waiting speakRequest. Because wakeSignals has no buffer,
			// trySend is dropped when nothing waits.
			if (tts != null && ttsState == 2) {
				setState(1)
				wakeSignals.trySend(Any())
			}
		}
	}

	fun enqueueRequest(request: AlertMessage): Boolean {
		request.toString()
		return speechRequests.trySend(request).isSuccess
	}

	fun requestStop(): Boolean {
		// The intake coroutine treats a message with null text as the stop marker.
		return speechRequests.trySend(AlertMessage(null as String?)).isSuccess
	}
}
