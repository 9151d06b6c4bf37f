/*
 * Lets a coroutine wait for a worker's ListenableFuture. awaitListenableWorkerResult returns at
 * once if the future is already done. Otherwise it suspends and is resumed by a listener that runs
 * on h_2.INSTANCE. An ExecutionException is unwrapped, so the caller gets the worker's own
 * failure. A cancelled future cancels the coroutine. getUninterruptibly gives the blocking reads,
 * which keep waiting through interrupts.
 */
package workimpl

import a4.h_2
import a4.v_2
import androidx.work.ListenableWorker
import androidx.work.impl.WorkerStoppedException
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal val TAG: String = v_2.i("WorkerWrapper")

// Suspends until the future completes; cancelling the coroutine stops the worker and cancels the future.
internal suspend fun ListenableFuture<*>.awaitListenableWorkerResult(
  worker: ListenableWorker,
): Any? {
  try {
    // Fast path: a future that is already done gives its value without a listener or a suspension,
    // and get cannot block here.
    if (isDone) {
      return getUninterruptibly()
    }
  } catch (e: ExecutionException) {
    throw e.getExecutionCause()
  }

  val result =
    suspendCancellableCoroutine<Any?> { continuation ->
      addListener(
        {
          try {
            continuation.resume(getUninterruptibly())
          } catch (e: ExecutionException) {
            continuation.resumeWithException(e.getExecutionCause())
          } catch (e: CancellationException) {
            // A cancelled future cancels the coroutine with the same exception, so it is never
            // resumed with a value.
            continuation.cancel(e)
          }
        },
        h_2.INSTANCE,
      )
      continuation.invokeOnCancellation { cause ->
        if (cause is WorkerStoppedException) {
          // Only a WorkerStoppedException tells the worker to stop, passing on the value from
          // cause.a(). Any other cancellation goes straight to cancelling the future.
          worker.stop(cause.a())
        }
        // Passing false cancels the future without interrupting a thread that is running it. On a
        // future that has already finished, the call has no effect.
        cancel(false)
      }
    }

  return result
}

/** Waits for the result, retrying on interrupts and restoring the interrupt flag afterwards. */
private fun <V> Future<V>.getUninterruptibly(): V {
  var interrupted = false
  try {
    while (true) {
      try {
        // get can throw InterruptedException before the result is ready. The loop remembers this
        // and waits again, so a value is always returned or a non-interrupt exception is thrown.
        return get()
      } catch (e: InterruptedException) {
        interrupted = true
      }
    }
  } finally {
    if (interrupted) {
      // The interrupt flag is set again on the way out, so callers further up still see the
      // interrupt that was swallowed above.
      Thread.currentThread().interrupt()
    }
  }
}

/** Returns the cause of a [ExecutionException]. */
private fun ExecutionException.getExecutionCause() = this.cause!!
