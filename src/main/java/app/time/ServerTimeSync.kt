/*
 * Every corrected-time read adds the stored offset to the device clock. syncServerTime refreshes
 * that offset from one HEAD request.
 */
package app.time

import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's clock corrected by the offset to the server's clock. The offset is taken from the
 * Date header of the server's answer when [syncServerTime] runs (TimeSyncWorker) and is 0 until then.
 */
object ServerTimeSync {
    /** Address whose Date header gives the server time (-Dtime.url points it elsewhere). */
    val serverTimeUrl: String
        get() = System.getProperty("time.url", "http://127.0.0.1/")

    @Volatile
    var offsetMillis: Long = 0L
        private set

    val instance: ServerTimeSync
        get() = this

    val correctedCurrentTimeMillis: Long
        /**
         * The JVM name avoids a clash with getCorrectedCurrentTimeMillis() below, whose signature
         * this getter would otherwise share.
         */
        @JvmName("correctedTimeMillis") get() = System.currentTimeMillis() + offsetMillis

    fun getCorrectedCurrentTimeMillis(): Long = correctedCurrentTimeMillis

    fun currentTimeInMillis(): Long = correctedCurrentTimeMillis

    /** Reads the server time; true when the offset was updated. */
    fun syncServerTime(): Boolean = try {
        val connection = URL(serverTimeUrl).openConnection() as HttpURLConnection
        connection.requestMethod = "HEAD"
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        val sentAt = System.currentTimeMillis()
        // Reading the header performs the request; a missing Date header reads as 0, and any
        // failure leaves the offset unchanged.
        val serverDate = connection.date
        val receivedAt = System.currentTimeMillis()
        connection.disconnect()
        if (serverDate > 0L) {
            // The server time is matched to the midpoint of the round trip. Sent at 1,000,
            // received at 1,400 and with a server time of 2,000, the offset is 800.
            offsetMillis = serverDate - (sentAt + receivedAt) / 2
            true
        } else {
            false
        }
    } catch (e: Exception) {
        false
    }
}
