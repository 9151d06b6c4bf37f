/*
 * Turns an incoming push-message Intent into a CloudMessageData by finding which numbered extra it
 * carries and parsing that extra's comma-separated fields. parse walks the registry of MessageKind
 * codes in declaration order and passes the first extra it finds to one of four parsers. Each
 * parser splits the string, checks the minimum field count and a numeric timestamp, and returns
 * null if any check fails. The earthquake parsers also look up station numbers in StationRegistry,
 * so a message naming stations that registry lacks yields null. Every non-null result carries the
 * same time policy built from the message timestamp.
 */
package app.cloudmessage3

import android.content.Intent
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageSource
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.util.talnovik.model.Easas
import app.cloudmessage.CloudMessageHandler
import app.talnovik.stations.StationRegistry

/**
 * it reads data from intent (google message)
 *
 * La clave del extra es el ID del tipo de notificación;
 * el valor son campos separados por ",".
 *
 * "1" Aplicación (SPV)
 * 1. Timestamp
 * 2. Nombre del emisor de la alerta
 * 3. Mensaje
 * "2" Test manual
 * 1. Timestamp
 * 2. Nombre del emisor de la alerta (opcional)
 * 3. Mensaje (opcional)
 *
 * "3" EQW ESDECA, radio comprobado en el extremo
 * 1. Timestamp
 * 2. Número de estación detectora
 * 3. Radio
 * "4" EQW ESDECA, radio comprobado en el servidor
 * 1. Timestamp
 * 2. Número de estación detectora
 *
 * "5" EQW EASAS
 * 1. Timestamp
 * 2. Números de estaciones separados por ";"
 * "6" EQW de origen desconocido
 * 1. Timestamp
 *
 * "7" EQN ESDECA, radio comprobado en el extremo
 * 1. Timestamp
 * 2. Número de estación detectora
 * 3. Radio
 * "8" EQN ESDECA, radio comprobado en el servidor
 * 1. Timestamp
 * 2. Número de estación detectora
 *
 * "9" EQN de origen desconocido
 * 1. Timestamp
 */
object CloudMessageParser : CloudMessageHandler() {

    /**
     * Maps each extra key to its MessageKind; mutableMapOf keeps insertion order, so iteration in
     * parse follows enum declaration order from "1" to "9".
     */
    private val registry: MutableMap<String, MessageKind> = mutableMapOf()

    /**
     * Runs once when the object is first used, so every enum entry is registered before parse can
     * run.
     */
    init {
        MessageKind.entries.forEach {
            registry[it.code] = it
        }
    }

    override val key: String
        get() = "proto.gcm"

    override val source: CloudMessageSource
        get() = CloudMessageSource.INET

    /**
     * Returns the result of the first registered kind whose extra is present, even when that parse
     * yields null; later kinds are not tried. For example, an Intent carrying both "3" and "5" is
     * handled only as "3". Returns null when no known extra is present.
     */
    override fun parse(rawMessage: Any): CloudMessageData? {
        // The cast throws ClassCastException for anything other than an Intent; after it,
        // rawMessage is smart-cast for the calls below.
        rawMessage as Intent
        rawMessage.toString()//log
        // forEach is inline, so the return below leaves parse itself, while return@forEach only
        // skips a kind whose extra is absent.
        registry.forEach { entry ->
            val raw = rawMessage.getStringExtra(entry.key) ?: return@forEach
            return when (entry.value) {

                MessageKind.SPV,
                MessageKind.MANUAL_TEST -> parseTest(raw, entry.value)

                MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS,
                MessageKind.EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER,
                MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS,
                MessageKind.EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER -> parseEsdeca(raw, entry.value)

                MessageKind.EQW_FROM_EASAS_CHECK_RADIUS -> parseEasas(raw)

                MessageKind.EQW_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER,
                MessageKind.EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER -> parseUnknownOrigin(raw, entry.value)
            }
        }
        rawMessage.toString()
        return null
    }

