package app.melnevel

import kotlinx.io.Buffer

/**
 * Checks if the buffer is not exhausted.
 */
public fun Buffer.isNotExhausted(): Boolean = !exhausted()
