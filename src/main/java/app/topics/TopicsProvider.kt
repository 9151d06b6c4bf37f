/*
 * Adapts the suspending topics API to a future-based one. create2 wraps a platform TopicsManager,
 * and each fetchTopics call runs getTopics in a new coroutine scope. It then hands the resulting
 * Deferred to a helper that returns the ListenableFuture.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import mr.d1_2

abstract class TopicsProvider {
    abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<*>

    private class PlatformTopicsProvider(private val topicsManager: TopicsManager) : TopicsProvider() {
        override fun fetchTopics(request: GetTopicsRequest): ListenableFuture<*> {
            val scope = CoroutineScope(d1_2.c())
            val future = scope.async {
                topicsManager.getTopics(request)
            }
            return b3.b_2.c(future, null, 1, null)
        }
    }

    companion object {
        @JvmStatic
        public fun create2(context: Context): TopicsProvider? {
            // If no TopicsManager is available, no provider is built and the caller gets null.
            TopicsManager.obtain(context)?.let { topicsManager ->
                return PlatformTopicsProvider(topicsManager)
            }
            return null
        }
    }
}