    /**
     * Builds a Test message. SPV needs timestamp, sender and message, while MANUAL_TEST needs only
     * the timestamp. Example: SPV "1700,Centro,Hola" gives title "Centro" and body "Hola";
     * MANUAL_TEST "1700" gives the default title and body.
     */
    private fun parseTest(raw: String, kind: MessageKind): CloudMessageData? {
        if (kind != MessageKind.SPV && kind != MessageKind.MANUAL_TEST)
            return null
        // Commas split fields, so a message text containing a comma keeps only the part before
        // that comma as the body.
        val parts = raw.split(",")
        if (parts.size < kind.fieldCount) {
            parts.toString()
            return null
        }
        val timeStamp = parts[0].toLongOrNull()
        // getOrNull yields null for missing optional fields; an empty field stays an empty string,
        // which the defaults below do not replace for MANUAL_TEST.
        val senderName = parts.getOrNull(1)
        val senderMessage = parts.getOrNull(2)
        if (timeStamp == null)
            return null
        // SPV is the only kind that rejects a missing or empty sender or message.
        if (kind == MessageKind.SPV &&
            (senderName.isNullOrEmpty() || senderMessage.isNullOrEmpty())
        )
            return null

        return CloudMessageData(
            CloudMessageType.Test(
                title = senderName ?: "Emisor de Alertas",
                body = senderMessage ?: "Probando"
            ),
            CloudMessageTimePolicy(false, null, timeStamp, 120L),
            null
        )
    }

    /**
     * Handles kinds "3", "4", "7" and "8". The station must exist in
     * StationRegistry.localStations, and the check-radius kinds must also carry a numeric radius.
     * EQN kinds use the NonCritical data variants but are still wrapped in CloudMessageType.Eqw.
     */
    private fun parseEsdeca(raw: String, kind: MessageKind): CloudMessageData? {
        if (kind != MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS &&
            kind != MessageKind.EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER &&
            kind != MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS &&
            kind != MessageKind.EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER
        ) return null
        val parts = raw.split(",")
        if (parts.size < kind.fieldCount) { // check radius: 3 fields, checked on server: 2 fields
            parts.toString()
            return null
        }

        val timeStamp = parts[0].toLongOrNull()
        // Indexing is within bounds because every ESDECA kind requires at least two fields.
        val stationNumber = parts[1].toIntOrNull()
        val owRadius = parts.getOrNull(2)?.toIntOrNull() // only present when the radius is checked here
        // Example: "1700,12,50" for kind "3" passes only if station 12 is registered locally;
        // "1700,x,50" fails because the station is not numeric.
        if (stationNumber == null || timeStamp == null || !StationRegistry.localStations.keys.contains(stationNumber))
            return null

        //check radius to event
        if ((kind == MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS || kind == MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS)
            && (owRadius == null)
        )
            // A missing or non-numeric third field rejects kinds "3" and "7"; for "4" and "8" a
            // third field is ignored.
            return null

        //pasar datos
        val timePolicy = CloudMessageTimePolicy(false, null, timeStamp, 120L)

        // The !! lookups rely on the contains check above. The fallback 0 for owRadius is never
        // reached, because check-radius kinds without a radius have already returned.
        when (kind) {

            MessageKind.EQW_FROM_ESDECA_CHECK_RADIUS -> return CloudMessageData(
                CloudMessageType.Eqw(
                    data = CloudMessageDataEqw.FromEsdecaCheckRadius(StationRegistry.localStations[stationNumber]!!, owRadius ?: 0, AlertLevel.Zone.NOT_SET, null),
                    isDrill = false
                ),
                timePolicy,
                null
            )

            MessageKind.EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER -> return CloudMessageData(
                CloudMessageType.Eqw(
                    data = CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer(StationRegistry.localStations[stationNumber]!!, AlertLevel.Zone.NOT_SET, null),
                    isDrill = false
                ),
                timePolicy,
                null
            )

            MessageKind.EQN_FROM_ESDECA_CHECK_RADIUS -> return CloudMessageData(
                CloudMessageType.Eqw(
                    data = CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius(StationRegistry.localStations[stationNumber]!!, owRadius ?: 0, AlertLevel.Zone.NOT_SET, null),
                    isDrill = false
                ),
                timePolicy,
                null
            )

            MessageKind.EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER -> return CloudMessageData(
                CloudMessageType.Eqw(
                    data = CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer(StationRegistry.localStations[stationNumber]!!, AlertLevel.Zone.NOT_SET, null),
                    isDrill = false
                ),
                timePolicy,
                null
            )

            else -> {}
        }

        return null
    }

