/*
 * Keeps the device location fresh through WorkManager. scheduleWork enqueues two unique jobs. One
 * is a two-hour periodic job that needs a battery that is not low. The other is an unconstrained
 * one-time job that runs immediately. Both carry the fromBackground flag. The companion's
 * lastUpdateTime suppresses repeat calls within one second. doWork runs the location flow,
 * treating foreground runs as manual, and passes the resulting coordinate to ApplicationCore on
 * the main thread. A failed flow passes null.
 */
package com.lorvirex.earthquake.provider.location

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import app.location.LocationFetcher
import app.time.ServerTimeSync
import geocoding.LocationOutcome
import com.lorvirex.earthquake.core.ApplicationCore
import java.util.concurrent.TimeUnit
import logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import workmanager.WorkManagerProvider

class LocationUpdatesWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        /**
         * Corrected time, in milliseconds, of the last fully successful enqueue. It lives in the
         * companion, so it is shared by every caller in the process and is not updated when
         * scheduling fails.
         */
        private var lastUpdateTime = 0L

        private fun buildConstraints() = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .build()

        fun scheduleWork(context: Context, fromBackground: Boolean): Boolean {
            // Scheduling again within a second is skipped.
            if (ServerTimeSync.getCorrectedCurrentTimeMillis() - lastUpdateTime <= 1000L) {
                return true
            }

            try {
                // When no WorkManager is returned, the block is skipped and the method falls
                // through to return false.
                WorkManagerProvider.createWorkManager(context)?.run {
                    val pWork = PeriodicWorkRequestBuilder<LocationUpdatesWorker>(
                        2, TimeUnit.HOURS
                    ).setConstraints(buildConstraints()).setInputData(
                        Data.Builder().putBoolean("com.lorvirex.earthquake.FROM_BACKGROUND_EXTRA", fromBackground).build()
                    ).build()
                    // Under KEEP, existing periodic work with this name stays in place, so a
                    // different fromBackground value does not replace its input.
                    enqueueUniquePeriodicWork(
                        "LocationUpdatesWorkerP", ExistingPeriodicWorkPolicy.KEEP, pWork
                    )

                    val otWork = OneTimeWorkRequestBuilder<LocationUpdatesWorker>().setInitialDelay(
                        0, TimeUnit.SECONDS
                    ).setInputData(
                        Data.Builder().putBoolean("com.lorvirex.earthquake.FROM_BACKGROUND_EXTRA", fromBackground).build()
                    ).build()
                    enqueueUniqueWork(
                        "LocationUpdatesWorker", ExistingWorkPolicy.KEEP, otWork
                    )
                    // Stamped only after both enqueues succeed; an exception from either enqueue
                    // leaves the old timestamp in place.
                    lastUpdateTime = ServerTimeSync.getCorrectedCurrentTimeMillis()
                    return true
                }

            } catch (e: Exception) {
                ErrorLogger.log(e)
            }

            return false
        }
    }

    override suspend fun doWork(): Result {

        // A missing flag defaults to true, so such runs are treated as background and not manual.
        val fromBackground = inputData.getBoolean("com.lorvirex.earthquake.FROM_BACKGROUND_EXTRA", true)
        val (result, coordinates) = when (val outcome = LocationFetcher.runLocationFlow(
            isManualRequest = !fromBackground
        )) {
            is LocationOutcome.Unavailable, is LocationOutcome.Disabled -> {
                // Failure still reaches updateLocation below, with a null coordinate.
                Result.failure() to null
            }

            is LocationOutcome.Resolved -> Result.success() to outcome.coordinate
            is LocationOutcome.Fallback -> Result.success() to outcome.coordinate
        }

        withContext(Dispatchers.Main) {
            ApplicationCore.updateLocation(null, coordinates)
        }

        return result
    }

}
