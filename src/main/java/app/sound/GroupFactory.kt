/*
 * Builds audio attributes for alert playback and reports whether the ringer is silenced.
 */
package app.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import com.lorvirex.earthquake.core.ApplicationCore

/** Audio attributes of the alert sounds and the callout voice (see app.alerts.AlertAudioAttributes). */
object GroupFactory {
    /**
     * Only USAGE_ALARM is tagged as sonification; every other usage is tagged as speech.
     */
    fun audioAttributes(usage: Int = AudioAttributes.USAGE_ALARM): AudioAttributes = AudioAttributes.Builder()
        .setUsage(usage)
        .setContentType(if (usage == AudioAttributes.USAGE_ALARM) AudioAttributes.CONTENT_TYPE_SONIFICATION else AudioAttributes.CONTENT_TYPE_SPEECH)
        .build()

    /** True when the phone's ringer is not on normal (silent or vibrate). */
    fun isQuiet(): Boolean {
        // With no context or no audio service, the phone counts as not quiet.
        val audio = ApplicationCore.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        return audio.ringerMode != AudioManager.RINGER_MODE_NORMAL
    }
}
