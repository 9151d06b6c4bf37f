/*
 * Writes messages to logcat and keeps the latest 500 in memory. Those messages are published as
 * one newline-joined string through LiveData for a viewer to observe.
 */
package logging

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Writes app messages to the log and keeps the last ones for the log viewer. */
object Logger {
    private const val TAG = "App"
    private const val MAX_LINES = 500
    /**
     * Guarded by its own lock, since logging may come from any thread.
     */
    private val lines = ArrayDeque<String>()
    private val text = MutableLiveData("")

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
        keep(message)
    }

    @JvmStatic
    fun info(message: String) = log(message)

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
        keep(message)
    }

    /** The kept messages, oldest first, one a line. */
    @JvmStatic
    fun logs(): LiveData<String> = text

    private fun keep(message: String) = synchronized(lines) {
        lines.addLast(message)
        // The 501st line drops the oldest, so the buffer never holds more than 500.
        if (lines.size > MAX_LINES) lines.removeFirst()
        // postValue works off the main thread. Values posted before the main thread runs are
        // merged, so observers see only the latest text.
        text.postValue(lines.joinToString("\n"))
    }
}
