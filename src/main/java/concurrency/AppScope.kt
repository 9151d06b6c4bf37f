/*
 * Both scopes use a SupervisorJob, so one failing coroutine does not cancel its siblings. scope
 * runs on IO and uiScope on the main thread.
 */
package concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Process-wide coroutine scopes that outlive any screen. */
object AppScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
