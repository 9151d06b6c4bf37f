/*
 * Refreshes earthquake widgets in the background through WorkManager. scheduleWidgetWork enqueues
 * two unique jobs that both need a network connection: an immediate one-time run and a run every
 * 15 minutes. Each run of doWork initializes ApplicationCore and then either skips the update, as
 * AppSettings decides, or calls EarthquakesWidgetProvider.refreshWidgets. A missing context, a
 * false refresh result or any exception turns into a retry with linear backoff. cancelWidgetWork
 * stops only the periodic job.
 */
package com.lorvirex.earthquake.provider.widgets

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import logging.ErrorLogger
import com.lorvirex.earthquake.core.ApplicationCore
import java.util.concurrent.TimeUnit
import workmanager.WorkManagerProvider
import settings.AppSettings

class EarthquakeWidgetWorker(appContext: Context, workerParams: WorkerParameters): CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {

        return try {

            ApplicationCore.initialize()

            // ApplicationCore.initialize may leave no context, so retry later instead of crashing on the
            // non-null assertions below.
            if (ApplicationCore.mainApplicationContext == null){
                ErrorLogger.logException(Exception("EarthquakeWidgetWorkerSession.mainApplicationContext cannot be null."))
                return Result.retry()
            }

            // Skipping counts as success, so no retry or backoff is scheduled for this run.
            if (AppSettings.shouldSkipWidgetUpdate(ApplicationCore.mainApplicationContext!!)) {

                Result.success()

            }else{

                // A false result from refreshWidgets means the update did not complete, so the run
                // is retried with linear backoff.
                if (EarthquakesWidgetProvider.refreshWidgets(ApplicationCore.mainApplicationContext!!)){

                    Result.success()

                }else{

                    Result.retry()

                }

            }

        }catch (e: Exception) {

            // Any exception, including one thrown by the refresh, is logged and turned into a
            // retry rather than a failure, so the work stays scheduled.
            ErrorLogger.logException(e)
            Result.retry()

        }

    }

    companion object EarthquakeWidgetWorkerCompanion {

        /**
         * Separate unique names let the one-time and periodic requests exist side by side without
         * KEEP making one block the other.
         */
        private const val WIDGET_WORKER_NAME_1 = "EarthquakeWidget"
        private const val WIDGET_WORKER_NAME_2 = "EarthquakeWidgetP"

        /**
         * Both requests use these constraints, so neither runs until a network connection is
         * available.
         */
        private fun buildConstraints(): Constraints{
            return Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        }

        fun scheduleWidgetWork(context: Context): Boolean{

            try{

                // Without a WorkManager the method returns false and nothing is enqueued.
                val workManager: WorkManager = WorkManagerProvider.getWorkManager(context) ?: return false

                //(1) Run once
                val oneTimeWorkRequest = OneTimeWorkRequest.Builder(EarthquakeWidgetWorker::class.java)
                    .setInitialDelay(0, TimeUnit.SECONDS)
                    .setConstraints(buildConstraints())
                    .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
                    .build()

                // With KEEP, an existing one-time job under this name is left as it is and the new
                // request is dropped, so repeated calls do not stack runs.
                workManager
                    .enqueueUniqueWork(
                        WIDGET_WORKER_NAME_1,
                        ExistingWorkPolicy.KEEP,
                        oneTimeWorkRequest
                    )

                //(2) Run periodic
                val periodicWorker = PeriodicWorkRequest.Builder(
                    EarthquakeWidgetWorker::class.java,
                    15,
                    TimeUnit.MINUTES
                )
                    .setConstraints(buildConstraints())
                    .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
                    .build()

                // KEEP leaves an already enqueued periodic job untouched, so calling this again
                // does not reset its 15-minute timing.
                workManager
                    .enqueueUniquePeriodicWork(
                        WIDGET_WORKER_NAME_2,
                        ExistingPeriodicWorkPolicy.KEEP,
                        periodicWorker
                    )

            }catch (e: Exception){

                ErrorLogger.logException(e)

                return false

            }

            // True is reached only after both enqueue calls have returned without throwing.
            return true

        }

        fun cancelWidgetWork(context: Context): Boolean{

            return try{

                val workManager: WorkManager = WorkManagerProvider.getWorkManager(context) ?: return false

                // Only the periodic job is cancelled; a pending one-time run under the other name
                // still runs.
                workManager.cancelUniqueWork(WIDGET_WORKER_NAME_2)

                true

            }catch (e: Exception){

                ErrorLogger.logException(e)
                false

            }

        }

    }

}
