/*
 * Forwards each broadcast to ApplicationCore.startCoreService as an action plus extras, unwrapping
 * a RESEND_INTENT into the intent it carries.
 */
package com.lorvirex.earthquake.provider.app_state.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvirex.earthquake.core.ApplicationCore

/**
 * Takes intents that ApplicationCore.dispatchIpcIntent sends from any process, and the retries that
 * ApplicationCoreService schedules (RESEND_INTENT carrying the command in EXTRA_INTENT), and hands
 * them to the core service.
 */
class ApplicationIpcReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A RESEND_INTENT without a wrapped intent is forwarded as itself. An intent with no
        // action is sent as the START action, with its extras kept.
        val command = if (intent.action == "com.lorvirex.earthquake.action.RESEND_INTENT") intent.getParcelableExtra(Intent.EXTRA_INTENT) ?: intent else intent
        ApplicationCore.startCoreService(command.action ?: "com.lorvirex.earthquake.action.START", command.extras)
    }
}
