/*
 * Exposes the push connection figures through plain getters and passes verbose messages straight
 * to Logger.debug.
 */
package push

import logging.Logger

/**
 * Debug view of the push connection: verbose lines go to the app log, and the connection figures
 * (0 or false while nothing is known) are read by the log viewer.
 */
object DebugLogger {
    @Volatile private var connected = false
    @Volatile private var connectedSince = 0L
    @Volatile private var latency = 0L
    @Volatile private var lastHeartbeat = 0L
    @Volatile private var heartbeatLatency = 0L

    fun v(message: String) = Logger.debug(message)

    fun isConnected(): Boolean = connected

    fun connectedSinceMillis(): Long = connectedSince

    fun latencyMs(): Long = latency

    fun lastHeartbeatMillis(): Long = lastHeartbeat

    fun heartbeatLatencyMs(): Long = heartbeatLatency
}
