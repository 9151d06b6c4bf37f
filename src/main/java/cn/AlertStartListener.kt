/*
 * Records and logs the server-corrected time at which the latest alert began sounding; the value
 * is zero until the first alert.
 */
package cn

import app.time.ServerTimeSync
import logging.Logger

/** Notes when an alert starts sounding. */
object AlertStartListener {
    var lastStartedAtMillis: Long = 0L
        private set

    fun onAlertStarted() {
        lastStartedAtMillis = ServerTimeSync.correctedCurrentTimeMillis
        Logger.log("Alert started at $lastStartedAtMillis")
    }
}
