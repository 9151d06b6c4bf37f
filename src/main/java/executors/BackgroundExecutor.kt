/*
 * One lazily created, process-wide executor whose tasks run one at a time, in submission order, on
 * a daemon thread named background, so the thread does not keep the JVM alive.
 */
package executors

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The shared background queue: one worker thread runs posted tasks in order, and a task that is
 * still waiting in the queue can be taken out again with remove.
 */
class BackgroundExecutor private constructor() : ThreadPoolExecutor(
    1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(),
    { runnable -> Thread(runnable, "background").apply { isDaemon = true } },
) {
    // Works the same as execute, and with an unbounded queue a task is refused only after
    // shutdown.
    fun post(runnable: Runnable) = execute(runnable)

    companion object {
        // Created on first access, and every caller shares this one queue.
        val instance: BackgroundExecutor by lazy { BackgroundExecutor() }
    }
}
