/*
 * Groups playback settings with their defaults.
 */
package app.audio

import android.net.Uri

/**
 * A sound for AlertPlayer: what to play, with which AudioAttributes usage and stream, whether it
 * repeats, and the callout spoken after it.
 */
data class ApplicationAudioRequest(
    val uri: Uri?,
    val usage: Int = 4,
    val streamType: Int = 4,
    val shouldRepeat: Boolean = false,
    val utterance: String? = null,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var repeated: Boolean = false
}
