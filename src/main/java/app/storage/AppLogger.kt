/*
 * Sends every message through one helper that runs a readiness step first and prints to Logcat
 * only when logging is enabled. Each level writes the message, then writes any throwable's stack
 * trace as a second entry at the same priority.
 */
package app.storage

import android.util.Log
import app.runtime.ensureLoggingReady

/**
 * The readiness step runs before the enabled check, even when the message is then dropped.
 */
private fun printLog(priority: Int, tag: String, message: String) {
    ensureLoggingReady()
    if (isLoggingEnabled()) {
        Log.println(priority, tag, message)
    }
}
object AppLogger {
    fun logDebug(tag: String, message: String, throwable: Throwable? = null) {
        printLog(Log.DEBUG, tag, message)
        throwable?.let { printLog(Log.DEBUG, tag, Log.getStackTraceString(it)) }
    }

    fun logInfo(tag: String, message: String, throwable: Throwable? = null) {
        printLog(Log.INFO, tag, message)
        throwable?.let { printLog(Log.INFO, tag, Log.getStackTraceString(it)) }
    }

    fun logWarning(tag: String, message: String, throwable: Throwable? = null) {
        printLog(Log.WARN, tag, message)
        throwable?.let { printLog(Log.WARN, tag, Log.getStackTraceString(it)) }
    }

    fun logError(tag: String, message: String, throwable: Throwable? = null) {
        printLog(Log.ERROR, tag, message)
        throwable?.let { printLog(Log.ERROR, tag, Log.getStackTraceString(it)) }
    }
    /**
     * Only the readiness step runs here, and nothing is printed.
     */
    fun logThrowable(throwable: Throwable) {
        ensureLoggingReady()
    }
}
