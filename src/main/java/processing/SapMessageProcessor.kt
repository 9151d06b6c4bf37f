/*
 * Receives the key/value data of a push, rebuilds it as a SapMessage through Gson, drops repeats
 * and routes the message by its type. Repeats are found through a bounded list of keys shared by
 * all calls. Any failure while parsing or dispatching is logged and swallowed, so onComplete
 * always runs exactly once, after the work.
 */
package processing

import android.content.Context
import android.content.Intent
import android.location.Location
import app.location.LocationStore
import geo.CoordinateParser
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.provider.alerts.AlertService
import com.lorvirex.earthquake.provider.sap.receiver.main.AlertServiceData
import com.lorvirex.earthquake.provider.sap.receiver.main.PushMessageType
import com.lorvirex.earthquake.provider.sap.receiver.main.SapMessage
import logging.ErrorLogger

/**
 * Turns the data of one SAP push into its effect: an alert (EEW, EQW, EASAS, EAS, high priority)
 * starts AlertService with its AlertServiceData; a text message (test, news, custom) opens
 * NotificationActivity. The same push may reach here more than once (inline and from
 * SapMessageHandlerService), so each one is handled once. onComplete is called in every case.
 */
object SapMessageProcessor {
    /**
     * The extra key under which the message is handed to NotificationActivity.
     */
    private const val SAP_MESSAGE_PARCEL_PARAMETER = "com.lorvirex.earthquake.SAP_MESSAGE_PARCEL_PARAMETER"
    private const val NOTIFICATION_ACTIVITY = "com.lorvirex.earthquake.util.notifications.ui.NotificationActivity"
    private const val MAX_KEPT = 50

    /**
     * Keys of recently handled pushes, oldest first, guarded by their own lock.
     */
    private val handled = ArrayDeque<String>()

    fun process(context: Context, data: Map<String, String>, offloadedToService: Boolean, onComplete: () -> Unit) {
        try {
            val message = parse(data)
            // A message is marked before it is dispatched, so a repeat is dropped even if the
            // first dispatch threw.
            if (message != null && markHandled(message, data)) {
                when (message.messageType) {
                    PushMessageType.TEST, PushMessageType.NEWS, PushMessageType.CUSTOM -> showMessage(context, message)
                    // Record messages are marked as handled but cause nothing.
                    PushMessageType.RECORD -> Unit
                    else -> startAlert(context, message, offloadedToService)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        // Sits outside the try, so it runs after success, a dropped repeat, a null parse or an
        // exception.
        onComplete()
    }

    /** Values that hold JSON (the nested objects) are read as JSON, the rest as strings. */
    fun parse(data: Map<String, String>): SapMessage? {
        val json = JsonObject()
        for ((key, value) in data) {
            val text = value.trim()
            // For example, "eta" -> "30" stays the string "30", while a value "{...}" becomes a
            // nested object. Plain strings keep their untrimmed value. Malformed JSON throws here
            // and is caught by process.
            if (text.startsWith("{") || text.startsWith("[")) {
                json.add(key, JsonParser.parseString(text))
            } else {
                json.addProperty(key, value)
            }
        }
        val message = Gson().fromJson(json, SapMessage::class.java)
        // Gson leaves an unknown or missing type null although the field is declared non-null.
        @Suppress("SENSELESS_COMPARISON")
        return if (message?.messageType == null) null else message
    }

    private fun markHandled(message: SapMessage, data: Map<String, String>): Boolean = synchronized(handled) {
        // Without an id or eventId, the whole sorted map is the key, so the same data in any order
        // still matches.
        val key = message.id ?: message.eventId ?: data.toSortedMap().toString()
        if (handled.contains(key)) return false
        handled.addLast(key)
        // Only the last 50 keys are kept, so a repeat that arrives after 50 other pushes is
        // handled again.
        if (handled.size > MAX_KEPT) handled.removeFirst()
        true
    }

    private fun showMessage(context: Context, message: SapMessage) {
        // Both a title and a body are needed, otherwise nothing opens.
        if (message.title == null || message.message == null) return
        val intent = Intent().setClassName(context, NOTIFICATION_ACTIVITY)
            .putExtra(SAP_MESSAGE_PARCEL_PARAMETER, message)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Kilometres from the stored user location to the epicentre: the ESDECA station, else the EEW region's point. */
    private fun distanceToUser(message: SapMessage): Int? = try {
        // The ESDECA station coordinate is used first. Otherwise the epicenter id is looked up and
        // fields 1 and 2 are read. Any exception, such as from a null epicenter or a number that
        // won't parse, makes the distance null.
        val epicenter = message.fromEsdeca?.esdeca?.coordinate?.let { arrayOf(it.latitude, it.longitude) }
            ?: CoordinateParser.splitFields(message.epicenter!!).let { arrayOf(it[1].toDouble(), it[2].toDouble()) }
        val user = LocationStore.getLastLocation()
        val result = FloatArray(1)
        // distanceBetween writes metres into result[0], and dividing by 1000 and truncating gives
        // 12 for 12,800 m.
        Location.distanceBetween(user[0], user[1], epicenter[0], epicenter[1], result)
        (result[0] / 1000).toInt()
    } catch (e: Exception) {
        null
    }

    private fun startAlert(context: Context, message: SapMessage, offloadedToService: Boolean) {
        // Numeric strings that don't parse become null rather than stopping the alert, and eta and
        // staticEta start out equal.
        val eta = message.eta?.toLongOrNull()
        // drill is true only for the exact string "true", so "TRUE" or "1" count as false.
        val alert = AlertServiceData(
            messageType = message.messageType,
            pushIcon = R.drawable.alertIcon,
            pushEmoji = "",
            pushTitle = message.title ?: "",
            pushBody = message.message ?: "",
            fromEsdeca = message.fromEsdeca,
            radiusInKmFromEsdeca = message.radiusInKmFromEsdeca?.toIntOrNull(),
            estimatedIntensity = message.estimatedIntensity,
            epicenterIntensity = message.epicenterIntensity,
            epicenter = message.epicenter,
            distanceUserEpicenter = distanceToUser(message),
            eta = eta,
            staticEta = eta,
            easas = message.easas,
            eas = message.eas,
            ttl = message.ttl?.toLongOrNull(),
            date = message.date ?: "",
            timestamp = message.timestamp?.toLongOrNull(),
            drill = message.isDrill == "true"
        )
        val intent = Intent(context, AlertService::class.java).putExtra(AlertService.ALERT_PARCEL_PARAMETER, alert)
        // Inside SapMessageHandlerService the app already runs in the foreground; elsewhere the
        // alert service is started as a foreground service.
        if (offloadedToService) {
            context.startService(intent)
        } else {
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
