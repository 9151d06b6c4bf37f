package executors

import java.util.concurrent.Executors
import mr.q1
import mr.s1_2

object BackgroundDispatchers {
  private fun newCloudMessagingThread(runnable: Runnable): Thread {
    return Thread(runnable).apply {
      name = "cloudMessaging"
      // Non-daemon, so this thread keeps the JVM from exiting while it is alive.
      isDaemon = false
    }
  }

  /**
   * A single thread, so tasks here run one at a time in submission order.
   */
  val cloudMessagingDispatcher: q1 =
    s1_2.c(Executors.newSingleThreadExecutor { runnable -> newCloudMessagingThread(runnable) })

  private fun newApplicationCoreThread(runnable: Runnable): Thread {
    return Thread(runnable).apply {
      name = "applicationCore"
      isDaemon = false
    }
  }

  val applicationCoreDispatcher: q1 =
    s1_2.c(Executors.newSingleThreadExecutor { runnable -> newApplicationCoreThread(runnable) })
}
