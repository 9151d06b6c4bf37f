/*
 * Builds a SocketTimeoutException carrying the given message and underlying cause.
 */
package app.net

import java.net.SocketTimeoutException

fun createTimeout(message: String, cause: Throwable?): SocketTimeoutException {
    return SocketTimeoutException(message).apply {
        initCause(cause)
    }
}
