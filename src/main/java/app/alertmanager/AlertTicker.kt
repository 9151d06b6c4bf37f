package app.alertmanager

import app.vibration.VibrationController
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Vibration ticker: vibrates once per second while the zone is at WARNING level or above
@Suppress("CyclomaticComplexMethod")
internal suspend fun CoroutineScope.runAlertTicker(zone: AlertLevel.Zone?, maxTicks: Long) {
    // A null zone is treated as below WARNING.
    if (zone == null || zone.level < AlertLevel.Zone.WARNING.level) {
        // Only one single vibration below WARNING level
        VibrationController.vibrate()
        return
    }

    var timeSpent = 0L
    // One vibration per second, up to maxTicks
    while (isActive && ApplicationCoreService.instance != null && timeSpent < maxTicks) {
        VibrationController.vibrate()
        timeSpent++
        try {
            delay(1000L)
        } catch (e: CancellationException) {
            // Cancellation stops the ticker
            break
        }
    }
}
