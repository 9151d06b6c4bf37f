/*
 * Turns a decoded push into an intent for the core service and starts that service in the
 * foreground. The message type picks the action and extras, and the time policy always travels
 * along. Returns false, without starting anything, when there is no application context yet.
 */
package app.notification

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.notifications.model.InterruptionLevel
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels

/**
 * Hands a message that passed the filter (or a demo/drill built by the app) to
 * ApplicationCoreService: an EQW warning as CREATE_EQW_ALERT, a notification or test message as
 * CREATE_EAS_ALERT.
 */
object NotificationDispatcher {
    fun dispatch(data: CloudMessageData): Boolean {
        // Without a context no intent can be built, so the message is dropped and the caller sees
        // false.
        val context: Context = ApplicationCore.context ?: return false
        val intent = Intent(context, ApplicationCoreService::class.java)
            .putExtra("com.lorvirex.earthquake.usecases.eqw.TIME_POLICY_EXTRA", data.timePolicy)
        // An EQW message carries its drill flag but no notification id. A Test is rebuilt as a
        // Notification on the TEST_NOTIFICATIONS channel at status-bar level, so the service gets
        // one shape for both. Ids are masked with 0x7fffffff so they are never negative: a hash of
        // -5 becomes 2147483643.
        when (val type = data.messageType) {
            is CloudMessageType.Eqw -> intent.setAction("com.lorvirex.earthquake.CREATE_EQW_ALERT")
                .putExtra("com.lorvirex.earthquake.usecases.eqw.EQW_DATA_EXTRA", type.data)
                .putExtra("com.lorvirex.earthquake.usecases.eqw.IS_DRILL_EXTRA", type.isDrill)
            is CloudMessageType.Notification -> intent.setAction("com.lorvirex.earthquake.CREATE_EAS_ALERT")
                .putExtra("com.lorvirex.earthquake.usecases.eqw.NOTIFICATION_DATA_EXTRA", type)
                .putExtra(Intent.EXTRA_KEY_EVENT, notificationIdOf(data))
            is CloudMessageType.Test -> intent.setAction("com.lorvirex.earthquake.CREATE_EAS_ALERT")
                .putExtra(
                    "com.lorvirex.earthquake.usecases.eqw.NOTIFICATION_DATA_EXTRA",
                    CloudMessageType.Notification(false, null, type.title, type.body,
                        InterruptionLevel.STATUS_BAR_NOTIFICATION, NotificationChannels.TEST_NOTIFICATIONS)
                )
                .putExtra(Intent.EXTRA_KEY_EVENT, notificationIdOf(data))
        }
        // The service is started through startForegroundService, which requires it to promote
        // itself to the foreground soon after starting.
        ContextCompat.startForegroundService(context, intent)
        return true
    }

    /** EAS and test notifications each get their own id, from the sender's message id when given. */
    private fun notificationIdOf(data: CloudMessageData): Int =
        (data.id ?: data.messageType.toString()).hashCode() and 0x7fffffff
}
