package app.melnevel

import java.nio.ByteBuffer
import kotlinx.io.Sink
import kotlinx.io.write

/**
 * Writes the bytes of [bb] to this sink.
 */
public fun Sink.writeByteBuffer(bb: ByteBuffer) {
    write(bb)
}
