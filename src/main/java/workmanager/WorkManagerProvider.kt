/*
 * Returns the WorkManager for the application context. When WorkManager.getInstance throws
 * IllegalStateException it logs the exception and returns null; createWorkManager returns exactly
 * what getWorkManager returns.
 */
package workmanager

import android.content.Context
import androidx.work.WorkManager
import logging.ErrorLogger

/** The app's WorkManager, initialised on demand from the Application's configuration; null when it cannot be had. */
object WorkManagerProvider {
    fun getWorkManager(context: Context): WorkManager? = try {
        WorkManager.getInstance(context.applicationContext)
    } catch (ex: IllegalStateException) {
        ErrorLogger.log(ex)
        null
    }

    fun createWorkManager(context: Context): WorkManager? = getWorkManager(context)
}
