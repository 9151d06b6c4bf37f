/*
 * Runs ServerTimeSync.syncServerTime in the background through WorkManager. enqueueSync schedules
 * two jobs: a repeating job every three hours that needs a connected network, and a one-off run
 * that starts at once. Each run reports success or failure from the sync's result.
 */
package com.lorvirex.earthquake.provider.time

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import logging.ErrorLogger
import app.time.ServerTimeSync
import workmanager.WorkManagerProvider
import java.util.concurrent.TimeUnit

class TimeSyncWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        var bFoundCritical = ServerTimeSync.syncServerTime()
        // A false result ends the run with failure rather than retry, so it is not retried with
        // backoff.
        if (bFoundCritical) {
            return Result.success()
        }
        return Result.failure()
    }

    companion object TimeSyncWorkerCompanion {
        private fun buildNetworkConstraints(): Constraints {
            val builder = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
            return builder.build()
        }

        fun enqueueSync(context: Context): Boolean {
            try {

                val workManager = WorkManagerProvider.getWorkManager(context)
                if (workManager != null) {
                    // KEEP leaves an existing periodic job named "TimeSyncWorkerP" untouched, so
                    // repeated enqueueSync calls don't restart its three-hour timer.
                    val recurringWork = PeriodicWorkRequest.Builder(TimeSyncWorker::class.java,
                            3L, TimeUnit.HOURS)
                            .setConstraints(buildNetworkConstraints())
                            .build()
                    workManager.enqueueUniquePeriodicWork(
                            "TimeSyncWorkerP",
                            ExistingPeriodicWorkPolicy.KEEP,
                            recurringWork
                    )

                    // The one-off run has no network constraint and no delay. Under KEEP it is
                    // dropped while an earlier "TimeSyncWorker" run is still pending or running,
                    // and enqueued again once that run has finished.
                    val oneTimeWork = OneTimeWorkRequest.Builder(TimeSyncWorker::class.java)
                            .setInitialDelay(0L, TimeUnit.SECONDS)
                            .build()
                    workManager.enqueueUniqueWork("TimeSyncWorker", ExistingWorkPolicy.KEEP, oneTimeWork)
                    return true
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            // Reached when WorkManagerProvider returns null or when building or enqueueing the
            // work throws.
            return false
        }
    }
}
