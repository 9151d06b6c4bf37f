package app.melnevel

import java.nio.ByteBuffer
import xr.r_2
import xr.s_2

/**
 * Writes the bytes of [bb] to this sink.
 */
public fun r_2.writeByteBuffer(bb: ByteBuffer) {
    s_2.a(this, bb)
}
