/*
 * Builds a minimal ongoing notification on the permanent-notification channel, ready for a service
 * to pass to startForeground at once.
 */
package notifications

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.lorvirex.earthquake.R

/**
 * The plain notification a foreground service posts before its real one is ready.
 */
object NotificationFactory {
    /**
     * On Android 8 and later the channel must already exist, or the notification is not shown. The
     * minimum priority only matters below Android 8, where there are no channels.
     */
    fun buildDefault(context: Context): Notification =
        NotificationCompat.Builder(context, NotificationChannelType.PERMANENT_NOTIFICATION.id)
            .setSmallIcon(R.drawable.SERVICE_NOTIFICATION_ICON)
            .setContentTitle(context.getString(R.string.MONITOR_ACTIVE_TITLE))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setGroup(NotificationGroup.PERMANENT_NOTIFICATIONS.id)
            .build()
}
