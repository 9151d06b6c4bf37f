/*
 * Vibrates the device once for 500 ms at the default amplitude. It does nothing when there is no
 * application context, no vibrator service or no vibrator hardware.
 */
package app.vibration

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.lorvirex.earthquake.core.ApplicationCore

/** One alert vibration pulse. */
object VibrationController {
    private const val PULSE_MILLIS = 500L

    fun vibrate() {
        val vibrator = ApplicationCore.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        vibrator.vibrate(VibrationEffect.createOneShot(PULSE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
