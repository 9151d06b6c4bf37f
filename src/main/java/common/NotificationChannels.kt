/*
 * showNotification always creates every channel first, then posts one auto-cancelling notification
 * that opens SplashScreenActivity, under an id taken from the data or the title. Channels are rows
 * of id, name and importance in the companion, created only on Android 8.0 and later. Cancelling
 * reads the active notification list and does nothing below 6.0. The companion also offers several
 * alias names for the same create and cancel calls.
 */
package common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.notification.NotificationChannelManager
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.SplashScreenActivity
import android.app.PendingIntent

/**
 * The oldest version's notification helper: its "sassla-*" channels (next to the current ones that
 * [NotificationChannelManager] makes), the push notification of a "default" message, and cancels.
 */
class NotificationChannels {

    /** Posts the notification a push carries: "title" and "body" (or "message"), on its "channel". */
    fun showNotification(context: Context, data: Map<String, String>) {
        // Runs before the title check, so the channels exist even when the data has no title and
        // nothing is posted.
        createChannels(context)
        val title = data["title"] ?: return
        val body = data["body"] ?: data["message"] ?: ""
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent; a mutability flag is required when targeting Android 12.
        val open = PendingIntent.getActivity(context, 0, Intent(context, SplashScreenActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, data["channel"] ?: DEFAULT_CHANNEL)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setSmallIcon(R.drawable.ic_push)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // An "id" of "42" posts as 42. A missing or non-numeric id uses the title's hash, so two
        // pushes with the same title replace each other.
        manager(context).notify(data["id"]?.toIntOrNull() ?: title.hashCode(), notification)
    }

    companion object {
        const val DEFAULT_CHANNEL = "sassla-default-channel"
        const val FIRST_OPEN_CHANNEL = "sassla-first-open-channel"

        /**
         * Each row holds id, name and importance as Any; createChannels casts by position, so
         * every row must keep that order and those types.
         */
        private val channels = listOf(
            arrayOf("sassla-services-channel", "Servicios", NotificationManager.IMPORTANCE_LOW),
            arrayOf("sassla-permanent-notification-channel", "Notificación permanente", NotificationManager.IMPORTANCE_MIN),
            arrayOf("sassla-missing-permissions-channel", "Permisos faltantes", NotificationManager.IMPORTANCE_HIGH),
            arrayOf("sassla-slow-connection-channel", "Conexión", NotificationManager.IMPORTANCE_HIGH),
            arrayOf("sassla-additional-cities-earthquakes-alerts-channel", "Alertas de ciudades adicionales", NotificationManager.IMPORTANCE_HIGH),
            arrayOf(DEFAULT_CHANNEL, "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT),
        )

        /** This object, as the older callers reach it (NotificationChannels.helper). */
        val helper: Companion get() = this

        private fun manager(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        private fun createChannel(context: Context, id: String, name: String, importance: Int) {
            // Channels exist only from Android 8.0; below it this does nothing, and the builder
            // ignores its channel argument.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            manager(context).createNotificationChannel(NotificationChannel(id, name, importance))
        }

        /** Creates every channel of the oldest version, and the current ones. */
        fun createChannels(context: Context) {
            // Creating a channel that already exists updates it instead of adding a second one, so
            // this can run on every push.
            for (channel in channels) createChannel(context, channel[0] as String, channel[1] as String, channel[2] as Int)
            NotificationChannelManager.createChannels()
        }

        fun create(context: Context) = createChannels(context)

        fun createDefaultChannel(context: Context) = createChannel(context, DEFAULT_CHANNEL, "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT)

        /**
         * FIRST_OPEN_CHANNEL is not in channels, so only this call creates it.
         */
        fun createFirstOpenChannel(context: Context) = createChannel(context, FIRST_OPEN_CHANNEL, "Bienvenida", NotificationManager.IMPORTANCE_DEFAULT)

        /** Cancels the notifications posted under [tag]. */
        fun cancelNotification(tag: String, context: Context) {
            val nm = manager(context)
            // activeNotifications exists from Android 6.0, so older devices cancel nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A notification matches by tag or by group key, and is cancelled by its own tag
                // and id.
                nm.activeNotifications.filter { it.tag == tag || it.notification.group == tag }.forEach { nm.cancel(it.tag, it.id) }
            }
        }

        /**
         * Three more names for the same cancel.
         */
        fun cancelGroup(tag: String, context: Context) = cancelNotification(tag, context)
        fun clearGroup(tag: String, context: Context) = cancelNotification(tag, context)
        fun dismiss(tag: String, context: Context) = cancelNotification(tag, context)
    }
}
