package app.notification

import android.app.NotificationChannelGroup
import android.os.Build
import app.alerts.ChannelGroupId
import logging.ErrorLogger
import app.time.ServerTimeSync
import com.lorvirex.earthquake.core.ApplicationCore

/**
 * Creates notification channel groups.
 *
 * Channel groups organize related channels in the app's notification settings screen.
 * They have no effect on notification delivery, but make the settings screen easier to navigate.
 */
internal object NotificationGroups
{
    /** Tracks last run to prevent redundant channel group creation from repeated calls */
    private var groupsLastRun: Long = 0

    /**
     * Creates all notification channel groups listed in [ChannelGroupId].
     * Safe to call on all API levels - no-ops on Android 7.x and below.
     */
    fun createChannelGroups()
    {
        // Channel groups only exist from Android 8.0, so older devices return before touching the
        // cooldown timestamp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // The cooldown is checked before the timestamp is updated; calls within one second of the
        // last accepted run are dropped, even if that run failed.
        if (!NotificationChannelManager.isCooldownElapsed(groupsLastRun)) return
        // The timestamp is stored before the try block, so a call that throws still starts a new
        // one-second cooldown.
        groupsLastRun = ServerTimeSync.correctedCurrentTimeMillis

        try
        {
            val c = ApplicationCore.Companion
            if (c.context == null) throw ApplicationCore.mainContextNullError
            if (c.notificationManager == null) throw ApplicationCore.notificationManagerNullError

            for (channelGroupId in ChannelGroupId.entries)
            {
                // Skip group if it already exists (the lookup is only available on Android 9+;
                // on Android 8.x the group is always created).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    // On Android 9+ an existing group is left untouched, so its display name is
                    // not refreshed when the locale changes.
                    if (c.notificationManager!!.getNotificationChannelGroup(channelGroupId.id) != null)
                    {
                        continue
                    }
                }

                // Resolve the group's localized display name and register it with the OS
                c.notificationManager!!.createNotificationChannelGroup(
                    NotificationChannelGroup(
                        channelGroupId.id,
                        c.context!!.resources.getString(channelGroupId.nameResId)
                    )
                )
            }
        }
        catch (ex: Exception)
        {
            // Failures are logged, not rethrown; a group that threw stops the loop, and later
            // groups wait for a call after the cooldown.
            ErrorLogger.log(ex)
        }
    }

    /** Tracks last run to prevent redundant app channel group creation */
    private var appGroupLastRun: Long = 0

    /**
     * Creates the app-level notification channel group.
     * This is separate from the other groups - uses [ChannelGroupId.APP].
     * Safe to call on all API levels - no-ops on Android 7.x and below.
     */
    fun createAppChannelGroup()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // This uses its own timestamp, so it is not throttled by a recent createChannelGroups
        // call.
        if (!NotificationChannelManager.isCooldownElapsed(appGroupLastRun)) return
        appGroupLastRun = ServerTimeSync.correctedCurrentTimeMillis

        try
        {
            val c = ApplicationCore.Companion
            if (c.context == null) throw ApplicationCore.mainContextNullError
            if (c.notificationManager == null) throw ApplicationCore.notificationManagerNullError

            // Skip group if it already exists (the lookup is only available on Android 9+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if (c.notificationManager!!.getNotificationChannelGroup(ChannelGroupId.APP.id) != null)
                {
                    // Returning here is the whole job, since only one group is handled.
                    return
                }
            }

            // Resolve the group's localized display name and register it with the OS
            c.notificationManager!!.createNotificationChannelGroup(
                NotificationChannelGroup(
                    ChannelGroupId.APP.id,
                    c.context!!.resources.getString(ChannelGroupId.APP.nameResId)
                )
            )
        }
        catch (ex: Exception)
        {
            ErrorLogger.log(ex)
        }
    }
}
