/*
 * Turns comma-separated cloud push payloads into CloudMessageData for the WAN source.
 * parseRawMessage matches the single-character code before the first comma against MessageKind,
 * strips it and passes the remaining fields to one of four parsers grouped by sender type. Each
 * parser checks the field count for its kind, reads a numeric timestamp from the first field and
 * resolves station numbers through StationRegistry, returning null on malformed or unknown input.
 * Every message built here gets the same time policy: not expiring, created at the parsed
 * timestamp, with a delta of 120 seconds.
 */
package app.messaging

import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageSource
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.util.talnovik.model.Easas
import handlers.CloudMessageHandler
import app.talnovik.stations.StationRegistry

object CloudMessageParser : CloudMessageHandler() {
    /**
     * Lookup from code to kind, built once from the enum entries in declaration order; because the
     * codes are distinct single characters, at most one entry can match a given message.
     */
    private val messagesByCode = mutableMapOf<String, MessageKind>().apply {
        MessageKind.entries.forEach { messageKind ->
            this[messageKind.code] = messageKind
        }
    }

    fun parseRawMessage(rawMessage: String): CloudMessageData? {
        // Rejects anything shorter than a code, a comma and one field character: "6," (length 2)
        // returns null, while "6,5" goes on.
        if (rawMessage.isEmpty() || rawMessage.length < 3) {
            return null
        }
        // Returns from parseRawMessage at the matching prefix; a message that does not start with
        // a known code followed by a comma falls through to null.
        messagesByCode.entries.forEach { (code, messageKind) ->
            if (rawMessage.startsWith("$code,")) {
                // Drops the one-character code and its comma
                val messageFieldsWithoutCode = rawMessage.substring(2)
                // Example: "3,1700000000,12,50" reaches parseEsdeca with "1700000000,12,50" and
                // EQW_FROM_ESDECA_CHECK_RADIUS.
                return when (messageKind) {
                    MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS,
                    MessageKind.EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER,
                    MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS,
                    MessageKind.EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER -> {
                        parseEsdeca(messageFieldsWithoutCode, messageKind)
                    }
                    MessageKind.EQW_FROM_EASAS_CHECK_RADIUS -> {
                        parseEasas(messageFieldsWithoutCode)
                    }
                    MessageKind.EQW_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER,
                    MessageKind.EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER -> {
                        parseUnknownOrigin(messageFieldsWithoutCode, messageKind)
                    }
                    MessageKind.SPV,
                    MessageKind.MANUAL_TEST -> {
                        parseTest(messageFieldsWithoutCode, messageKind)
                    }
                }
            }
        }
        return null
    }
    /**
     * Entry point used by CloudMessageHandler; the payload must be a String because it is cast
     * before parsing.
     */
    override fun parse(message: Any): CloudMessageData? {
        return parseRawMessage(message as String)
    }


    /**
     * Expects "timestamp,stations" with stations separated by semicolons; "1700000000,4;7;x" keeps
     * stations 4 and 7 if StationRegistry.cityStations has them, drops x and unknown numbers, and
     * returns null when no station remains.
     */
    private fun parseEasas(rawMessage: String): CloudMessageData? {
        val messageFields = rawMessage.split(",")
        if (messageFields.size < MessageKind.EQW_FROM_EASAS_CHECK_RADIUS.fieldCount) {
            messageFields.toString()
            return null
        }
        val timestamp = messageFields[0].toLongOrNull() ?: return null
        val stationsSplit = messageFields[1].split(";")

        if (stationsSplit.isEmpty()) return null

        val stationsList = mutableMapOf<Int, Easas>()
        stationsSplit.forEach {
            it.toIntOrNull()?.let { stationNumber ->
                addEasasByNumber(rawMessage, stationsList, stationNumber)
            }
        }
        if (stationsList.isEmpty()) return null

        return timestamp.let { time ->
            CloudMessageData(
                CloudMessageType.Eqw(
                    CloudMessageDataEqw.FromEasasCheckRadius(
                        stationsList
                    ),
                    dataFromDebugger = false
                ),
                CloudMessageTimePolicy(
                    expires = false,
                    expirationTime = null,
                    creationTime = time,
                    expirationDeltaSeconds = 60 * 2
                ), null
            )
        }
    }

