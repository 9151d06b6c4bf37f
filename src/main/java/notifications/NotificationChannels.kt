/*
 * Registers the monitor's notification channels under one group on Android 8 and later. Earlier
 * versions have no channels, so the call returns at once there. Creating again is harmless, so
 * refreshChannels just calls createChannels.
 */
package notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Creates the monitor's channels (and their group) from Android 8 on.
 */
object NotificationChannels {
    fun createChannels(context: Context) {
        if (Build.VERSION.SDK_INT < 26) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // The group must exist before channels are put into it, and it reuses the
        // permanent-notification channel's name.
        manager.createNotificationChannelGroup(
            NotificationChannelGroup(NotificationGroup.PERMANENT_NOTIFICATIONS.id, context.getString(com.lorvirex.earthquake.R.string.channel_permanent_notification))
        )
        for (type in NotificationChannelType.values()) {
            val channel = NotificationChannel(type.id, context.getString(type.nameResId), type.importance)
            channel.group = NotificationGroup.PERMANENT_NOTIFICATIONS.id
            // None of these channels shows a launcher badge.
            channel.setShowBadge(false)
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Creates again any channel the user or the system deleted; existing ones keep the user's
     * settings, as createNotificationChannel does not change them.
     */
    fun refreshChannels(context: Context) {
        createChannels(context)
    }
}
