/*
 * Routes messages on the given looper's thread to AlertService by their what code: 1000 reports
 * the player prepared, 1001 and 1002 both run completion, and 1003 passes arg1 as the focus
 * change; other codes change nothing.
 */
package com.lorvirex.earthquake.provider.alerts

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class AlertServiceHandler(private val service: AlertService, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1000 -> service.notifyMediaPlayerPrepared()
            1001 -> service.handleMediaPlayerCompletedFor()
            1002 -> service.handleMediaPlayerCompletedFor()
            1003 -> service.handleAudioFocusChangedFor(msg.arg1)
            else -> "Invalid message: $msg"
        }
    }
}
