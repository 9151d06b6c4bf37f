package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import device.DeviceBrand
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.time.ServerTimeSync
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import java.util.concurrent.TimeUnit

/**
 * Creates and deletes notification channels.
 *
 * Channel settings (sound, importance, DND behavior, etc.) are controlled by the user
 * in the system settings once created. The app cannot read those settings directly,
 * but can check whether a channel is enabled or disabled.
 */
internal object NotificationChannelManager
{
    /** Tracks last run to prevent redundant channel deletion */
    private var deleteLastRun: Long = 0

    /**
     * Deletes notification channels.
     * Safe to call on all API levels: does nothing on Android 7.x and below.
     *
     * @param channelsToDelete list of channel IDs to delete
     */
    private fun deleteChannels(channelsToDelete: List<String>)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // One shared timestamp covers every deleteChannels call, so a second call with a different
        // list within one second is silently skipped.
        if (!isCooldownElapsed(deleteLastRun)) return
        deleteLastRun = ServerTimeSync.correctedCurrentTimeMillis

        try
        {
            if (ApplicationCore.notificationManager == null)
            {
                // Thrown only to reach the outer catch, where it is logged; nothing is deleted.
                throw ApplicationCore.notificationManagerNullError
            }

            // A failure for a single channel is ignored so that the remaining deletions still run.
            for (channelId in channelsToDelete)
            {
                try
                {
                    // An exception for one ID is swallowed without logging, so the loop goes on
                    // with the rest of the list.
                    ApplicationCore.notificationManager!!.deleteNotificationChannel(channelId)
                }
                catch (_: Exception)
                {

                }
            }
        }
        catch (e: Exception)
        {
            ErrorLogger.log(e)
        }
    }

    /**
     * Builds and posts the notification for the given channel.
     *
     * @param channelToPostId the channel to post to
     */
    fun postNotification(
        channelToPostId: NotificationChannels,
        notificationManager: NotificationManager,
        context: Context
    )
    {
        // Does nothing below Android 7.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        // Build the notification and post it to the NotificationManager
        notificationManager.notify(
            channelToPostId.notificationGroup.groupId,

            // Build the notification for this channel
            NotificationFactory.buildChannelNotification(notificationManager, channelToPostId, context)
        )
    }

    /** Tracks last run to prevent redundant channel creation calls from repeated invocations */
    private var createChannelsLastRun: Long = 0

    /**
     * Creates all non-app notification channels.
     * Safe to call on all API levels: does nothing on Android 7.x and below.
     */
    fun createChannels()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Repeated calls within one second return here, so callers cannot rely on channels
        // existing right after a second call.
        if (!isCooldownElapsed(createChannelsLastRun)) return
        createChannelsLastRun = ServerTimeSync.correctedCurrentTimeMillis

        try
        {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            if (ApplicationCore.notificationManager == null) throw ApplicationCore.notificationManagerNullError

            // Create this app's notification channel groups
            NotificationGroups.createChannelGroups()

            // Setup channel IDs based on available information
            val postfix: String
            // The one-time flag defaults to true, so on a fresh install of an NPA device the old,
            // unpostfixed IDs are deleted once.
            if (DeviceBrand.usesNpaChannels())
            {
                // Create a new wave of NPA-channels (with modified ID's) if it hasn't been done before yet
                if (PreferenceStore.getBoolean(
                        PreferenceKey.PENDING_NOTIFICATION_CHANNELS_WITH_NOTIFICATION_POLICY_ACCESS,
                        true
                    )
                )
                {
                    // Save so that this block will only run once
                    PreferenceStore.putBoolean(
                        PreferenceKey.PENDING_NOTIFICATION_CHANNELS_WITH_NOTIFICATION_POLICY_ACCESS,
                        false
                    )

                    // Delete former versions of old channels
                    deleteChannels(npaCapableChannelIds)
                }

                // Example: an EARTHQUAKE_WARNING ID "x" becomes "x-NPA" on these devices;
                // non-listed channels keep their plain ID.
                postfix = "-NPA"
            }
            else
            {
                // Device doesn't need a new wave using NPA-channels
                postfix = ""
            }

            // Create this app's notification channels, using the NPA postfix where applicable
            for (channel in NotificationChannels.entries)
            {
                val channelId =
                    // Only NPA-capable channels get the postfix
                    if (npaCapableChannelIds.contains(channel.id))
                    {
                        channel.id + postfix
                    }
                    else
                    {
                        channel.id
                    }

                // Check if channel exists first
                if (ApplicationCore.notificationManager!!.getNotificationChannel(channelId) == null)
                {
                    // Build a channel from this channel's settings
                    val channelSettings = NotificationChannel(
                        channelId,
                        ApplicationCore.context!!.resources.getString(channel.nameResId),
                        channel.importance.importance
                    )

                    channelSettings.description = ApplicationCore.context!!.getString(channel.descriptionResId)
                    channelSettings.group = channel.group.groupId

                    // Actual functional properties of this channel
                    channelSettings.setShowBadge(channel.showBadge)
                    channelSettings.enableVibration(channel.vibrationEnabled)
                    channelSettings.vibrationPattern = channel.vibrationPattern?.timings
                    channelSettings.setSound(channel.sound, channel.audioAttributes)
                    channelSettings.lockscreenVisibility = channel.lockscreenVisibility
                    channelSettings.setBypassDnd(channel.bypassDnd)
                    channelSettings.enableLights(channel.lightsEnabled)
                    // A null light color is passed on as -1.
                    channelSettings.lightColor = channel.lightColor ?: -1

                    // Configure the channels
                    ApplicationCore.notificationManager!!.createNotificationChannel(channelSettings)
                }
            }
        }
        catch (ex: Exception)
        {
            ErrorLogger.log(ex)
        }
    }

    /** Tracks last run to prevent redundant status channel creation */
    private var channelsLastRun: Long = 0

    /**
     * Creates the status notification channel.
     * Safe to call on all API levels: does nothing on Android 7.x and below.
     */
    fun createStatusChannel()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // This timestamp is separate from createChannels, so both can run within the same second.
        if (!isCooldownElapsed(channelsLastRun)) return
        channelsLastRun = ServerTimeSync.correctedCurrentTimeMillis

        try
        {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            if (ApplicationCore.notificationManager == null) throw ApplicationCore.notificationManagerNullError

            // Create this app's channel groups
            NotificationGroups.createAppChannelGroup()

            // Status channel
            if (ApplicationCore.notificationManager!!.getNotificationChannel(NotificationChannels.STATUS_NOTIFICATION.id) == null)
            {
                // Build a channel from this channel's settings
                val channelSettings = NotificationChannel(
                    NotificationChannels.STATUS_NOTIFICATION.id,
                    ApplicationCore.context!!.resources.getString(NotificationChannels.STATUS_NOTIFICATION.nameResId),
                    NotificationChannels.STATUS_NOTIFICATION.importance.importance
                )

                channelSettings.description =
                    ApplicationCore.context!!.resources.getString(NotificationChannels.STATUS_NOTIFICATION.descriptionResId)
                channelSettings.group = NotificationChannels.STATUS_NOTIFICATION.group.groupId

                // Actual functional properties
                channelSettings.setShowBadge(NotificationChannels.STATUS_NOTIFICATION.showBadge)
                channelSettings.enableVibration(NotificationChannels.STATUS_NOTIFICATION.vibrationEnabled)
                channelSettings.vibrationPattern = NotificationChannels.STATUS_NOTIFICATION.vibrationPattern?.timings
                channelSettings.setSound(NotificationChannels.STATUS_NOTIFICATION.sound, NotificationChannels.STATUS_NOTIFICATION.audioAttributes)
                channelSettings.lockscreenVisibility = NotificationChannels.STATUS_NOTIFICATION.lockscreenVisibility
                channelSettings.setBypassDnd(NotificationChannels.STATUS_NOTIFICATION.bypassDnd)
                channelSettings.enableLights(NotificationChannels.STATUS_NOTIFICATION.lightsEnabled)
                channelSettings.lightColor = NotificationChannels.STATUS_NOTIFICATION.lightColor ?: -1

                // Configure the channels
                ApplicationCore.notificationManager!!.createNotificationChannel(channelSettings)
            }
        }
        catch (ex: Exception)
        {
            ErrorLogger.log(ex)
        }
    }

    /** IDs of the channels that get the -NPA postfix on devices that use NPA-channels */
    private val npaCapableChannelIds = listOf(
        NotificationChannels.EARTHQUAKE_WARNING.id,
        NotificationChannels.EARTHQUAKE_DRILLS.id,
        NotificationChannels.TSUNAMI_WARNING.id,
        NotificationChannels.CYCLONE_WARNING.id,
        NotificationChannels.VOLCANO_WARNING.id,
        NotificationChannels.SEVERE_WEATHER_WARNING.id,
        NotificationChannels.OTHER_EMERGENCIES.id,
        NotificationChannels.OTHER_DISASTERS.id
    )

    /** Tracks last run to prevent redundant obsolete channel deletion */
    private var obsoleteLastRun: Long = 0

    /**
     * Deletes channels whose IDs don't belong to any known channel (with or without the -NPA postfix).
     */
    fun cleanupChannels()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // The cooldown check comes before any work so repeated calls cost only a clock read.
        if (!isCooldownElapsed(obsoleteLastRun)) return

        obsoleteLastRun = ServerTimeSync.correctedCurrentTimeMillis

        try
        {
            if (ApplicationCore.notificationManager == null)
            {
                throw ApplicationCore.notificationManagerNullError
            }

            // IDs of all channels that are still valid
            val validParentIdsAndNpaChannels: MutableList<String> = ArrayList()

            // Build a list of valid ids
            for (channel in NotificationChannels.entries)
            {
                validParentIdsAndNpaChannels.add(channel.id)
                // Every channel counts as valid with and without "-NPA", even channels that never
                // receive the postfix.
                validParentIdsAndNpaChannels.add(channel.id + "-NPA")
            }

            // Find any obsolete channels
            for (channel in ApplicationCore.notificationManager!!.getNotificationChannels())
            {
                // Any channel ID the app does not recognize is deleted, including IDs created by
                // older code under other names.
                if (!validParentIdsAndNpaChannels.contains(channel.id))
                {
                    // Send delete request to the OS
                    try
                    {
                        // Errors per channel are swallowed so one failed deletion doesn't stop the
                        // sweep.
                        ApplicationCore.notificationManager!!.deleteNotificationChannel(channel.id)
                    }
                    catch (_: Exception)
                    {
                    }
                }
            }
        }
        catch (ex: Exception)
        {
            ErrorLogger.log(ex)
        }
    }

    /**
     * Returns `true` if the user has not disabled the given notification channel.
     * Defaults to `true` if the channel cannot be found (e.g., not yet created).
     * Always returns `true` on Android 7.x and below since channels are unsupported.
     *
     * @param notificationChannel the channel to inspect
     */
    fun isChannelEnabled(notificationChannel: NotificationChannels): Boolean
    {
        try
        {
            // With no manager the exception is logged and the catch returns true, treating the
            // channel as enabled.
            if (ApplicationCore.notificationManager == null) throw ApplicationCore.notificationManagerNullError

            // Notification channels not supported before API 26 -> channels assumed to be enabled on older OSes
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Check if the given NotificationChannels-type is disabled
                ApplicationCore.notificationManager!!.getNotificationChannel(
                    resolveChannelId(
                        notificationChannel,
                        ApplicationCore.notificationManager!!
                    )
                ).importance != NotificationManager.IMPORTANCE_NONE
            }
            else
            {
                // Devices below Android 8.0 have no per-channel switch, so the channel always
                // counts as enabled.
                true
            }
        }
        catch (ex: Exception)
        {
            ErrorLogger.log(ex)
            return true
        }
    }

    /**
     * Determines whether enough time has passed since the last channel operation
     * to allow another one (one-second cooldown).
     *
     * @param lastRun timestamp (ms since epoch) of the last channel operation for this group
     * @return `true` if the operation is allowed and this should proceed, or `false` if the
     * cooldown has not yet elapsed since the last run.
     */
    fun isCooldownElapsed(lastRun: Long): Boolean
    {
        // Example: lastRun 0 gives a huge difference, so the first call always passes; a corrected
        // clock that moves backwards gives a negative value and blocks until it catches up.
        val timeSinceLastRun = ServerTimeSync.correctedCurrentTimeMillis - lastRun
        // Exactly 1000 ms since the last run is already enough.
        return (timeSinceLastRun >= TimeUnit.SECONDS.toMillis(1))
    }

    /**
     * Resolves ID of the channel to use on device.
     *
     * For NPA-capable channels, the -NPA variant is used if such a channel exists on the device.
     *
     * @param newNotification the channel whose ID is resolved.
     * @return the ID of the channel to use on device.
     */
    fun resolveChannelId(
        newNotification: NotificationChannels,
        notificationManager: NotificationManager
    ): String
    {
        // Only NPA-capable channels can have an NPA variant
        if (npaCapableChannelIds.contains(newNotification.id))
        {
            // Android 8.0 and later (Oreo)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Check if channel exists
                val npaChannelId: String = newNotification.id + "-NPA"

                // Check if the device has the NPA variant of this channel
                if (notificationManager.getNotificationChannel(npaChannelId) != null)
                {
                    // Use the existing NPA channel
                    return npaChannelId
                }
                else
                {
                    // No NPA channel -> use default
                    return newNotification.id
                }
            }
            else
            {
                // Channels don't exist before Android 8.0
                return newNotification.id
            }
        }
        else
        {
            // Channels outside the NPA list never get a postfix, so no lookup is needed.
            return newNotification.id
        }
    }
}
