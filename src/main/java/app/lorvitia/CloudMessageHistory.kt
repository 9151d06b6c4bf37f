/*
 * Keeps received alerts in memory, capped at 50, and locks on the list itself for every access.
 */
package app.lorvitia

import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData

/** The alerts shown in this run of the app, newest last. */
object CloudMessageHistory {
    private const val MAX_ENTRIES = 50
    private val messages = mutableListOf<CloudMessageData>()

    fun add(message: CloudMessageData) = synchronized(messages) {
        messages.add(message)
        // The 51st add drops the oldest entry, keeping the list at 50.
        if (messages.size > MAX_ENTRIES) messages.removeAt(0)
    }

    /**
     * Returns a copy, so callers can iterate while other threads add.
     */
    fun all(): List<CloudMessageData> = synchronized(messages) { messages.toList() }
}
