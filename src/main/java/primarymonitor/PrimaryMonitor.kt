/*
 * A process-wide singleton holding a running flag for the push-registration path.
 */
package primarymonitor

import com.lorvirex.earthquake.model.session.Session

/**
 * Watches the primary alert path, the push registration with the SAP server: each start sends
 * the registration again when it is due (RalriNexProvider decides whether it is).
 */
class PrimaryMonitor private constructor() {
    /**
     * Marked volatile so a change made on one thread is seen by readers on others.
     */
    @Volatile
    var isRunning: Boolean = false
        private set

    fun start() {
        isRunning = true
        // Runs on every start, even when the monitor is already running.
        Session.startRalriNex(null, null)
    }

    fun stop() {
        isRunning = false
    }

    companion object {
        private val instance = PrimaryMonitor()

        fun getInstance(): PrimaryMonitor = instance
    }
}
