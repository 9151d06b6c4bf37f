/*
 * Broadcast receiver whose onReceive only forms a text from the context and intent; its companion
 * holds a volatile list.
 */
package com.lorvirex.earthquake.provider.permissions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PermissionChangesReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        "onReceive: $context | $intent"

    }

    companion object {

        @Volatile
        private var pendingChanges = mutableListOf<Any>()

    }

}
