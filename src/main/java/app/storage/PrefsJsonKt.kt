/*
 * Writes a map of preference values as JSON and reads it back. The document holds a metaData
 * object with the name and a data array of entries, each tagged with a type, a key and a value.
 * The reader turns each entry back into a key/value pair and skips anything it cannot place. Both
 * sides use the same tags: int, long, float, boolean, string and set.
 */
package app.storage

import hs.m_2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

import java.io.Reader
import java.io.Writer

private val json = Json {
    h(false)
    g(false)
}

/**
 * Builds the whole tree in memory, writes it in one call and returns the same writer for chaining,
 * without flushing or closing it.
 */
fun Writer.writePrefs(prefsName: String, data: Map<String, Any?>): Writer {
    val root = buildJsonObject {
        putJsonObject("metaData") {
            put("name", prefsName)
        }
        putJsonArray("data") {
            // Values of any other type, null included, produce no entry, so the map {a=1, b=null}
            // writes only one element.
            data.forEach { (key, value) ->
                when (value) {
                    is Int -> addJsonObject {
                        put("type", "int")
                        put("key", key)
                        put("value", value)
                    }
                    is Long -> addJsonObject {
                        put("type", "long")
                        put("key", key)
                        put("value", value)
                    }
                    is Float -> addJsonObject {
                        put("type", "float")
                        put("key", key)
                        put("value", value)
                    }
                    is Boolean -> addJsonObject {
                        put("type", "boolean")
                        put("key", key)
                        put("value", value)
                    }
                    is String -> addJsonObject {
                        put("type", "string")
                        put("key", key)
                        put("value", value)
                    }
                    is Set<*> -> addJsonObject {
                        put("type", "set")
                        put("key", key)
                        putJsonArray("value") {
                            // Elements are assumed to be Strings, so any other element type throws
                            // ClassCastException when it is added.
                            @Suppress("UNCHECKED_CAST")
                            (value as Set<String>).forEach { item -> add(item) }
                        }
                    }
                }
            }
        }
    }
    write(root.toString())
    return this
}

/**
 * Reads all remaining text. A missing name gives null, and a missing data array gives an empty
 * map.
 */
fun Reader.readPrefs(): Pair<String?, Map<String?, Any?>> {
    val root = json.parseToJsonElement(readText()).jsonObject
    val prefsName = root["metaData"]?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull
    val dataArr = root["data"]?.jsonArray ?: return prefsName to HashMap<String?, Any?>()
    // Drops non-object elements and entries rejected by toEntryOrNull, and on a duplicate key
    // toMap keeps the last one.
    val data = dataArr
        .asSequence()
        .filterIsInstance<JsonObject>()
        .mapNotNull { it.toEntryOrNull() }
        .toMap()

    return prefsName to data
}

/**
 * Returns null, so the entry is skipped, when type, key or value is absent or the type tag is
 * unknown. A JSON null key still counts and becomes a null key.
 */
private fun JsonObject.toEntryOrNull(): Pair<String?, Any?>? {
    val type = this["type"]?.jsonPrimitive?.content ?: return null
    val keyPrimitive = this["key"]?.jsonPrimitive ?: return null
    val key = keyPrimitive.contentOrNull
    val value = this["value"] ?: return null

    val v = when (type) {
        "int" -> m_2.j(value.jsonPrimitive)
        "long" -> m_2.o(value.jsonPrimitive)
        "float" -> m_2.i(value.jsonPrimitive)
        "boolean" -> m_2.e(value.jsonPrimitive)
        "string" -> value.jsonPrimitive.content
        "set" -> value.jsonArray.mapTo(HashSet()) { it.jsonPrimitive.contentOrNull }
        else -> return null
    }
    return key to v
}
