/*
 * Turns a legacy push message, delivered as an Intent whose fields are all string extras, into a
 * CloudMessageData value, or null when the message type is unknown or a required field is missing
 * or unparseable. parseMessage reads every extra up front and looks up "sassla-notification-type"
 * in a table. It then hands the relevant strings to one builder per message family: EAS alerts,
 * plain or regionalized notifications, tests, EEW, EQW and EASAS. Each builder checks its own
 * required fields, parses the numbers and pairs a CloudMessageType with a CloudMessageTimePolicy.
 * The four lookup maps are state shared by all builders; the init block fills them from enum
 * entries, and the builders only read them.
 */
package app.cloudmessage3

import android.content.Intent
import app.alertmanager.RegionLookup
import app.cloudmessage.CloudMessageHandler
import app.talnovik.stations.StationRegistry
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.alerts.model.LegacyEqwRegion
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageSource
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.provider.notifications.model.InterruptionLevel
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import com.lorvirex.earthquake.provider.notifications.model.NotificationRegion
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.util.eas.model.EasTypes
import com.lorvirex.earthquake.util.talnovik.model.Easas

object GcmLegacyProtocol : CloudMessageHandler() {

    /**
     * Wire value of "sassla-notification-type" (MessageType.key) to its enum entry; parseMessage
     * uses it to pick a builder.
     */
    private val messageTypesBySerial = hashMapOf<String, MessageType>()
    /**
     * Keyed by EasTypes.label; buildEasData resolves the "EAS" extra here, and an unknown label
     * rejects the message.
     */
    private val easTypesByCode = hashMapOf<String, EasTypes>()
    /**
     * Keyed by Intensity.serialName; buildEewData resolves both intensity extras here.
     */
    private val intensitiesBySerialName = hashMapOf<String, Intensity>()
    /**
     * Keyed by NotificationChannels.id for the "ch-id" extra; each builder decides its own
     * fallback when the id is absent or unknown.
     */
    private val channelsById = hashMapOf<String, NotificationChannels>()

    override val source = CloudMessageSource.INET

    override val name = "proto.gcm.legacy"

    /**
     * The cast is unchecked: any argument that is not an Intent throws ClassCastException instead
     * of returning null.
     */
    override fun parse(raw: Any): CloudMessageData? {
        return parseMessage(raw as Intent)
    }

    /**
     * True for any non-empty type string, including one not in messageTypesBySerial, so
     * parseMessage can still return null for a message accepted here.
     */
    fun hasNotificationType(rawMessage: Intent): Boolean {
        val hasType = !rawMessage.getStringExtra("sassla-notification-type").isNullOrEmpty()
        return hasType
    }

    /**
     * Every extra is read regardless of type, and each builder receives only the ones it uses;
     * extras a type does not use are ignored.
     */
    fun parseMessage(rawMessage: Intent): CloudMessageData? {
        val notificationTypeStr = rawMessage.getStringExtra("sassla-notification-type")
        val title = rawMessage.getStringExtra("title")
        val message = rawMessage.getStringExtra("message")
        val esdecaStr = rawMessage.getStringExtra("esdeca")
        val radiusStr = rawMessage.getStringExtra("radius")
        val easasCodeSingleStr = rawMessage.getStringExtra("EASAS")
        val easasCodesMultStr = rawMessage.getStringExtra("EASAS-list")
        val eewEpicenterStr = rawMessage.getStringExtra("epicenter")
        val eewEpicenterIntensityStr = rawMessage.getStringExtra("epicenter-intensity")
        val eewEstimatedIntensityStr = rawMessage.getStringExtra("estimated-intensity")
        val easTypeStr = rawMessage.getStringExtra("EAS")
        val ttlStr = rawMessage.getStringExtra("ttl")
        val timestampStr = rawMessage.getStringExtra("timestamp")
        val dateStr = rawMessage.getStringExtra("date")
        val msgId = rawMessage.getStringExtra("id")
        val channelId = rawMessage.getStringExtra("ch-id")
        val regionLatLongListStr = rawMessage.getStringExtra("lat-long-list")
        val regionRadiusMtsStr = rawMessage.getStringExtra("radius-mts")

        // A missing or unrecognised type string skips the dispatch and ends in the final return
        // null.
        if (notificationTypeStr != null && messageTypesBySerial.keys.contains(notificationTypeStr)) {
            // The key was just checked against the map, so this lookup is non-null.
            val messageType = messageTypesBySerial[notificationTypeStr]!!
            when (messageType) {
                MessageType.EAS, MessageType.EAS_REGIONALIZED -> {
                    return buildEasData(
                        messageType, easTypeStr, ttlStr, title, message, timestampStr, dateStr,
                        msgId, regionLatLongListStr, regionRadiusMtsStr, channelId
                    )
                }

                MessageType.HIGH_PRIORITY, MessageType.CUSTOM -> {
                    return buildNotificationData(
                        messageType, title, message, timestampStr, dateStr, msgId, channelId
                    )
                }

                MessageType.HIGH_PRIORITY_REGIONALIZED, MessageType.CUSTOM_REGIONALIZED -> {
                    return buildRegionalizedNotificationData(
                        messageType, title, message, timestampStr, ttlStr, dateStr,
                        msgId, regionLatLongListStr, regionRadiusMtsStr, channelId
                    )
                }

                // TEST shares buildNotificationData with the plain types but takes that method's
                // own TEST branch, which additionally needs timestamp and date.
                MessageType.TEST -> {
                    return buildNotificationData(
                        messageType, title, message, timestampStr, dateStr, msgId, channelId
                    )
                }

                MessageType.EEW -> {
                    return buildEewData(
                        eewEpicenterStr, eewEpicenterIntensityStr, eewEstimatedIntensityStr,
                        timestampStr, dateStr, msgId
                    )
                }

                MessageType.EQW -> {
                    return buildEqwData(esdecaStr, radiusStr, timestampStr, dateStr, msgId)
                }

                MessageType.EASAS -> {
                    return buildEasasData(
                        easasCodeSingleStr, easasCodesMultStr, timestampStr, dateStr, msgId
                    )
                }
            }
        }

        // Reached only when the type string is absent or unknown; a recognised type always returns
        // from its branch.
        return null
    }

