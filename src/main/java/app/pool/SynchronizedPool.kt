/*
 * Wraps both pool operations in one private lock so acquire and release can be called from several
 * threads.
 */
package app.pool

class SynchronizedPool(maxPoolSize: Int) : SimplePool(maxPoolSize) {
    private val mLock = Any()
    override fun acquire(): Any? {
        synchronized(mLock) {
            return super.acquire()
        }
    }

    override fun release(instance: Any):
            Boolean {
        synchronized(mLock) { return super.release(instance) }
    }
}