    /**
     * Builds an EASAS warning from a ";"-separated station list. Example: for "1700,4;x;9" where
     * only 4 is in StationRegistry.cityStations, the map holds station 4; "x" is skipped as
     * non-numeric and 9 as unregistered. If no token survives, the result is null.
     */
    private fun parseEasas(raw: String): CloudMessageData? {
        val parts = raw.split(",")
        if (parts.size < MessageKind.EQW_FROM_EASAS_CHECK_RADIUS.fieldCount) {
            parts.toString()
            return null
        }
        val timeStamp = parts[0].toLongOrNull()
        val stationsString = parts[1].split(";")
        if (stationsString.isEmpty() || timeStamp == null)
            return null

        //Parse de estaciones
        val stations = mutableMapOf<Int, Easas>()
        // Each numeric token is looked up on its own, so token order does not change the result.
        stationsString.forEach { i ->
            val s = i.toIntOrNull()
            if (s != null) {
                putEasasStation(raw, stations, s)
            }
        }
        //comprobar que el mapa de estaciones no este vacio
        if (stations.isEmpty()) return null

        //pasar datos
        return CloudMessageData(
            CloudMessageType.Eqw(
                data = CloudMessageDataEqw.FromEasasCheckRadius(
                    stations,
                    null
                ),
                isDrill = false
            ),
            CloudMessageTimePolicy(false, null, timeStamp, 120L),
            null
        )
    }

    /**
     * Adds only registered stations. The map key is the station's own number, so repeated tokens
     * such as "4;4" collapse into one entry.
     */
    private fun putEasasStation(raw: String, map: MutableMap<Int, Easas>, stationNumber: Int) {
        if (!StationRegistry.cityStations.keys.contains(stationNumber)) return
        val easas = StationRegistry.cityStations[stationNumber]!!
        map[easas.number] = easas
    }

    /**
     * Kinds "6" and "9" carry only a timestamp, and any further fields are ignored. "9" maps to
     * the NonCritical object and "6" to the critical one, both wrapped as CloudMessageType.Eqw.
     */
    private fun parseUnknownOrigin(raw: String, kind: MessageKind): CloudMessageData? {
        if (kind != MessageKind.EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER &&
            kind != MessageKind.EQW_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER
        ) return null
        val parts = raw.split(",")
        if (parts.size < kind.fieldCount) {
            parts.toString()
            return null
        }
        val timeStamp = parts[0].toLongOrNull()
        if (timeStamp == null)
            return null
        if (kind == MessageKind.EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER)
            return CloudMessageData(
                CloudMessageType.Eqw(
                    data = CloudMessageDataEqw.NonCritical.FromUnknownOriginRadiusCheckedOnServer,
                    isDrill = false
                ),
                CloudMessageTimePolicy(false, null, timeStamp, 120L),
                null
            ) else
            return CloudMessageData(
                CloudMessageType.Eqw(
                    data = CloudMessageDataEqw.FromUnknownOriginRadiusCheckedOnServer,
                    isDrill = false
                ),
                CloudMessageTimePolicy(false, null, timeStamp, 120L),
                null
            )
    }

    /**
     * code is the Intent extra key checked by parse; fieldCount is the minimum number of
     * comma-separated fields a parser requires, not an exact count.
     */
    private enum class MessageKind(val code: String, val fieldCount: Int) {
        SPV("1", 3), //mensaje de prueba
        MANUAL_TEST("2", 1), //mensaje de prueba

        // EQW
        EQW_FROM_ESDECA_CHECK_RADIUS("3", 3), //estación y radio incluidos
        EQW_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER("4", 2), //comprobado en el servidor.
        EQW_FROM_EASAS_CHECK_RADIUS("5", 2), // ----------------------- origen EASAS
        EQW_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER("6", 1),// ----- origen Desconocido

        // EQN
        EQN_FROM_ESDECA_CHECK_RADIUS("7", 3),   //estación y radio incluidos. **EQN
        EQN_FROM_ESDECA_RADIUS_CHECKED_ON_SERVER("8", 2),   //comprobado en el servidor. **EQN
        EQN_FROM_UNKNOWN_ORIGIN_RADIUS_CHECKED_ON_SERVER("9", 1);  //---------------- origen Desconocido. **EQN
    }

}
