package push

import logging.Logger

/**
 * Debug trace of the push path (verbose, service and user-facing lines go to the app log) and the
 * state of the push connection that the log viewer shows; zero means not known yet.
 */
object DebugLogger {
    @Volatile var connected = false
    @Volatile var connectedSince = 0L
    @Volatile var latency = 0L
    @Volatile var lastHeartbeat = 0L
    @Volatile var heartbeatLatency = 0L

    fun v(message: String) = Logger.debug(message)
    fun s(message: String) = Logger.log(message)
    fun u(message: String) = Logger.info(message)

    fun isConnected(): Boolean = connected
    fun connectedSinceMillis(): Long = connectedSince
    fun latencyMs(): Long = latency
    fun lastHeartbeatMillis(): Long = lastHeartbeat
    fun heartbeatLatencyMs(): Long = heartbeatLatency
}
