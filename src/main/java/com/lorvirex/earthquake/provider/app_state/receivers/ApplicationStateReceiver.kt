/*
 * Every broadcast it receives queues an app-state check. A volume change is first passed to
 * AlertManager.isValidIntent, and its return value is ignored here.
 */
package com.lorvirex.earthquake.provider.app_state.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.alertmanager.AlertManager
import com.lorvirex.earthquake.provider.app_state.ApplicationStateWorker

/**
 * Registered at run time for power, location-provider, unlock and volume changes: checks the app
 * state again; a volume change also goes to AlertManager, where a volume key silences a running alert.
 */
class ApplicationStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Other actions skip AlertManager and only queue the app-state check.
        if (intent.action == "android.media.VOLUME_CHANGED_ACTION") AlertManager.isValidIntent(intent)
        ApplicationStateWorker.enqueueWork(context)
    }
}
