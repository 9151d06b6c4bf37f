/*
 * Parses alert origin times and measures or formats ages against ServerTimeSync's corrected clock.
 * originMillis feeds isWithinTimeToLive, which isWithinAge and AlertTimeValidator reuse.
 */
package app.time

import android.content.Context
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates and ages of alerts and events, measured on the server-corrected clock. */
object DateFormatter {
    /**
     * Tried in order, from the most precise form down; the first pattern that parses wins.
     */
    private val DATE_PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss")

    /** The origin time in ms: the timestamp when set, else the parsed date, else null. */
    fun originMillis(unixTs: Long, originDate: String): Long? {
        if (unixTs > 0L) return unixTs
        for (pattern in DATE_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                // A pattern without an offset would otherwise use the device's zone. Reading it as
                // UTC makes the result independent of phone settings.
                if (!pattern.contains("XXX")) format.timeZone = TimeZone.getTimeZone("UTC")
                return format.parse(originDate)?.time ?: continue
            } catch (e: Exception) {
                // A failed pattern moves on to the next one; if none matches, the caller gets
                // null.
                continue
            }
        }
        return null
    }

    /** True while less than [timeToLiveSeconds] have passed since the origin. */
    fun isWithinTimeToLive(unixTs: Long, originDate: String, timeToLiveSeconds: Long): Boolean {
        val origin = originMillis(unixTs, originDate) ?: return false
        val age = ServerTimeSync.correctedCurrentTimeMillis - origin
        // The comparison is strict. With a time to live of 60, an alert aged 59,999 ms is valid
        // and one aged 60,000 ms is not. An origin in the future gives a negative age and counts
        // as valid.
        return age < timeToLiveSeconds * 1000L
    }

    fun isWithinAge(unixTs: Long, originDate: String, timeToLiveSeconds: Long): Boolean =
        isWithinTimeToLive(unixTs, originDate, timeToLiveSeconds)

    /** Time passed since [millis]: in hours when [inSeconds] is false, else in seconds. */
    fun getElapsedSeconds(millis: Long, inSeconds: Boolean): Long {
        // Integer division truncates: 7,250,000 ms elapsed gives 7250 seconds, or 2 when hours are
        // asked for.
        val elapsed = (ServerTimeSync.correctedCurrentTimeMillis - millis) / 1000L
        return if (inSeconds) elapsed else elapsed / 3600L
    }

    /** Start of the day [daysAgo] days before today, local time, in ms. */
    fun dayStartInMillis(daysAgo: Int): Long = Calendar.getInstance().apply {
        timeInMillis = ServerTimeSync.correctedCurrentTimeMillis
        // Calendar.add carries across month and year ends; daysAgo 0 gives today's local midnight.
        add(Calendar.DAY_OF_YEAR, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun formatDate(millis: Long, withTime: Boolean): String =
        SimpleDateFormat(if (withTime) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy", Locale.getDefault()).format(Date(millis))

    /** "5 minutes ago" style text; absolute date and time when [absolute] is set. */
    fun getRelativeTimeString(millis: Long, absolute: Boolean, withTime: Boolean, context: Context): String =
        if (absolute) {
            formatDate(millis, withTime)
        } else {
            DateUtils.getRelativeTimeSpanString(millis, ServerTimeSync.correctedCurrentTimeMillis, DateUtils.MINUTE_IN_MILLIS).toString()
        }
}
