/*
 * Carries a push registration request through WorkManager. enqueueRegistration packs the token and
 * an optional coordinate into the input data and queues one unique job that waits for a network.
 * doWork rebuilds the coordinate and maps RalriNexProvider.startRegistration's result onto
 * WorkManager's success, retry or failure.
 */
package com.lorvirex.earthquake.provider.sap.registration

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.lorvirex.earthquake.util.Coordinate
import logging.ErrorLogger
import ralrinex.RalriNexProvider
import registration.RegistrationResult
import workmanager.WorkManagerProvider

/**
 * Registers this device's push token and location with the SAP server through RalriNexProvider.
 */
class RalriNexWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // Without a coordinate in the input, the provider falls back to the stored location.
        val coordinate = if (inputData.keyValueMap.containsKey(LATITUDE_KEY)) {
            Coordinate(inputData.getDouble(LATITUDE_KEY, 0.0), inputData.getDouble(LONGITUDE_KEY, 0.0))
        } else {
            null
        }
        // This when is exhaustive over RegistrationResult, so a new result value must be mapped
        // here before the code compiles.
        return when (RalriNexProvider.startRegistration(coordinate)) {
            RegistrationResult.Registered, RegistrationResult.AlreadyRegistered -> Result.success()
            // A failed upload is tried again with WorkManager's backoff.
            RegistrationResult.Failed -> Result.retry()
            // Unavailable ends this job for good; only a new enqueueRegistration call runs it
            // again.
            RegistrationResult.Unavailable -> Result.failure()
        }
    }

    companion object {
        private const val WORK_NAME = "RalriNexWorker"
        private const val TOKEN_KEY = "com.lorvirex.earthquake.RALRINEX_TOKEN"
        private const val LATITUDE_KEY = "com.lorvirex.earthquake.RALRINEX_LATITUDE"
        private const val LONGITUDE_KEY = "com.lorvirex.earthquake.RALRINEX_LONGITUDE"

        /**
         * Enqueues one registration run once a network is connected; a newer request replaces a
         * pending one, so the latest token and coordinate are the ones sent. Returns false when
         * no WorkManager could be had.
         */
        fun enqueueRegistration(context: Context, token: String?, coordinate: Coordinate?): Boolean {
            try {
                // A null WorkManager returns false without logging anything.
                val workManager = WorkManagerProvider.getWorkManager(context) ?: return false
                // A null token is stored as a null string value.
                val data = Data.Builder().putString(TOKEN_KEY, token)
                if (coordinate != null) {
                    data.putDouble(LATITUDE_KEY, coordinate.latitude)
                    data.putDouble(LONGITUDE_KEY, coordinate.longitude)
                }
                val work = OneTimeWorkRequestBuilder<RalriNexWorker>()
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInputData(data.build())
                    .build()
                // REPLACE cancels an unfinished earlier request, even one waiting in retry
                // backoff. A failing run with an old token is therefore dropped in favour of the
                // new data.
                workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, work)
                return true
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
            return false
        }
    }
}