    /**
     * Serves HIGH_PRIORITY, CUSTOM and TEST; any other messageType reaches the else branch and
     * yields null. Title and message are required for all three.
     */
    private fun buildNotificationData(
        messageType: MessageType,
        title: String?,
        message: String?,
        timestamp: String?,
        date: String?,
        id: String?,
        channelId: String?
    ): CloudMessageData? {
        if (title == null || message == null) {
            return null
        }

        // A missing or unknown channel id falls back to PUSH_NOTIFICATION.
        val channel = if (channelId != null && channelsById.keys.contains(channelId))
            channelsById[channelId]!!
        else NotificationChannels.PUSH_NOTIFICATION

        var type: CloudMessageType? = null
        val timing: CloudMessageTimePolicy?

        when (messageType) {
            MessageType.HIGH_PRIORITY, MessageType.CUSTOM -> {
                type = CloudMessageType.Notification(
                    isRegionalized = false,
                    region = null,
                    title = title,
                    body = message,
                    interruptionLevel = if (messageType == MessageType.HIGH_PRIORITY)
                        InterruptionLevel.FULL_SCREEN_NOTIFICATION
                    else
                        InterruptionLevel.STATUS_BAR_NOTIFICATION,
                    notificationChannel = channel
                )

                // Plain notifications are marked never-expiring with no origin date or timestamp
                // and a zero time-to-live, so any timestamp or date extras are ignored.
                timing = CloudMessageTimePolicy(true, null, null, 0)
            }

            // Needs both strings and a numeric timestamp; for example, timestamp "abc" leaves type
            // null and timing null, so the method returns null. The time-to-live is fixed at 120.
            MessageType.TEST -> {
                if (timestamp != null && date != null) {
                    val timestampL = timestamp.toLongOrNull()
                    if (timestampL != null) {
                        type = CloudMessageType.Test(title, message)
                        timing = CloudMessageTimePolicy(false, date, timestampL, 120)
                    } else timing = null
                } else timing = null
            }

            else -> {
                timing = null
            }
        }

        // Both must be set; a TEST message that failed any check leaves them null.
        if (type != null && timing != null) {
            return CloudMessageData(type, timing, id)
        }

        return null
    }

