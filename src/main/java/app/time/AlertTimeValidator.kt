/*
 * Hands an alert's time-to-live check to DateFormatter unchanged.
 */
package app.time

/** Whether an alert is still inside its time to live. */
object AlertTimeValidator {
    fun isStillValid(unixTs: Long, originDate: String, timeToLiveSeconds: Long): Boolean =
        DateFormatter.isWithinTimeToLive(unixTs, originDate, timeToLiveSeconds)
}
