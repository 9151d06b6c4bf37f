package app.melnevel

import xr.a_2
import xr.r_2
import xr.t_2

/**
 * Writes [buffer] to the sink.
 */
public inline fun r_2.writeByteArray(
    buffer: ByteArray,
    offset: Int = 0,
    length: Int = buffer.size - offset
): Unit = write(buffer, offset, offset + length)

/**
 * Writes everything from [packet] to the sink.
 * @receiver the sink to write to
 * @param packet a source to read from
 */
public fun r_2.writeAllFrom(packet: t_2) {
    // The whole packet goes to C1 in one call; no byte count is taken here.
    C1(packet)
}

/**
 * Encodes the [CharSequence] to UTF-8 and writes it to the sink.
 */
public fun r_2.writeString(
    text: CharSequence,
    startIndex: Int = 0,
    endIndex: Int = text.length
): Unit = writeString(text, startIndex, endIndex, Charsets.UTF_8)

/**
 * Shortcut to the buffer of the sink
 * @return a source
 */
public inline val r_2.buffer: t_2
    get() = a()

/**
 * Shortcut to the buffer size of the sink
 * @return a buffer size
 */
public inline val r_2.bufferSize: Int
    get() = a().s().toInt()

/**
 * Creates a new empty buffer as a sink.
 */
public fun createBuffer(): r_2 = a_2()
