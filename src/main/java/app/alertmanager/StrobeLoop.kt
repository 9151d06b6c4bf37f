package app.alertmanager

import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.torch.TorchController
import com.lorvirex.earthquake.core.ApplicationCoreService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Light alert: strobe cadence chosen by the light alert mode preference
@Suppress("CyclomaticComplexMethod")
internal suspend fun CoroutineScope.runStrobeLoop(duration: Long) {
    val strobeSequence = when (
        PreferenceStore.getString(
            PreferenceKey.LIGHT_ALERT_MODE,
            PreferenceKey.LIGHT_ALERT_STROBE_MODE.key
        )
    ) {
        // strobeDuration (ms) and pause (ms) for the fast strobe
        PreferenceKey.LIGHT_ALERT_STROBE_MODE.key -> Pair(50L, 500L)
        // strobeDuration (ms) and pause (ms) for slow mode
        PreferenceKey.LIGHT_ALERT_SLOW_MODE.key -> Pair(1000L, 1000L)
        // continuous light for the whole duration
        PreferenceKey.LIGHT_ALERT_STATIC_MODE.key -> {
            // Static mode runs the torch for the whole duration and returns before the strobe
            // loop.
            try {
                TorchController.setTorchEnabled(true)
                delay(duration)
                TorchController.setTorchEnabled(false)
            } catch (e: CancellationException) {
                // The torch is also turned off on cancellation.
                TorchController.setTorchEnabled(false)
            }
            return
        }

        else -> {
            // An unknown mode value shows no light at all.
            return
        }
    }

    val (strobeDuration, strobePause) = strobeSequence

    try {
        var timeSpent = 0L
        var strobeFactor = 0 // flashes within the current burst
        while (
            isActive &&
            ApplicationCoreService.instance != null &&
            timeSpent < duration
        ) {
            TorchController.setTorchEnabled(true)
            delay(strobeDuration)
            TorchController.setTorchEnabled(false)
            // Every third flash is followed by a doubled pause, grouping flashes into bursts of
            // three.
            if (strobeFactor == 2) { // Longer pause between bursts
                delay(2 * strobePause)
                strobeFactor = 0
            } else {
                delay(strobePause)
            }
            // The extra burst pause is not counted, so real run time exceeds duration; fast mode
            // counts 550 ms per flash.
            timeSpent += strobeDuration + strobePause
            strobeFactor++
        }
    } catch (e: CancellationException) {
        // Cancellation ends the strobe
    }
    // Runs after both normal exit and cancellation so the torch is not left on.
    TorchController.setTorchEnabled(false)
}
