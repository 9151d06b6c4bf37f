/*
 * Each constant bundles what is needed to create one notification channel. The derived properties
 * turn the critical flag into channel settings: alarm audio attributes, Do Not Disturb bypass and
 * red lights. Every serial name equals its id, so the JSON value "earthquake_warning" decodes to
 * EARTHQUAKE_WARNING. Parcelling writes only the constant's name and reads it back with valueOf.
 */
package com.lorvirex.earthquake.provider.notifications.model

import android.app.Notification
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.alerts.AlertAudioAttributes
import app.alerts.ChannelGroupId
import app.alerts.NotificationGroup
import app.alerts.NotificationImportance
import app.alerts.NotificationSound
import app.alerts.SoundUriProvider
import com.lorvirex.earthquake.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The app's notification channels: id (the "ch-id" of a push), texts, group and the settings each
 * channel is created with. Alert channels sound as alarms, bypass Do Not Disturb and show on the
 * lock screen.
 */
@Serializable
enum class NotificationChannels(
    val id: String,
    val nameResId: Int,
    val descriptionResId: Int,
    val importance: NotificationImportance,
    val group: ChannelGroupId,
    val notificationGroup: NotificationGroup,
    val vibrationPattern: NotificationSound?,
    val soundUri: Uri?,
    val critical: Boolean,
) : Parcelable {
    /**
     * STATUS_NOTIFICATION is the only low-importance channel with no sound and no vibration
     * pattern, and the only one that shows no badge.
     */
    @SerialName("status") STATUS_NOTIFICATION("status", R.string.channel_status, R.string.channel_status_description,
        NotificationImportance.IMPORTANCE_LOW, ChannelGroupId.APP, NotificationGroup.APP_NOTIFICATIONS, null, null, false),
    /**
     * Push and test share default importance, the NORMAL pattern and the default notification
     * sound; neither is critical.
     */
    @SerialName("push") PUSH_NOTIFICATION("push", R.string.channel_push, R.string.channel_push_description,
        NotificationImportance.IMPORTANCE_DEFAULT, ChannelGroupId.APP, NotificationGroup.DEFAULT_NOTIFICATIONS, NotificationSound.NORMAL, SoundUriProvider.INSTANCE.defaultNotificationUri, false),
    @SerialName("test") TEST_NOTIFICATIONS("test", R.string.channel_test, R.string.channel_test_description,
        NotificationImportance.IMPORTANCE_DEFAULT, ChannelGroupId.APP, NotificationGroup.DEFAULT_NOTIFICATIONS, NotificationSound.NORMAL, SoundUriProvider.INSTANCE.defaultNotificationUri, false),
    /**
     * The warning and drill channels differ only in id, texts and sound URI; both get the full
     * alarm treatment.
     */
    @SerialName("earthquake_warning") EARTHQUAKE_WARNING("earthquake_warning", R.string.channel_earthquake_warning, R.string.channel_earthquake_warning_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.TALNOVIK, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.WARNING, SoundUriProvider.INSTANCE.eqwTalnovikUri, true),
    @SerialName("earthquake_drills") EARTHQUAKE_DRILLS("earthquake_drills", R.string.channel_earthquake_drills, R.string.channel_earthquake_drills_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.TALNOVIK, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.WARNING, SoundUriProvider.INSTANCE.eqwDrillUri, true),
    /**
     * High importance but not critical, so it plays with notification attributes, does not bypass
     * Do Not Disturb and has no lights.
     */
    @SerialName("non_critical_alerts") NON_CRITICAL_ALERTS("non_critical_alerts", R.string.channel_non_critical_alerts, R.string.channel_non_critical_alerts_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.TALNOVIK, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.HIGH_PRIORITY, SoundUriProvider.INSTANCE.eqnSasslaUri, false),
    @SerialName("earthquake") EARTHQUAKE("earthquake", R.string.channel_earthquake, R.string.channel_earthquake_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.SSN, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.HIGH_PRIORITY, SoundUriProvider.INSTANCE.easDefaultUri, true),
    /**
     * The WARNING pattern is used only by the earthquake warning, earthquake drill and tsunami
     * warning channels.
     */
    @SerialName("tsunami_warning") TSUNAMI_WARNING("tsunami_warning", R.string.channel_tsunami_warning, R.string.channel_tsunami_warning_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.SMN, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.WARNING, SoundUriProvider.INSTANCE.easTsunamiWarningUri, true),
    /**
     * Cyclone, volcano and other-disaster channels share the same easOtherDisasterUri sound.
     */
    @SerialName("cyclone_warning") CYCLONE_WARNING("cyclone_warning", R.string.channel_cyclone_warning, R.string.channel_cyclone_warning_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.SMN, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.HIGH_PRIORITY, SoundUriProvider.INSTANCE.easOtherDisasterUri, true),
    @SerialName("volcano_warning") VOLCANO_WARNING("volcano_warning", R.string.channel_volcano_warning, R.string.channel_volcano_warning_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.CENAPRED, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.HIGH_PRIORITY, SoundUriProvider.INSTANCE.easOtherDisasterUri, true),
    @SerialName("severe_weather_warning") SEVERE_WEATHER_WARNING("severe_weather_warning", R.string.channel_severe_weather_warning, R.string.channel_severe_weather_warning_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.SMN, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.HIGH_PRIORITY, SoundUriProvider.INSTANCE.easWatchInfoUri, true),
    @SerialName("other_emergencies") OTHER_EMERGENCIES("other_emergencies", R.string.channel_other_emergencies, R.string.channel_other_emergencies_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.CNPC, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.HIGH_PRIORITY, SoundUriProvider.INSTANCE.easDefaultUri, true),
    @SerialName("other_disasters") OTHER_DISASTERS("other_disasters", R.string.channel_other_disasters, R.string.channel_other_disasters_description,
        NotificationImportance.IMPORTANCE_HIGH, ChannelGroupId.OTHER, NotificationGroup.ALERT_NOTIFICATIONS, NotificationSound.HIGH_PRIORITY, SoundUriProvider.INSTANCE.easOtherDisasterUri, true),
    /**
     * The only non-critical channel besides status, push, test and non-critical alerts; it reuses
     * the severe-weather sound URI at default importance.
     */
    @SerialName("administrative_messages") ADMINISTRATIVE_MESSAGES("administrative_messages", R.string.channel_administrative_messages, R.string.channel_administrative_messages_description,
        NotificationImportance.IMPORTANCE_DEFAULT, ChannelGroupId.OTHER, NotificationGroup.DEFAULT_NOTIFICATIONS, NotificationSound.NORMAL, SoundUriProvider.INSTANCE.easWatchInfoUri, false);

    /**
     * Null only for STATUS_NOTIFICATION.
     */
    val sound: Uri?
        get() = soundUri

    /**
     * For example, EARTHQUAKE plays with alarm attributes, while NON_CRITICAL_ALERTS plays with
     * notification ones despite its high importance.
     */
    val audioAttributes: AudioAttributes
        get() = if (critical) AlertAudioAttributes.getAlarmAttributes() else AlertAudioAttributes.getNotificationAttributes()

    val showBadge: Boolean
        get() = this != STATUS_NOTIFICATION

    /**
     * False only for STATUS_NOTIFICATION, the one channel without a pattern.
     */
    val vibrationEnabled: Boolean
        get() = vibrationPattern != null

    /**
     * Every channel, critical or not, shows its full content on the lock screen.
     */
    val lockscreenVisibility: Int
        get() = Notification.VISIBILITY_PUBLIC

    /**
     * Equals critical: EARTHQUAKE bypasses Do Not Disturb, PUSH_NOTIFICATION does not.
     */
    val bypassDnd: Boolean
        get() = critical

    val lightsEnabled: Boolean
        get() = critical

    /**
     * Red for critical channels and null otherwise, matching lightsEnabled.
     */
    val lightColor: Int?
        get() = if (critical) Color.RED else null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationChannels> = object : Parcelable.Creator<NotificationChannels> {
            // valueOf throws for a name that no constant has, and !! throws on a null string, so
            // renaming a constant breaks parcels written before the rename.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<NotificationChannels>(size)
        }
    }
}
