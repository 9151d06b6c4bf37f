/*
 * Turns a raw byte array into a Payload by passing it straight to Payload.fromBytes.
 */
package app.codec

import payload.Payload

object BytesCodec {
    fun fromBytes(array: ByteArray) = Payload.fromBytes(array)
}
