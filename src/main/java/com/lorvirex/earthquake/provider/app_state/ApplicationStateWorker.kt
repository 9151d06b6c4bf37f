/*
 * Each run takes AppStateManager's current snapshot and passes it to
 * AnalyticsTracker.trackAppState, returning success once that call returns. enqueueWork keeps a
 * single hourly periodic job and swaps any pending one-off job for a new one. Many triggers in a
 * row therefore collapse into one immediate check.
 */
package com.lorvirex.earthquake.provider.app_state

import analytics.AnalyticsTracker
import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import logging.ErrorLogger
import state.AppStateManager
import java.util.concurrent.TimeUnit

/** Reads the app state (granted permissions and settings) and reports it when it changes. */
class ApplicationStateWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        AnalyticsTracker.trackAppState(AppStateManager.getAppState(applicationContext))
        return Result.success()
    }

    companion object {
        /** A check now and one every hour; returns false when WorkManager refused the requests. */
        fun enqueueWork(context: Context): Boolean {
            try {
                val workManager = WorkManager.getInstance(context)
                // KEEP leaves an existing hourly schedule untouched, so frequent calls do not push
                // back the next periodic run.
                workManager.enqueueUniquePeriodicWork(
                    "ApplicationStateWorkerP",
                    ExistingPeriodicWorkPolicy.KEEP,
                    PeriodicWorkRequest.Builder(ApplicationStateWorker::class.java, 1L, TimeUnit.HOURS).build()
                )
                // REPLACE cancels any unfinished one-off check and queues a new one, so a burst of
                // broadcasts ends in a single check.
                workManager.enqueueUniqueWork(
                    "ApplicationStateWorker",
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(ApplicationStateWorker::class.java).build()
                )
                return true
            } catch (e: Exception) {
                // For example, getInstance throws when WorkManager has not been initialized; the
                // failure is logged and false is returned.
                ErrorLogger.log(e)
            }
            return false
        }
    }
}
