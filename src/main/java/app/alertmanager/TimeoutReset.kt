package app.alertmanager

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Safety auto-reset: after 5 min, shuts the alerts down unless already idle
@Suppress("CyclomaticComplexMethod")
internal suspend fun CoroutineScope.runTimeoutReset() {
    // Waits 300000 ms, five minutes, before checking; cancelling the scope during the wait skips
    // the shutdown.
    delay(300000L)

    if (AlertManager.getAlertState() != 0) {
        AlertManager.isValidIntent(Intent("com.lorvirex.earthquake.ACTION_CLOSE_ALERT"))
    }
}
