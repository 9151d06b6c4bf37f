// Stand-in for the Mapbox Maps SDK: runs camera-animation work on the animator thread, which is
// the main thread.
package com.mapbox.maps.threading

import android.os.Handler
import android.os.Looper

object AnimationThreadController {
    private val handler = Handler(Looper.getMainLooper())

    fun postOnAnimatorThread(runnable: () -> Unit) {
        handler.post(runnable)
    }
}
