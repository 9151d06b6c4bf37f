/*
 * Keeps a bounded LIFO stack of reusable objects in a fixed array, where count is both the number
 * of objects held and the index of the next free slot.
 */
package app.pool

import androidx.core.util.Pools.Pool

open class SimplePool(maxPoolSize: Int) : Pool<Any> {
    private val pool: Array<Any?>
    private var count = 0

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        pool = arrayOfNulls(maxPoolSize)
    }

    override fun acquire(): Any? {
        if (count > 0) {
            count--
            val o = pool[count]
            pool[count] = null
            return o
        }
        return null
    }

    override fun release(instance: Any): Boolean {
        // An identity scan over the held slots makes releasing the same instance twice throw.
        if (isInPool(instance)) {
            throw IllegalStateException("Already in the pool!")
        }
        if (count < pool.size) {
            pool[count] = instance
            count++
            return true
        }
        // When the pool is full, the instance is not stored and the caller keeps it.
        return false
    }

    private fun isInPool(instance: Any): Boolean {
        var i = 0
        while (i < count) {
            if (pool[i] === instance) {
                return true
            }
            ++i
        }
        return false
    }
}