    /**
     * Title, message, timestamp, date and the lat-long list are required; ttl and radius are
     * optional and get defaults below.
     */
    private fun buildRegionalizedNotificationData(
        messageType: MessageType,
        title: String?,
        message: String?,
        timestamp: String?,
        ttl: String?,
        date: String?,
        id: String?,
        latLongList: String?,
        radiusMts: String?,
        channelId: String?
    ): CloudMessageData? {
        if (title == null || message == null || timestamp == null || date == null || latLongList == null) {
            return null
        }

        val timestampL = timestamp.toLongOrNull()
        // ttl "300" gives 300; a missing or non-numeric ttl gives null, which becomes 120 when the
        // timing is built.
        val ttlL = if (ttl != null) ttl.toLongOrNull() else null
        if (timestampL == null) {
            return null
        }

        // A missing or non-numeric radius becomes 0.
        val radiusMtsI = radiusMts?.toIntOrNull() ?: 0
        val regions = NotificationRegion.parse(latLongList)
        // A list that NotificationRegion.parse cannot turn into at least one entry rejects the
        // whole message.
        if (regions.isNullOrEmpty()) {
            return null
        }

        // The first argument is true exactly when more than one entry was parsed.
        val region = NotificationRegion(
            regions.size > 1, regions, radiusMtsI
        )

        val channel = if (channelId != null && channelsById.keys.contains(channelId))
            channelsById[channelId]!!
        else NotificationChannels.PUSH_NOTIFICATION

        // The two regionalized types differ only in interruption level; any other messageType
        // yields null.
        val type = when (messageType) {
            MessageType.HIGH_PRIORITY_REGIONALIZED -> {
                CloudMessageType.Notification(
                    isRegionalized = true,
                    region = region,
                    title = title,
                    body = message,
                    interruptionLevel = InterruptionLevel.FULL_SCREEN_NOTIFICATION,
                    notificationChannel = channel
                )
            }

            MessageType.CUSTOM_REGIONALIZED -> {
                CloudMessageType.Notification(
                    isRegionalized = true,
                    region = region,
                    title = title,
                    body = message,
                    interruptionLevel = InterruptionLevel.STATUS_BAR_NOTIFICATION,
                    notificationChannel = channel
                )
            }

            else -> null
        }

        if (type != null) {
            val timing = CloudMessageTimePolicy(
                neverExpires = false, originDate = date, originTimestampInMills = timestampL, timeToLiveInSec = ttlL ?: 120
            )
            return CloudMessageData(type, timing, id)
        }

        return null
    }

    /**
     * Accepts either a single station code or a semicolon-separated list. When both extras are
     * present, only the single code is used.
     */
    private fun buildEasasData(
        easasCodeSingle: String?,
        easasCodesMult: String?,
        timestamp: String?,
        date: String?,
        id: String?
    ): CloudMessageData? {
        if (easasCodeSingle == null && easasCodesMult == null) {
            return null
        }

        if (timestamp == null || date == null) {
            return null
        }

        val timestampL = timestamp.toLongOrNull()
        if (timestampL == null) {
            return null
        }

        // Conditional here but guaranteed outside that not both are null
        val easasMap = linkedMapOf<Int, Easas>()
        // The single code takes precedence, so the list is never read in that case.
        if (easasCodeSingle != null) {
            addEasasEntry(
                timestamp, date, id,
                easasMap, easasCodeSingle
            )
        } else {
            // For example, "A;B;Z" where only A and B are registered codes yields two entries;
            // unregistered codes are skipped without error.
            val easasCodes = easasCodesMult!!.split(";")
            for (code in easasCodes) {
                addEasasEntry(timestamp, date, id, easasMap, code)
            }
        }

        // Every code was unknown, so there is nothing to alert on.
        if (easasMap.isEmpty()) {
            return null
        }

        // The map is passed on with a null second argument.
        val type = CloudMessageType.Eqw(
            data = CloudMessageDataEqw
                .FromEasasCheckRadius(
                    easasMap, null
                ), isDrill = false
        )
        val timing = CloudMessageTimePolicy(
            neverExpires = false, originDate = date, originTimestampInMills = timestampL, timeToLiveInSec = 120
        )
        return CloudMessageData(type, timing, id)
    }

    /**
     * Adds the station registered under code, keyed by its number. Codes missing from
     * StationRegistry.stationsByCode are dropped. Repeated codes, or two codes for the same
     * station number, collapse into one entry that keeps its first insertion position in the
     * linked map.
     */
    private fun addEasasEntry(
        timestamp: String?,
        date: String?,
        id: String?,
        easasMap: MutableMap<Int, Easas>,
        code: String
    ) {
        if (StationRegistry.stationsByCode.keys.contains(code)) {
            val easas = StationRegistry.stationsByCode[code]!!
            easasMap[easas.number] = easas
        }
    }

