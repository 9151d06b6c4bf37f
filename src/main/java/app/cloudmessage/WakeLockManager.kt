/*
 * Keeps one shared partial wake lock that stays held while broadcast intents marked as wakeful are
 * processed. `beginWakefulIntent` creates the lock lazily, sets a boolean extra on the intent and
 * acquires once for that intent. `endWakefulIntent` clears the extra and releases once. Because
 * the mark lives on the intent, each intent counts at most once, and the same `Intent` object must
 * be passed to both calls. Both public methods lock on the object.
 */
package app.cloudmessage

import android.content.Intent
import android.os.PowerManager
import com.lorvirex.earthquake.core.ApplicationCore
import logging.ErrorLogger
import java.util.Objects
import java.util.concurrent.TimeUnit

object WakeLockManager {
    /**
     * Null until `ensureWakeLock` succeeds. While it is null, begin acquires nothing and end
     * returns early.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * 2 minutes, which is 120000 ms. Each acquire lapses on its own after this, even if
     * `endWakefulIntent` is never called.
     */
    private val WAKELOCK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2)

    /**
     * It is called only inside `beginWakefulIntent`'s lock. After a failure it is tried again on
     * the next begin.
     */
    private fun ensureWakeLock() {
        if (wakeLock != null) return

        try {
            ApplicationCore.initialize()

            if (ApplicationCore.getContext() == null) {
                throw ApplicationCore.mainContextNullError
            }
            if (ApplicationCore.powerManager == null) {
                throw ApplicationCore.powerManagerNullError
            }

            val powerManager = ApplicationCore.powerManager!!

            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "QuakeMonitor:CLOUD_MESSAGE")
            // With reference counting, each acquire needs its own release. For example, two
            // wakeful intents give two acquires, and the lock is held until both have ended.
            wakeLock!!.setReferenceCounted(true)

        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    private fun isWakefulIntent(intent: Intent): Boolean {
        val result = intent.getBooleanExtra("com.lorvirex.earthquake.provider.cloud_messaging.EXTRA_WAKEFUL_INTENT", false)
        Objects.toString(intent)
        return result
    }

    private fun setWakefulIntent(intent: Intent, value: Boolean) {
        Objects.toString(intent)
        intent.putExtra("com.lorvirex.earthquake.provider.cloud_messaging.EXTRA_WAKEFUL_INTENT", value)
    }

    fun endWakefulIntent(intent: Intent) {
        synchronized(this) {
            Objects.toString(intent)

            // Intents that were never begun, or were already ended, stop here, so a second end
            // cannot release twice.
            if (wakeLock == null || !isWakefulIntent(intent)) return

            setWakefulIntent(intent, false)

            // This skips the release when the lock is no longer held, for example after the
            // timeout has lapsed.
            if (wakeLock != null && wakeLock!!.isHeld()) {
                wakeLock!!.release()
                Objects.toString(intent)
            } else {
                Objects.toString(intent)
            }
        }
    }

    fun beginWakefulIntent(intent: Intent) {
        synchronized(this) {
            Objects.toString(intent)

            ensureWakeLock()

            // The old mark is read before it is overwritten, so beginning the same intent twice
            // acquires only once.
            val current = isWakefulIntent(intent)
            setWakefulIntent(intent, true)

            if (!current) {
                Objects.toString(intent)
                wakeLock?.acquire(WAKELOCK_TIMEOUT_MS)
            }
        }
    }
}
