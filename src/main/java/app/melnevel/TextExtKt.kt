package app.melnevel

import java.nio.charset.Charset
import kotlin.math.min
import xr.r_2
import xr.t_2
import xr.w_2

/**
 * Reads the source to a [String]
 * @param charset A charset to convert
 * @param byteCount Byte count to read
 */
public fun t_2.readString(
    charset: Charset = Charsets.UTF_8,
    byteCount: Int = Int.MAX_VALUE
): String {
    // Only UTF-8 takes the w_2 route; every other charset goes through a fresh decoder.
    if (charset == Charsets.UTF_8) {
        // Int.MAX_VALUE means read everything; any other count is capped by a().s(): asking for 10
        // when it is 4 reads 4.
        return if (byteCount == Int.MAX_VALUE) {
            w_2.c(this)
        } else {
            w_2.d(this, min(byteCount.toLong(), a().s()))
        }
    }

    return ip.b_2.a(charset.newDecoder(), this, byteCount)
}

/**
 * Writes [text] to the sink using [charset].
 */
public fun r_2.writeString(
    text: CharSequence,
    startIndex: Int = 0,
    endIndex: Int = text.length,
    charset: Charset = Charsets.UTF_8
) {
    // === compares identity, so a UTF-8 Charset that is not the Charsets.UTF_8 instance takes the
    // encoder branch.
    if (charset === Charsets.UTF_8) {
        w_2.e(this, text.toString(), startIndex, endIndex)
    } else {
        ip.b_2.e(charset.newEncoder(), this, text, startIndex, endIndex)
    }
}

/**
 * Encodes this string using the [charset] into a byte array.
 *
 * @param charset the charset to encode with
 */
public fun String.toByteArray(charset: Charset = Charsets.UTF_8): ByteArray =
    if (charset == Charsets.UTF_8) {
        // Malformed input such as an unpaired surrogate throws CharacterCodingException instead of
        // being replaced.
        encodeToByteArray(throwOnInvalidSequence = true)
    } else {
        ip.a_2.c(charset.newEncoder(), this, 0, length)
    }