    /**
     * Builds an earthquake warning from an epicenter region name and two intensity names; all five
     * strings and a numeric timestamp are required.
     */
    private fun buildEewData(
        epicenterStr: String?,
        epicenterIntensityStr: String?,
        estimatedIntensityStr: String?,
        timestamp: String?,
        date: String?,
        id: String?
    ): CloudMessageData? {
        if (epicenterStr == null || epicenterIntensityStr == null || estimatedIntensityStr == null || timestamp == null || date == null) {
            return null
        }

        val timestampL = timestamp.toLongOrNull()
        if (timestampL == null) {
            return null
        }

        // Either intensity name that is not a known serialName rejects the message.
        val epicenterIntensity = intensitiesBySerialName[epicenterIntensityStr]
        val estimateIntensity = intensitiesBySerialName[estimatedIntensityStr]
        if (epicenterIntensity == null || estimateIntensity == null) {
            return null
        }

        // Indexes 0 to 3 are read below as full name, latitude, longitude and district, so the
        // returned list must have at least four elements.
        val epicenterDetails = RegionLookup.getRegionDetails(epicenterStr)
        // An unparseable coordinate becomes 0.0 and is rejected just below; a coordinate that is
        // exactly 0.0 is rejected the same way.
        val epicenterLatitude = epicenterDetails[1].toDoubleOrNull() ?: 0.0
        val epicenterLongitude = epicenterDetails[2].toDoubleOrNull() ?: 0.0
        // An empty district is passed on as null.
        val epicenterDistrict = epicenterDetails[3].ifEmpty { null }
        if (epicenterLatitude == 0.0 || epicenterLongitude == 0.0) {
            return null
        }

        val epicenterRegionFull = epicenterDetails[0]
        // The state is the second ", "-separated part; for example, "North, Coast" gives "Coast".
        // A name with no ", " throws IndexOutOfBoundsException.
        val epicenterState = epicenterRegionFull.split(", ")[1]
        val epicenterCoordinates = Coordinate(epicenterLatitude, epicenterLongitude)

        // Both intensities come from the message; distanceUserRegionInKm is left null.
        val type = CloudMessageType.Eqw(
            data = CloudMessageDataEqw
                .FromRegionCheckLocalIntensity(
                    fromRegion = LegacyEqwRegion(
                        epicenterRegionFull,
                        epicenterState, epicenterCoordinates, epicenterDistrict
                    ), distanceUserRegionInKm = null,
                    originIntensity = epicenterIntensity,
                    localIntensity = estimateIntensity
                ), isDrill = false
        )
        val timing = CloudMessageTimePolicy(
            neverExpires = false, originDate = date, originTimestampInMills = timestampL, timeToLiveInSec = 120
        )
        return CloudMessageData(type, timing, id)
    }

    /**
     * Builds a warning centered on a local station. The esdeca number and radius must be integers,
     * and the timestamp a long.
     */
    private fun buildEqwData(
        esdecaStr: String?,
        radiusStr: String?,
        timestamp: String?,
        date: String?,
        id: String?
    ): CloudMessageData? {
        if (esdecaStr == null || radiusStr == null || timestamp == null || date == null) {
            return null
        }

        val esdecaI = esdecaStr.toIntOrNull()
        val radiusI = radiusStr.toIntOrNull()
        val timestampL = timestamp.toLongOrNull()
        if (esdecaI == null || radiusI == null || timestampL == null) {
            return null
        }

        // The number must be a key in StationRegistry.localStations; an unknown station rejects
        // the message.
        if (!StationRegistry.localStations.keys.contains(esdecaI)) {
            return null
        }
        val esdeca = StationRegistry.localStations[esdecaI]!!
        // The zone is set to NOT_SET and the user distance to null.
        val type = CloudMessageType.Eqw(
            data = CloudMessageDataEqw.FromEsdecaCheckRadius(
                fromEsdeca = esdeca,
                radiusInKm = radiusI,
                zone = AlertLevel.Zone.NOT_SET,
                distanceUserEsdecaInKm = null
            ),
            isDrill = false
        )
        val timing = CloudMessageTimePolicy(
            neverExpires = false, originDate = date, originTimestampInMills = timestampL, timeToLiveInSec = 120
        )
        return CloudMessageData(type, timing, id)
    }

