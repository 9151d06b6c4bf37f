package app.melnevel

import java.nio.ByteBuffer
import xr.b_2
import xr.r_2

/**
 * Writes [buffer] into the buffer of this sink.
 */
public fun r_2.writeByteBufferToBuffer(buffer: ByteBuffer) {
    // Unlike writeByteBuffer, the destination passed is a() rather than this sink itself.
    b_2.b(a(), buffer)
}
