/*
 * Keeps an earthquake alert refreshed once per second while the S-phase arrival is still ahead,
 * recomputing the ETA from the distance and origin time on each pass. Each pass re-shows the
 * notification and updates the widgets with an alternating blink flag. At WARNING or above, a
 * spoken countdown is queued every fifth pass. The loop ends on cancellation, when the service
 * instance is gone, or when the ETA reaches zero; the widgets then get a final update with the
 * flag true.
 */
package app.alertmanager

import alert.AlertMessage
import com.lorvirex.earthquake.R.string as StringRes
import app.speech.SpeechManager
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.alerts.model.ETA
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// ETA countdown: refreshes the alert every second until the S-phase ETA reaches zero
@Suppress("CyclomaticComplexMethod", "LongParameterList")
internal suspend fun CoroutineScope.runEtaCountdown(
    distance: Int,
    policy: CloudMessageTimePolicy,
    zone: AlertLevel.Zone,
    eqw: CloudMessageDataEqw,
    isSilent: Boolean
) {
    var blinkToggle = true
    // Counts seconds; the ETA is re-announced every 5 seconds
    var repeatCounter = 0
    // Seeded with a positive S-phase value so the loop condition passes before the first real ETA
    // is computed.
    var eta = ETA(1L, 1L)
    try {
        while (
            isActive &&
            ApplicationCoreService.instance != null &&
            eta.sPhaseEtaInSec > 0
        ) {
            // Flipped before the refresh, so the first pass sends false to the widgets.
            blinkToggle = !blinkToggle

            // A null origin timestamp falls back to 0.
            eta = ETA.fromDistanceAndTime(
                distanceKm = distance,
                originMillis = policy.originTimestampInMills ?: 0L
            )

            AlertManager.showEqwNotification(zone, eqw, policy, isSilent)
            // Supported Alert widgets update
            AlertManager.updateSemaphoreWidgets(eqw, policy, isSilent, blinkToggle)

            // The counter rises after each delay, so it reaches 5 on the sixth pass, then again
            // five passes after each reset.
            if (zone.level >= AlertLevel.Zone.WARNING.level && repeatCounter >= 5) {
                if (AlertManager.getAlertState() == 1) {
                    SpeechManager.enqueueRequest(
                        AlertMessage(
                            ApplicationCore.context?.resources?.getString(
                                StringRes.eta_countdown,
                                eta.sPhaseEtaInSec.toString()
                            )
                        )
                    )
                }
                // The reset happens even when the state check blocks speech, so a skipped
                // announcement waits another five passes.
                repeatCounter = 0
            }

            delay(1000L)
            repeatCounter++
        }
    } catch (e: CancellationException) {
        // Cancellation ends the countdown
    }
    // Final widget update once the countdown ends
    AlertManager.updateSemaphoreWidgets(eqw, policy, isSilent, true)

    // Speak the final message once the countdown reaches zero
    if (zone.level >= AlertLevel.Zone.WARNING.level && eta.sPhaseEtaInSec <= 0) {
        SpeechManager.enqueueRequest(
            AlertMessage(
                ApplicationCore.context?.resources?.getString(StringRes.eta_reached)
            )
        )
    }
}
