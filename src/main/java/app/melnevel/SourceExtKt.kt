package app.melnevel

import kotlin.math.min
import xr.a_2
import xr.r_2
import xr.t_2
import xr.v_2

/**
 * Returns a peek source of this source.
 */
public fun t_2.peek2(): t_2 = peek()

/**
 * Exhausts up to [byteCount] bytes.
 * Returns actual number of exhausted bytes.
 */
public fun t_2.skipAtMost(byteCount: Long = Long.MAX_VALUE): Long {
    // Runs before size is read, so skipBytes sees size as it stands after e(byteCount).
    e(byteCount)
    // Skips no more than size: byteCount 100 with size 40 skips 40; the default Long.MAX_VALUE
    // takes all of it.
    val skipBytes = min(byteCount, size)

    a().skip(skipBytes)
    return skipBytes
}

/**
 * Returns an empty source.
 */
public fun getEmptySource(): t_2 = EMPTY_SOURCE

/**
 * Returns the size of the buffer of this source.
 */
public inline val t_2.size: Long
    get() = a().s()

/**
 * Passes a peek source of this sink's buffer to [block] and closes it afterwards.
 */
public inline fun <T> r_2.usePeekSource(block: (peekSource: t_2) -> T): T {
    val peekSource = a().peek()
    // use closes the peek source even when block throws.
    return peekSource.use(block)
}

/**
 * Passes the buffer to [block] until the source is exhausted or [block] returns false.
 */
public inline fun t_2.onSuspended(block: (a_2) -> Boolean) {
    // Ends only when block returns false or n() turns true; a block that always returns true
    // without changing n() loops forever.
    while (!n()) {
        if (!block(a())) {
            break
        }
    }
}

/**
 * Reads [length] bytes into [out], starting at [offset].
 */
public fun t_2.readFullyTo(out: ByteArray, offset: Int = 0, length: Int = out.size - offset) {
    // Converts length to an end index: offset 2, length 3 passes 2 and 5.
    v_2.f(this, out, offset, offset + length)
}

/**
 * One shared instance is returned by every getEmptySource call.
 */
private val EMPTY_SOURCE = a_2()
