/*
 * Takes over the device audio for an alert and gives it back afterwards. Every call fetches an
 * AudioManager from the app context at the moment it runs. With no context the getters return 0
 * and normal ringer mode, and the setters do nothing. prepareStreams records the held streams and
 * release clears them, and that record decides whether setRingerMode restores a saved mode, so
 * release must come before the restoring call.
 */
package dn

import android.content.Context
import android.media.AudioManager
import com.lorvirex.earthquake.core.ApplicationCore

/**
 * Raises the alarm stream for an alert and gives back the user's settings afterwards: the caller
 * saves getAlarmVolume/getRingerMode first and passes them back to the setters on close.
 */
object VolumeController {
    /**
     * Holds the pair last passed to prepareStreams, non-null from then until release.
     */
    private var heldStreams: Pair<Int, Int>? = null
    private val audio: AudioManager?
        get() = ApplicationCore.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    fun getAlarmVolume(): Int = audio?.getStreamVolume(AudioManager.STREAM_ALARM) ?: 0

    fun getRingerMode(): Int = audio?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL

    /** Sets the alarm stream to [volume], its maximum when not given. */
    fun setAlarmVolume(volume: Int? = null) {
        val manager = audio ?: return
        // Flag 0 changes the volume without showing the system volume panel.
        manager.setStreamVolume(AudioManager.STREAM_ALARM, volume ?: manager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0)
    }

    /** Puts the ringer on normal for the alert, or back to [restoredMode]. */
    fun setRingerMode(restoredMode: Int?) {
        val manager = audio ?: return
        try {
            // While streams are held, any passed mode is ignored and the ringer goes to normal.
            // After release, a null mode also means normal.
            manager.ringerMode = restoredMode?.takeIf { heldStreams == null } ?: AudioManager.RINGER_MODE_NORMAL
        } catch (e: SecurityException) {
            // Changing the ringer in Do Not Disturb needs notification policy access.
        }
    }

    /** Raises the two streams the alert plays on (alarm = 4, music = 3, ring = 2, system = 1) to their maximum. */
    fun prepareStreams(firstStream: Int, secondStream: Int) {
        val manager = audio ?: return
        heldStreams = firstStream to secondStream
        for (stream in listOf(firstStream, secondStream)) {
            manager.setStreamVolume(stream, manager.getStreamMaxVolume(stream), 0)
        }
    }

    /** Lets go of the streams taken by prepareStreams. */
    fun release() {
        heldStreams = null
    }
}
