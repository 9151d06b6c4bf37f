package com.lorvirex.earthquake.provider.app_state.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvirex.earthquake.core.ApplicationCore

/** Takes intents that ApplicationCore.dispatchIpcIntent sends from any process and hands them to the core service. */
class ApplicationIpcReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ApplicationCore.startCoreService(intent.action ?: "com.lorvirex.earthquake.action.START", intent.extras)
    }
}
