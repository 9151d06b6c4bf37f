package app.melnevel

import xr.a_2

/**
 * Checks if the buffer is not exhausted.
 */
public fun a_2.isNotExhausted(): Boolean = !n()
