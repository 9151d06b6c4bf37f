/*
 * Keeps one process-wide monitor whose running flag turns on in start and off in stop. Each start
 * also asks Session for a new device location.
 */
package secondarymonitor

import com.lorvirex.earthquake.model.session.Session

/**
 * Watches the secondary alert input, the device location the alerts are matched against: each
 * start asks for a location update.
 */
class SecondaryMonitor private constructor() {
    @Volatile
    var isRunning: Boolean = false
        private set

    fun start() {
        isRunning = true
        Session.updateDeviceLocation(false)
    }

    fun stop() {
        isRunning = false
    }

    companion object {
        private val instance = SecondaryMonitor()

        fun getInstance(): SecondaryMonitor = instance
    }
}
