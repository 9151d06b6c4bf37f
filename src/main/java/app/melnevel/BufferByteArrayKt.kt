package app.melnevel

import kotlinx.io.Buffer
import kotlinx.io.readByteArray

/**
 * Reads [byteCount] bytes of the buffer into a [ByteArray], by default all of them.
 */
public fun Buffer.readByteArray(byteCount: Int = size.toInt()): ByteArray =
    (this as kotlinx.io.Source).readByteArray(byteCount)