    /**
     * Copies a station from cityStations into the result map, keyed by the station's own number;
     * numbers absent from the registry are skipped, which is what keeps the !! below from failing.
     */
    private fun addEasasByNumber(
        rawMessage: String,
        stationsList: MutableMap<Int, Easas>,
        stationNumber: Int
    ) {
        if (!StationRegistry.cityStations.keys.contains(stationNumber)) return

        StationRegistry.cityStations[stationNumber]!!.let {
            stationsList[it.number] = it
        }
    }

    /**
     * Fields are a timestamp, a station number that must exist in StationRegistry.localStations
     * and, for the check-radius kinds, an integer radius; "1700000000,12" is enough for the
     * server-checked kinds, which ignore any third field.
     */
    private fun parseEsdeca(
        rawMessage: String,
        messageKind: MessageKind
    ): CloudMessageData? {
        // Guard so that only the four ESDECA kinds are parsed here, even if this is called with
        // another kind.
        if (
            messageKind == MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS ||
            messageKind == MessageKind.EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER ||
            messageKind == MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS ||
            messageKind == MessageKind.EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER
        ) Unit else return null

        val messageFields = rawMessage.split(",")
        if (messageFields.size < messageKind.fieldCount) {
            messageFields.toString()
            return null
        }
        val timestamp = messageFields[0].toLongOrNull()
        val stationNumber = messageFields[1].toIntOrNull()
        // Read with getOrNull because the server-checked kinds may send only two fields; the
        // radius is required below only for the check-radius kinds.
        val checkRadiusValue = messageFields.getOrNull(2)?.toIntOrNull()

        if (stationNumber == null || timestamp == null) return null

        if (!StationRegistry.localStations.keys.contains(stationNumber)) return null
        if (messageKind == MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS ||
            messageKind == MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS
        ) {
            if (checkRadiusValue == null) return null
        }
        return timestamp.let { time ->
            val cloudMessageType = when (messageKind) {
                // checkRadiusValue is already known to be non-null for the check-radius kinds, so
                // the 0 fallback only satisfies the nullable type.
                MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS -> {
                    CloudMessageType.Eqw(
                        CloudMessageDataEqw.FromEsdecaCheckRadius(
                            StationRegistry.localStations[stationNumber]!!,
                            checkRadiusValue ?: 0
                        ),
                        false
                    )
                }
                MessageKind.EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER -> {
                    CloudMessageType.Eqw(
                        CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer(
                            StationRegistry.localStations[stationNumber]!!
                        ),
                        false
                    )
                }
                // EQN kinds produce the NonCritical payload variants but are still wrapped in
                // CloudMessageType.Eqw.
                MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS -> {
                    CloudMessageType.Eqw(
                        CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius(
                            StationRegistry.localStations[stationNumber]!!,
                            checkRadiusValue ?: 0
                        ),
                        false
                    )
                }
                MessageKind.EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER -> {
                    CloudMessageType.Eqw(
                        CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer(
                            StationRegistry.localStations[stationNumber]!!
                        ),
                        false
                    )
                }
                else -> {
                    // Not reached for the kinds let through by the guard above; needed so the when
                    // covers every MessageKind.
                    return null
                }
            }

            CloudMessageData(
                cloudMessageType = cloudMessageType,
                cloudMessageTimePolicy = CloudMessageTimePolicy(
                    expires = false,
                    expirationTime = null,
                    creationTime = time,
                    expirationDeltaSeconds = 60 * 2
                ), null
            )
        }
    }

