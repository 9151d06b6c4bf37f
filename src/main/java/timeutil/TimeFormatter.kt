/*
 * Works on ServerTimeSync's corrected clock, so the current time follows the server and not the
 * device. Origin parsing, elapsed time and alert freshness go to DateFormatter with a fixed
 * window. The clock texts use SimpleDateFormat in the device's default zone or DateUtils, and SSN
 * event times are moved forward six hours before formatting.
 */
package timeutil

import android.content.Context
import android.text.format.DateUtils
import app.time.DateFormatter
import app.time.ServerTimeSync
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Times of alerts and events on the server-corrected clock: parsing origin dates, whether an alert
 * is still current, and the clock texts the alert and event screens show (followed by " hrs").
 */
object TimeFormatter {
    /** An earthquake alert stays current for five minutes after its origin. */
    private const val ALERT_WINDOW_SECONDS = 300L

    /** A high-priority (weather) alert stays current for an hour. */
    private const val HIGH_PRIORITY_WINDOW_SECONDS = 3600L

    /** SSN timestamps are stored six hours behind UTC. */
    private const val SSN_OFFSET_MILLIS = 6 * 60 * 60 * 1000L

    /**
     * currentTimeMillis and currentTimestamp read this corrected value, never
     * System.currentTimeMillis.
     */
    fun now(): Long = ServerTimeSync.correctedCurrentTimeMillis

    fun currentTimeMillis(): Long = now()

    /** The current time in seconds. */
    fun currentTimestamp(): Long = now() / 1000

    /** The origin date of an alert ("2022-01-01T00:00:00" and its zoned forms); epoch 0 when unreadable. */
    fun parseDate(date: String): Date = Date(DateFormatter.originMillis(0L, date) ?: 0L)

    /**
     * Integer division truncates toward zero: 1999 ms gives 1 and -1500 ms gives -1.
     */
    fun toSeconds(millis: Long): Long = millis / 1000

    fun toEpochSeconds(millis: Long): Long = toSeconds(millis)

    /** Seconds passed since [millis]. */
    fun secondsSince(millis: Long): Long = DateFormatter.getElapsedSeconds(millis, true)

    /** Whether an alert whose origin is [millis] (or, when 0, [date]) is still current. */
    fun isValid(millis: Long, date: String): Boolean =
        DateFormatter.isWithinTimeToLive(millis, date, ALERT_WINDOW_SECONDS)

    /**
     * isWithinWindow, isWithin and isRecent all use the five-minute alert window, never the
     * one-hour window.
     */
    fun isWithinWindow(millis: Long, date: String): Boolean = isValid(millis, date)

    fun isWithin(millis: Long, date: String): Boolean = isValid(millis, date)

    fun isRecent(millis: Long, date: String): Boolean = isValid(millis, date)

    /** Whether the high-priority alert [serial], issued at [date], is still current. */
    fun isCurrentAlert(serial: Long, date: String): Boolean =
        DateFormatter.isWithinTimeToLive(0L, date, HIGH_PRIORITY_WINDOW_SECONDS)

    /** The clock time of [millis] ("14:05"), with the date in front when [withDate] is set. */
    fun formatTime(millis: Long, withDate: Boolean): String =
        SimpleDateFormat(if (withDate) "dd/MM/yyyy HH:mm" else "HH:mm", Locale.getDefault()).format(Date(millis))

    /** The clock time of an event; an SSN event's stored time is moved to UTC first. */
    fun formatTimestamp(millis: Long, ssn: Boolean = false): String =
        formatTime(if (ssn) millis + SSN_OFFSET_MILLIS else millis, false)

    /**
     * Works like the two-argument form but can add the date; with ssn, a time stored as 08:00
     * shows as 14:00.
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatTimestamp(millis: Long, withDate: Boolean, ssn: Boolean, context: Context): String =
        formatTime(if (ssn) millis + SSN_OFFSET_MILLIS else millis, withDate)

    /**
     * Despite its name, this prints only the clock time and never the date.
     */
    fun formatDateTime(millis: Long, ssn: Boolean): String = formatTimestamp(millis, ssn)

    /** Date and time of [timestamp] in the device's style. */
    fun formatDateTime(timestamp: Long, shortStyle: Boolean, showWeekday: Boolean, context: Context): String {
        // Date and time always appear. shortStyle abbreviates month and weekday names, showWeekday
        // adds the weekday, and DateUtils formats for the device locale.
        var flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
        if (shortStyle) flags = flags or DateUtils.FORMAT_ABBREV_ALL
        if (showWeekday) flags = flags or DateUtils.FORMAT_SHOW_WEEKDAY
        return DateUtils.formatDateTime(context, timestamp, flags)
    }

    /** Time passed since [millis]: hours, or seconds when [inSeconds] is set. */
    fun formatElapsed(millis: Long, inSeconds: Boolean): String =
        DateFormatter.getElapsedSeconds(millis, inSeconds).toString()
}