    /**
     * Builds a critical alert. The EAS label, title, message, timestamp and date are required, and
     * the label must be known; ttl is optional with a default of 120.
     */
    private fun buildEasData(
        messageType: MessageType,
        easTypeStr: String?,
        ttlStr: String?,
        title: String?,
        message: String?,
        timestamp: String?,
        date: String?,
        id: String?,
        latLongList: String?,
        radiusMts: String?,
        channelId: String?
    ): CloudMessageData? {
        if (easTypeStr == null || title == null || message == null || timestamp == null || date == null) {
            return null
        }

        val timestampL = timestamp.toLongOrNull()
        if (timestampL == null) {
            return null
        }

        if (!easTypesByCode.keys.contains(easTypeStr)) {
            return null
        }

        val easType = easTypesByCode[easTypeStr]!!
        val ttlL = ttlStr?.toLongOrNull()

        // Unlike the notification builders, an unknown id gives null here, so the per-type default
        // in the next step applies.
        val channel = if (channelId != null && channelsById.keys.contains(channelId))
            channelsById[channelId]!!
        else null

        // EARTHQUAKE and TSUNAMI always use their fixed channels and ignore ch-id; the other types
        // use ch-id when known. For example, LOW_PRIORITY with no ch-id goes to
        // ADMINISTRATIVE_MESSAGES.
        val lowLevelChannel = when (easType) {
            EasTypes.DEFAULT -> channel ?: NotificationChannels.OTHER_EMERGENCIES
            EasTypes.LOW_PRIORITY -> channel ?: NotificationChannels.ADMINISTRATIVE_MESSAGES
            EasTypes.EARTHQUAKE -> NotificationChannels.EARTHQUAKE
            EasTypes.TSUNAMI -> NotificationChannels.TSUNAMI_WARNING
            EasTypes.OTHER_DISASTER -> channel ?: NotificationChannels.OTHER_DISASTERS
        }

        // Both EAS variants use CRITICAL_NOTIFICATION and differ only in the region.
        val type = when (messageType) {
            MessageType.EAS -> {
                CloudMessageType.Notification(
                    isRegionalized = false,
                    region = null,
                    title = title,
                    body = message,
                    interruptionLevel = InterruptionLevel.CRITICAL_NOTIFICATION,
                    notificationChannel = lowLevelChannel
                )
            }

            MessageType.EAS_REGIONALIZED -> {
                // A regionalized alert without a lat-long list returns null from the whole method,
                // not just from this branch.
                if (latLongList == null) {
                    return null
                }

                // As in buildRegionalizedNotificationData, a missing or bad radius is 0 and an
                // unparseable list rejects the message.
                val radiusMtsI = radiusMts?.toIntOrNull() ?: 0
                val regions = NotificationRegion.parse(latLongList)
                if (regions.isNullOrEmpty()) {
                    return null
                }

                val region = NotificationRegion(
                    regions.size > 1, regions, radiusMtsI
                )
                CloudMessageType.Notification(
                    isRegionalized = true,
                    region = region,
                    title = title,
                    body = message,
                    interruptionLevel = InterruptionLevel.CRITICAL_NOTIFICATION,
                    notificationChannel = lowLevelChannel
                )
            }

            else -> {
                // Any other type yields null; parseMessage only sends EAS and EAS_REGIONALIZED
                // here.
                null
            }
        }

        if (type == null) {
            return null
        }

        val timing = CloudMessageTimePolicy(
            neverExpires = false, originDate = date, originTimestampInMills = timestampL, timeToLiveInSec = ttlL ?: 120
        )
        return CloudMessageData(type, timing, id)
    }

    /**
     * The key is the exact string expected in the "sassla-notification-type" extra.
     */
    private enum class MessageType(val key: String) {
        EEW("earthquake_event"),
        EQW("eqw"),
        EASAS("easas"),
        EAS("eas"),
        EAS_REGIONALIZED("eas_region"),
        HIGH_PRIORITY("high_priority"),
        HIGH_PRIORITY_REGIONALIZED("high_priority_region"),
        CUSTOM("custom"),
        CUSTOM_REGIONALIZED("custom_region"),
        TEST("test_notification");
    }

    /**
     * Property initializers run in textual order before this block, so the four maps already exist
     * when it fills them. If two enum entries shared a key, the later one would overwrite the
     * earlier.
     */
    init {
        for (messageType in MessageType.entries) {
            messageTypesBySerial[messageType.key] = messageType
        }
        for (easType in EasTypes.entries) {
            easTypesByCode[easType.label] = easType
        }
        for (intensity in Intensity.entries) {
            intensitiesBySerialName[intensity.serialName] = intensity
        }
        for (channel in NotificationChannels.entries) {
            channelsById[channel.id] = channel
        }
    }
}
