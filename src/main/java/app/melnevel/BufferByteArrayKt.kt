package app.melnevel

import xr.a_2
import xr.v_2

/**
 * Reads [byteCount] bytes of the buffer into a [ByteArray], by default all of them.
 */
public fun a_2.readByteArray(byteCount: Int = s().toInt()): ByteArray =
    v_2.d(this, byteCount)
