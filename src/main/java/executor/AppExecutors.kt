/*
 * Hands out two lazily created executors: a single Looper thread reached through a Handler, and an
 * unbounded cached thread pool. Nothing is created until the first call asks for one of them.
 */
package executor

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The older services' executors: one thread with a Looper (work that creates Handlers or waits
 * for location callbacks runs there) and a pool for blocking work such as geocoding.
 */
object AppExecutors {
    /**
     * The thread is started as it is created, so its looper is ready when the Handler below asks
     * for it.
     */
    private val looperThread: HandlerThread by lazy { HandlerThread("AppExecutors").also { it.start() } }

    private val looperExecutor: Executor by lazy {
        val handler = Handler(looperThread.looper)
        // Posting to one Handler keeps tasks in submission order on the one thread.
        Executor { command -> handler.post(command) }
    }

    private val backgroundExecutor: Executor by lazy { Executors.newCachedThreadPool() }

    /** Runs each task on the Looper thread, in order. */
    val executor: Executor
        get() = looperExecutor

    /**
     * Returns the same executor as the executor property.
     */
    fun handlerThread(): Executor = looperExecutor

    fun background(): Executor = backgroundExecutor
}
