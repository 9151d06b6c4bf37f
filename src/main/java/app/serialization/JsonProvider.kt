/*
 * Holds the shared Json configuration and converts loosely typed values, such as map-shaped
 * documents, into JSON trees that Json can decode.
 */
package app.serialization

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The app's one JSON setup, and the bridge from Firestore/Map values to JSON elements. */
object JsonProvider {
    /**
     * Unknown keys are skipped and loose syntax is accepted. Nulls and unknown enum values fall
     * back to property defaults, and defaults are always written out.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        encodeDefaults = true
    }

    /** Turns a plain value (number, string, boolean, map, list, null) into a JSON element. */
    fun toJsonElement(value: Any?): JsonElement = when (value) {
        // Map keys become strings through toString(). Anything unrecognised, such as a Date,
        // becomes a JSON string of its toString().
        null -> JsonNull
        is JsonElement -> value
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is String -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJsonElement(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJsonElement(it) })
        is Array<*> -> JsonArray(value.map { toJsonElement(it) })
        else -> JsonPrimitive(value.toString())
    }
}
