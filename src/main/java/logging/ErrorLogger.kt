/*
 * Sends throwables to the Android error log with their stack trace under one tag. All the other
 * names lead to log.
 */
package logging

import android.util.Log

/** Writes caught errors to the log; every error helper of the app is this one class. */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    /**
     * JvmStatic lets Java callers write ErrorLogger.log without going through INSTANCE.
     */
    @JvmStatic
    fun log(error: Throwable) {
        // A throwable with no message is logged under its class name.
        Log.e(TAG, error.message ?: error.javaClass.name, error)
    }

    @JvmStatic
    fun logError(error: Throwable) = log(error)

    @JvmStatic
    fun logEx(error: Throwable) = log(error)

    @JvmStatic
    fun logException(error: Throwable) = log(error)

    @JvmStatic
    fun report(error: Throwable) = log(error)
}