    /**
     * Handles server-checked messages that carry no station: only the timestamp is read, extra
     * fields are ignored, and the kind chooses the critical or NonCritical object.
     */
    private fun parseUnknownOrigin(
        rawMessage: String,
        messageKind: MessageKind
    ): CloudMessageData? {

        if (
            messageKind == MessageKind.EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER ||
            messageKind == MessageKind.EQW_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER
        ) Unit else return null

        val messageFields = rawMessage.split(",")
        if (messageFields.size < messageKind.fieldCount) {
            messageFields.toString()
            return null
        }

        val timestamp = messageFields[0].toLongOrNull() ?: return null

        return if (messageKind == MessageKind.EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER) {
            timestamp.let { time ->
                CloudMessageData(
                    CloudMessageType.Eqw(
                        CloudMessageDataEqw.NonCritical.FromUnknownOriginRadiusCheckedOnServer,
                        false
                    ),
                    CloudMessageTimePolicy(
                        expires = false,
                        expirationTime = null,
                        creationTime = time,
                        expirationDeltaSeconds = 60 * 2
                    ), null
                )
            }
        } else {
            timestamp.let { time ->
                CloudMessageData(
                    CloudMessageType.Eqw(
                        CloudMessageDataEqw.FromUnknownOriginRadiusCheckedOnServer,
                        false
                    ),
                    CloudMessageTimePolicy(
                        expires = false,
                        expirationTime = null,
                        creationTime = time,
                        expirationDeltaSeconds = 60 * 2
                    ), null
                )
            }
        }
    }

    /**
     * SPV requires timestamp, station code and body, all non-empty; MANUAL_TEST needs only the
     * timestamp, and absent fields fall back to fixed default texts, while present but empty ones
     * pass through, so "1700000000,," keeps two empty strings.
     */
    private fun parseTest(
        rawMessage: String,
        messageKind: MessageKind
    ): CloudMessageData? {

        if (
            messageKind == MessageKind.SPV ||
            messageKind == MessageKind.MANUAL_TEST
        ) Unit else return null

        val messageFields = rawMessage.split(",")
        if (messageFields.size < messageKind.fieldCount) {
            messageFields.toString()
            return null
        }
        val timestamp = messageFields[0].toLongOrNull()
        val stationCode = messageFields.getOrNull(1)
        val messageBody = messageFields.getOrNull(2)

        if (timestamp == null) return null

        if (messageKind == MessageKind.SPV && (stationCode.isNullOrEmpty() || messageBody.isNullOrEmpty())) {
            return null
        }

        return timestamp.let { time ->
            CloudMessageData(
                CloudMessageType.Test(
                    stationCode ?: "Emisor de Alertas",
                    messageBody ?: "Probando"
                ),
                CloudMessageTimePolicy(
                    expires = false,
                    expirationTime = null,
                    creationTime = time,
                    expirationDeltaSeconds = 60 * 2
                ), null
            )
        }
    }

    /**
     * Tells CloudMessageHandler that these messages come from the WAN source.
     */
    override val source: CloudMessageSource
        get() = CloudMessageSource.WAN
    override val fileName: String
        get() = "proto.aem.txt"

    /**
     * code is the text before the first comma; fieldCount is the minimum number of comma-separated
     * fields after it, checked by each parser before fields are read by index.
     */
    private enum class MessageKind(val code: String, val fieldCount: Int) {
        SPV("1", 3),
        MANUAL_TEST("2", 1),
        EQW_FROM_ESDECA_CHECK_RADIUS("3", 3),
        EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER("4", 2),
        /**
         * Timestamp plus a semicolon-separated list of station numbers.
         */
        EQW_FROM_EASAS_CHECK_RADIUS("5", 2),
        EQW_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER("6", 1),
        EQN_FROM_ESDECA_CHECK_RADIUS("7", 3),
        EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER("8", 2),
        EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER("9", 1),
    }
}
