/*
 * One call with no arguments, so the listener learns only that playback ended.
 */
package common

/** Told by the oldest alert sound service when the alert sound has finished. */
interface AlertAudioListener {
    fun onAlertFinished()
}
