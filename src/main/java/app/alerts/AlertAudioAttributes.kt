/*
 * Builds the AudioAttributes for alert sounds: one set with alarm usage and one with notification
 * usage, both tagged as sonification content.
 */
package app.alerts

import android.media.AudioAttributes
import android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION
import android.media.AudioAttributes.USAGE_ALARM
import android.media.AudioAttributes.USAGE_NOTIFICATION

object AlertAudioAttributes {
    /**
     * Each call builds a new instance.
     */
    fun getAlarmAttributes(): AudioAttributes = AudioAttributes.Builder()
        .setUsage(USAGE_ALARM)
        .setContentType(CONTENT_TYPE_SONIFICATION)
        .build()

    fun getNotificationAttributes(): AudioAttributes = AudioAttributes.Builder()
        .setUsage(USAGE_NOTIFICATION)
        .setContentType(CONTENT_TYPE_SONIFICATION)
        .build()
}
