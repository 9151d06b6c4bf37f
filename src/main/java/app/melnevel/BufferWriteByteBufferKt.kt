package app.melnevel

import java.nio.ByteBuffer
import kotlinx.io.InternalIoApi
import kotlinx.io.Sink
import kotlinx.io.transferFrom

/**
 * Writes [buffer] into the buffer of this sink.
 */
@OptIn(InternalIoApi::class)
public fun Sink.writeByteBufferToBuffer(buffer: ByteBuffer) {
    // Unlike writeByteBuffer, the destination is the sink's buffer rather than this sink itself.
    this.buffer.transferFrom(buffer)
}
