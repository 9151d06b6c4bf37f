/*
 * Turns each connectivity or airplane-mode broadcast into an app-state check, ignoring
 * enqueueWork's result; repeated broadcasts replace the pending one-off check.
 */
package com.lorvirex.earthquake.provider.app_state.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvirex.earthquake.provider.app_state.ApplicationStateWorker

/** Registered at run time for connectivity and airplane-mode changes: checks the app state again. */
class ApplicationConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ApplicationStateWorker.enqueueWork(context)
    }
}
