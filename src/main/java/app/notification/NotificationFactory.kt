/*
 * Builds every notification the app posts, each with the same small icon and with immutable
 * pending intents. EAS messages open NotificationActivity and EQW alerts open EqwActivity. Both
 * also offer a close action that sends ACTION_CLOSE_ALERT to the core service. Channel ids come
 * from NotificationChannelManager. A channel's critical flag or the alert zone decides category,
 * priority, ongoing state and full-screen use.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.notification.action.PendingIntentRequestCode
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.alerts.model.ETA
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import com.lorvirex.earthquake.usecases.eqw.EqwActivity
import com.lorvirex.earthquake.usecases.main.MainActivity
import com.lorvirex.earthquake.usecases.notifications.NotificationActivity

/** Builds the app's notifications: the service status, channel samples, EAS messages and EQW alerts. */
object NotificationFactory {
    /**
     * With FLAG_UPDATE_CURRENT, a later PendingIntent with the same request code and an equal
     * intent replaces the earlier one's extras. FLAG_IMMUTABLE stops the receiver from changing
     * them.
     */
    private const val IMMUTABLE = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /** The ongoing notification of the foreground service; a tap opens the app. */
    fun buildStatusNotification(context: Context): Notification =
        NotificationCompat.Builder(context, NotificationChannels.STATUS_NOTIFICATION.id)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.channel_status))
            .setContentText(context.getString(R.string.channel_status_description))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(openApp(context))
            .build()

    /** Older callers' name for the status notification. */
    fun build(context: Context): Notification = buildStatusNotification(context)

    /**
     * Same status notification as build().
     */
    fun buildDefault(context: Context): Notification = buildStatusNotification(context)

    /** A sample notification on the given channel, so the user sees and hears how it alerts. */
    fun buildChannelNotification(
        notificationManager: NotificationManager,
        channel: NotificationChannels,
        context: Context
    ): Notification =
        NotificationCompat.Builder(context, NotificationChannelManager.resolveChannelId(channel, notificationManager))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(channel.nameResId))
            .setContentText(context.getString(channel.descriptionResId))
            .setAutoCancel(true)
            .setContentIntent(openApp(context))
            .build()

    /** An EAS or test message; critical ones open the NotificationActivity dialog full screen. */
    fun createNotification(
        notification: CloudMessageType.Notification,
        notificationId: Int,
        notificationManager: NotificationManager,
        fullScreen: Boolean,
        context: Context
    ): Notification {
        val channel = notification.notificationChannel
        // The dialog intent carries the title, the body, a true flag under EXTRA_KEY_EVENT and the
        // critical flag. NEW_TASK is needed to start an activity from a non-activity context.
        val dialog = Intent(context, NotificationActivity::class.java)
            .putExtra(Intent.EXTRA_TITLE, notification.title)
            .putExtra(Intent.EXTRA_TEXT, notification.body)
            .putExtra(Intent.EXTRA_KEY_EVENT, true)
            .putExtra("com.lorvirex.earthquake.usecases.notifications.IS_CRITICAL_NOTIFICATION", channel.critical)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is the notification id. Intents that differ only in extras count as
        // equal, so a shared code would let one message's title and body overwrite another's. Two
        // messages with the same id share one pending intent, and the newer text wins.
        val dialogIntent = PendingIntent.getActivity(context, notificationId, dialog, IMMUTABLE)
        val builder = NotificationCompat.Builder(context, NotificationChannelManager.resolveChannelId(channel, notificationManager))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
            .setCategory(if (channel.critical) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(if (channel.critical) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(dialogIntent)
            .addAction(0, context.getString(R.string.notification_close), closeAlert(context))
        // A full-screen intent is set only when the caller allows it and the channel is critical;
        // other messages stay in the shade.
        if (fullScreen && channel.critical) builder.setFullScreenIntent(dialogIntent, true)
        return builder.build()
    }

    /** The EQW alert: zone title, S-wave countdown where the distance is known, full-screen EqwActivity. */
    fun createEqwNotification(
        eqwData: CloudMessageDataEqw,
        timePolicy: CloudMessageTimePolicy,
        notificationManager: NotificationManager,
        fullScreen: Boolean,
        isDrill: Boolean,
        context: Context
    ): Notification {
        val zone = AlertLevel.zoneOf(eqwData)
        // A drill is checked first, so even a warning-level drill lands on the drills channel.
        // Otherwise WARNING or any higher level goes to the warning channel, and anything lower
        // goes to non-critical alerts.
        val channel = when {
            isDrill -> NotificationChannels.EARTHQUAKE_DRILLS
            zone.level >= AlertLevel.Zone.WARNING.level -> NotificationChannels.EARTHQUAKE_WARNING
            else -> NotificationChannels.NON_CRITICAL_ALERTS
        }
        val screen = Intent(context, EqwActivity::class.java)
            .putExtra("com.lorvirex.earthquake.usecases.eqw.EQW_DATA_EXTRA", eqwData)
            .putExtra("com.lorvirex.earthquake.usecases.eqw.TIME_POLICY_EXTRA", timePolicy)
            .putExtra("com.lorvirex.earthquake.usecases.eqw.IS_DRILL_EXTRA", isDrill)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is fixed, so each new EQW alert updates the one screen intent with its
        // own extras, and a tap opens the newest alert.
        val screenIntent = PendingIntent.getActivity(
            context, PendingIntentRequestCode.ALERT_SCREEN_INTENT.actionId, screen, IMMUTABLE
        )
        var title = context.getString(AlertLevel.zoneStringRes(zone))
        if (isDrill) title = context.getString(R.string.eqw_details_drill) + ": " + title
        // Null for EQW data types that carry no user distance. The text then stays null and only
        // the title shows.
        val distanceKm = distanceOf(eqwData)
        val text = distanceKm?.let {
            // When the time policy has no origin timestamp, 0 is passed as the origin time.
            val eta = ETA.fromDistanceAndTime(it, timePolicy.originTimestampInMills ?: 0L)
            context.getString(R.string.eqw_details_distance, it.toString()) + " · " +
                context.getString(R.string.eqw_details_eta, eta.sPhaseEtaInSec.toString())
        }
        // Every EQW alert uses alarm category and maximum priority, whatever its zone.
        // setOnlyAlertOnce keeps re-posts under the same id from sounding again. Warning-level
        // alerts and higher, drills included, are ongoing so they can't be swiped away.
        val builder = NotificationCompat.Builder(context, NotificationChannelManager.resolveChannelId(channel, notificationManager))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOnlyAlertOnce(true)
            .setOngoing(zone.level >= AlertLevel.Zone.WARNING.level)
            .setContentIntent(screenIntent)
            .addAction(0, context.getString(R.string.notification_close), closeAlert(context))
        // Unlike EAS messages, full screen here depends only on the caller's flag.
        if (fullScreen) builder.setFullScreenIntent(screenIntent, true)
        return builder.build()
    }

    /** The user's distance to the source, for the message types that carry one. */
    private fun distanceOf(eqwData: CloudMessageDataEqw): Int? = when (eqwData) {
        is CloudMessageDataEqw.FromEsdecaCheckRadius -> eqwData.distanceUserEsdecaInKm
        is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer -> eqwData.distanceUserEsdecaInKm
        is CloudMessageDataEqw.FromRegionCheckLocalIntensity -> eqwData.distanceUserRegionInKm
        is CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius -> eqwData.distanceUserEsdecaInKm
        is CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer -> eqwData.distanceUserEsdecaInKm
        else -> null
    }

    /**
     * Request code 0 and an equal MainActivity intent make every openApp call resolve to one
     * shared pending intent.
     */
    private fun openApp(context: Context): PendingIntent = PendingIntent.getActivity(
        context, 0, Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), IMMUTABLE
    )

    /** Sends ACTION_CLOSE_ALERT to the core service. */
    private fun closeAlert(context: Context): PendingIntent = PendingIntent.getService(
        context, PendingIntentRequestCode.ALERT_CLOSE_ACTION.actionId,
        Intent(context, ApplicationCoreService::class.java).setAction("com.lorvirex.earthquake.ACTION_CLOSE_ALERT"),
        IMMUTABLE
    )
}
