/*
 * Gives two coroutine dispatchers. Each runs on its own single-thread executor with a named
 * non-daemon thread, so the work sent to one dispatcher runs one task at a time, in order.
 */
package executors

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object BackgroundDispatchers {
  private fun newCloudMessagingThread(runnable: Runnable): Thread {
    return Thread(runnable).apply {
      name = "cloudMessaging"
      isDaemon = false
    }
  }

  /**
   * This is built when the object is first used, and nothing here ever closes it.
   */
  val cloudMessagingDispatcher: ExecutorCoroutineDispatcher =
    Executors.newSingleThreadExecutor { runnable -> newCloudMessagingThread(runnable) }.asCoroutineDispatcher()

  private fun newApplicationCoreThread(runnable: Runnable): Thread {
    return Thread(runnable).apply {
      name = "applicationCore"
      isDaemon = false
    }
  }

  val applicationCoreDispatcher: ExecutorCoroutineDispatcher =
    Executors.newSingleThreadExecutor { runnable -> newApplicationCoreThread(runnable) }.asCoroutineDispatcher()
}
