/*
 * Gives wakeful-started services two static helpers. registerIntent returns the incoming intent
 * unchanged, and clearIntent hands it to WakefulBroadcastReceiver.completeWakefulIntent, whose
 * boolean says whether a wake lock was tied to that intent.
 */
package service

import android.app.Service
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver

/**
 * Base of the older version's services that are started with wakeful intents: the intent a
 * service is working on is registered, and clearing it releases the wake lock its starter holds.
 */
abstract class BaseService : Service() {

    companion object {
        /** Returns the intent the service now works on (null stays null). */
        fun registerIntent(intent: Intent?): Intent? = intent

        /** Releases the wake lock held for this intent, if a wakeful start took one. */
        fun clearIntent(intent: Intent): Boolean = WakefulBroadcastReceiver.completeWakefulIntent(intent)
    }
}
