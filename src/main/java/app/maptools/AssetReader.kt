/*
 * Loads a bundled asset as one string, logging and swallowing any read failure.
 */
package app.maptools

import android.content.Context
import logging.ErrorLogger

/** Reads a text file bundled in the app's assets. */
object AssetReader {
    /** The whole file as text, or an empty string when it can't be read. */
    fun read(fileName: String, context: Context): String = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        // A failed read and an empty file both yield an empty string.
        ErrorLogger.log(e)
        ""
    }
}
