/*
 * Decides whether this device's push token needs to be registered again, and if so sends it to a
 * Firestore collection and to an HTTP endpoint. startRegistration first checks on the main
 * dispatcher that an application context exists and storage is unlocked. It then fetches a push
 * token, preferring FCM over HCM. checkAndRegister compares that token, the location and the user
 * ID with the values PreferenceStore and LocationStore kept from the last successful run. When any
 * check fails, buildRegistration creates a RalriNex record and runRegistration writes it to both
 * back ends, saving the new baseline only when both writes succeed.
 */
package ralrinex

import android.content.Context
import android.location.Location
import android.os.Build
import android.util.Log
import logging.ErrorLogger
import app.location.LocationStore
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.time.ServerTimeSync
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.aaid.HmsInstanceId
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.sap.registration.PushTokenProvider
import com.lorvirex.earthquake.provider.sap.registration.model.RalriNex
import com.lorvirex.earthquake.provider.sap.registration.model.RalriNexRequest
import com.lorvirex.earthquake.util.Coordinate
import http.HttpClientProvider
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import registration.ConnectionState
import registration.PushRegistrationInput
import registration.RegistrationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object RalriNexProvider {

    /**
     * The getter builds a new reference on every access, so each write resolves the nested path
     * again through the current Firestore instance.
     */
    private val tokensCollection: CollectionReference
        get() = FirebaseFirestore.getInstance()
            .collection("EBS").document("DeviceTokens").collection("SASSLA_Android")
            .document("PendingTokens").collection("TokensToAdd")

    /**
     * Each check below rebuilds and sends a full registration as soon as it fails, and the checks
     * run in a fixed order. AlreadyRegistered comes back only when every check passes. A null from
     * buildRegistration becomes Unavailable rather than Failed.
     */
    private suspend fun checkAndRegister(
        input: PushRegistrationInput,
        coordinateData: Coordinate?
    ): RegistrationResult {
        var registration: RalriNex?
        val lastTokenRegistered = PreferenceStore.getString(PreferenceKey.SAP_CURRENT_FCM_TOKEN, "")
        val lastConnectionTimestampStr =
            PreferenceStore.getString(PreferenceKey.SAP_LAST_CONNECTION_TIMESTAMP, "0")
        // An unparseable stored value such as "abc" becomes 0 here, so it is handled like a
        // missing timestamp and leads to a fresh registration.
        val longDbConnectionTimeStamp = lastConnectionTimestampStr.toLongOrNull() ?: 0L
        val connectionStateRegistered = PreferenceStore.getString(
            PreferenceKey.SAP_CURRENT_CONNECTION_STATE,
            ConnectionState.ERROR.value
        )
        // The default is the literal text "null". It only matters after the first branch has
        // passed, and by then a successful run has stored a real UID or "".
        val uidRegistered = PreferenceStore.getString(PreferenceKey.SAP_CURRENT_UID, "null")

        // No token or no connection time stamp stored from a previous registration
        if (lastTokenRegistered.isEmpty() || longDbConnectionTimeStamp <= 0L) {
            registration = buildRegistration(
                associatedToken = input.token,
                pushTokenProvider = input.provider,
                coordinateData = coordinateData
            ) ?: return RegistrationResult.Unavailable
            return runRegistration(registration)
        }

        // Previous registration did not end in a connected state
        if (connectionStateRegistered != ConnectionState.CONNECTED.value) {
            registration = buildRegistration(
                associatedToken = input.token,
                pushTokenProvider = input.provider,
                coordinateData = coordinateData
            ) ?: return RegistrationResult.Unavailable
            return runRegistration(registration)
        }

        // 3 Hour Validation Rule
        if (!isConnectionRecent(longDbConnectionTimeStamp)) {
            registration = buildRegistration(
                associatedToken = input.token,
                pushTokenProvider = input.provider,
                coordinateData = coordinateData
            ) ?: return RegistrationResult.Unavailable
            return runRegistration(registration)
        }

        // Push token registered in the last session differs from the current one
        if (lastTokenRegistered != input.token) {
            registration = buildRegistration(
                associatedToken = input.token,
                pushTokenProvider = input.provider,
                coordinateData = coordinateData
            ) ?: return RegistrationResult.Unavailable
            return runRegistration(registration)
        }

        // Current location is too far from the location of the last registration
        if (!isNearLastLocation(coordinateData)) {
            registration = buildRegistration(
                associatedToken = input.token,
                pushTokenProvider = input.provider,
                coordinateData = coordinateData
            ) ?: return RegistrationResult.Unavailable
            return runRegistration(registration)
        }

        // UID registered in the last session differs from the current one
        val isUidChanged = isUidChanged(uidRegistered)
        if (isUidChanged) {
            registration = buildRegistration(
                associatedToken = input.token,
                pushTokenProvider = input.provider,
                coordinateData = coordinateData
            ) ?: return RegistrationResult.Unavailable
            return runRegistration(registration)
        }

        return RegistrationResult.AlreadyRegistered
    }

    /**
     * Takes the user ID, TV flag, time and device build details at the moment of the call.
     * creationTimeInMills uses the server-corrected clock, not the device clock.
     */
    private fun buildRegistration(
        associatedToken: String,
        pushTokenProvider: PushTokenProvider,
        coordinateData: Coordinate?
    ): RalriNex? {
        return try {
            val isTVDevice = PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)
            val deviceUID = FirebaseAuth.getInstance().currentUser?.uid
            val dbConnectionTimeStamp = ServerTimeSync.getCorrectedCurrentTimeMillis()
            // With no coordinate given, the last stored location array is read, with index 0 as
            // latitude and 1 as longitude. An exception while reading it is caught below.
            val deviceLocationData = coordinateData ?: Coordinate(
                LocationStore.getLastLocation()[0],
                LocationStore.getLastLocation()[1]
            )
            var r = RalriNex(
                associatedUid = deviceUID,
                tvDevice = isTVDevice,
                aemSupported = true,
                pushDeviceToken = associatedToken,
                pushTokenProvider = pushTokenProvider,
                creationTimeInMills = dbConnectionTimeStamp,
                deviceCoordinate = deviceLocationData,
                deviceManufacturer = Build.MANUFACTURER,
                deviceModel = Build.MODEL,
                androidVersion = Build.VERSION.SDK_INT
            )
            r
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    /**
     * A signed-out user compares as "". That matches the "" runRegistration stores for a null UID,
     * so a device that stays signed out is not registered again on every call.
     */
    private fun isUidChanged(uidRegistered: String): Boolean {
        return try {
            val currentUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
            return uidRegistered != currentUid
        } catch (e: Exception) {
            ErrorLogger.log(e)
            false
        }

    }


    /**
     * Returns true while no more than 3 hours, or 10,800,000 ms, have passed. For example, a last
     * connection at T checked at exactly T + 10,800,000 still counts as recent, and one
     * millisecond later it does not.
     */
    private fun isConnectionRecent(lastConnectionTime: Long): Boolean {
        val threshold = 3 * 60 * 60 * 1000L
        val currentTime = ServerTimeSync.getCorrectedCurrentTimeMillis()

        val isExpired = (currentTime - lastConnectionTime) <= threshold

        return isExpired
    }

    /**
     * The distance is measured from the location saved at the last successful registration to the
     * given coordinate, or to the last stored location when none is given.
     */
    private fun isNearLastLocation(currentData: Coordinate?): Boolean {

        // The value is compared in kilometres, not metres.
        val thresholdMeters = 5 // 5 Kilometers

        val lastSeenLocation = Location("com.lorvirex.earthquake.provider.sap.registration.LAST_SEEN").apply {
            latitude = LocationStore.getLastSeenLocation()[0]
            longitude = LocationStore.getLastSeenLocation()[1]
        }

        val currentLocation = Location("com.lorvirex.earthquake.provider.sap.registration.CURRENT").apply {
            if(currentData == null) {
                latitude = LocationStore.getLastLocation()[0]
                longitude = LocationStore.getLastLocation()[1]
            } else {
                latitude = currentData.latitude
                longitude = currentData.longitude
            }
        }

        val distanceInMeters = lastSeenLocation.distanceTo(currentLocation)
        // Integer division truncates. A distance of 5,999 m gives 5 and counts as near, while
        // 6,000 m gives 6 and triggers a new registration.
        val distanceInKilometers = distanceInMeters.toInt() / 1000

        return distanceInKilometers <= thresholdMeters
    }


    /**
     * The Firestore write comes first. If it fails, the HTTP upload is skipped and only the state
     * is set to ERROR. The other saved values stay as they were, so the next call re-registers
     * through the connection-state check.
     */
    private suspend fun runRegistration(registration: RalriNex): RegistrationResult {
        var currentResponseOk = false

        if (!storeTokenWithTimeout(registration)) {
            PreferenceStore.putString(
                PreferenceKey.SAP_CURRENT_CONNECTION_STATE,
                ConnectionState.ERROR.value
            )
        } else if (uploadRegistration(registration)) {
            PreferenceStore.putString(
                PreferenceKey.SAP_CURRENT_FCM_TOKEN,
                registration.pushDeviceToken
            )

            PreferenceStore.putString(
                PreferenceKey.SAP_CURRENT_CONNECTION_STATE,
                ConnectionState.CONNECTED.value
            )

            // Stores a fresh server-corrected time instead of the record's creationTimeInMills.
            // The 3-hour window therefore counts from when both writes finished.
            PreferenceStore.putString(
                PreferenceKey.SAP_LAST_CONNECTION_TIMESTAMP,
                ServerTimeSync.getCorrectedCurrentTimeMillis().toString()
            )

            PreferenceStore.putString(
                PreferenceKey.SAP_CURRENT_UID,
                registration.associatedUid ?: ""
            )

            // Moves the baseline for isNearLastLocation to the coordinate that was just
            // registered.
            LocationStore.saveLastSeenLocation(registration.deviceCoordinate)
            currentResponseOk = true
        } else {
            PreferenceStore.putString(
                PreferenceKey.SAP_CURRENT_CONNECTION_STATE,
                ConnectionState.ERROR.value
            )
        }

        // The topic subscription is requested on every run, whether or not the registration
        // succeeded. The returned task is not awaited.
        withContext(Dispatchers.IO) {
            FirebaseMessaging.getInstance().subscribeToTopic("SLACH-Android")
            Log.d("RalriNexProvider", "Device subscription requests sent to FCM.")
        }

        val result = if (currentResponseOk) {
            RegistrationResult.Registered
        } else {
            RegistrationResult.Failed
        }

        return result

    }

    /**
     * The document ID is the push token itself, so registering the same token again overwrites one
     * document. A write that takes more than 20 seconds counts as a failure.
     */
    private suspend fun storeTokenWithTimeout(registration: RalriNex): Boolean {
        return withContext(Dispatchers.IO) {
            withTimeoutOrNull(20_000L) {
                try {
                    tokensCollection
                        .document(registration.pushDeviceToken)
                        .set(registration)
                        .await()

                    true
                } catch (e: Exception) {
                    // Rethrowing lets the timeout's own cancellation reach withTimeoutOrNull,
                    // which turns it into null and so false, and it keeps outer cancellation
                    // working.
                    if (e is CancellationException) throw e
                    false
                }
            } ?: false
        }
    }



    /**
     * Sends the user ID as the authorization field together with the token and the full record.
     */
    private suspend fun uploadRegistration(registration: RalriNex): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val client = HttpClientProvider.plugin
                val response = client.post {
                    // The endpoint comes from the JVM system property "ralrinex.url", with a
                    // built-in default.
                    url(System.getProperty("ralrinex.url", "https://registration.example/ebs-token-storage"))
                    contentType(ContentType.Application.Json)
                    setBody(
                        RalriNexRequest(
                            authorization = registration.associatedUid,
                            pushDeviceToken = registration.pushDeviceToken,
                            registration = registration
                        )
                    )
                }
                val status = response.status.value
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // returns false.
                val isSuccess = (response.status == HttpStatusCode.OK)

                isSuccess

            } catch (e: Exception) {
                if (e is CancellationException) throw e
                false
            }
        }
    }




    /**
     * Both providers are always queried in turn, and the FCM token wins whenever both are present.
     * The whole fetch is limited to 20 seconds, and going over that gives null.
     */
    private suspend fun fetchPushToken(context: Context): PushRegistrationInput? {
        return withContext(Dispatchers.IO) {
            withTimeoutOrNull(20_000L) {
                var fcmToken: String? = null
                var hcmToken: String? = null

                // Fetch FCM
                try {
                    fcmToken = FirebaseMessaging.getInstance().token.await()
                } catch (e: Exception) {
                    // Other FCM errors are dropped and leave fcmToken null, so the HCM token can
                    // still be used.
                    if (e is CancellationException) throw e
                }

                // Fetch HCM; any failure leaves the token null
                try {
                    val hcm = HmsInstanceId.getInstance(context)
                    hcmToken = hcm.getToken("YOUR_HMS_APP_ID", "HCM")
                } catch (e: Exception) {
                }

                when {
                    fcmToken != null -> {
                        PushRegistrationInput(token = fcmToken, provider = PushTokenProvider.FCM)
                    }

                    hcmToken != null -> {
                        PushRegistrationInput(token = hcmToken, provider = PushTokenProvider.HCM)
                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }



    /**
     * Returns Unavailable when the context is missing or storage is locked. Returns Failed when no
     * push token can be obtained. Otherwise it returns what checkAndRegister decides.
     */
    suspend fun startRegistration(coordinateData: Coordinate?): RegistrationResult {
        val success = withContext(Dispatchers.Main) {

            // Runs on the main dispatcher before the context is read, so mainApplicationContext is
            // set up by the time it is checked.
            ApplicationCore.initialize()
            val context = ApplicationCore.mainApplicationContext

            if (context == null) {
                ErrorLogger.log(Exception("RalriNexProviderSession.mainApplicationContext cannot be null."))
                return@withContext false
            }
            !PreferenceStore.isStorageLocked(context)
        }

        if (!success) {
            return RegistrationResult.Unavailable
        }

        return withContext(Dispatchers.Default) {
            // The non-null assertion relies on the null check just done in the first block.
            val context = ApplicationCore.mainApplicationContext!!

            val pushTokenInput = fetchPushToken(context)

            if (pushTokenInput == null) {
                // Marks the state as ERROR, so the next call with a token re-registers even if the
                // other stored values still match.
                PreferenceStore.putString(
                    PreferenceKey.SAP_CURRENT_CONNECTION_STATE,
                    ConnectionState.ERROR.value
                )
                return@withContext RegistrationResult.Failed
            }

            return@withContext checkAndRegister(
                input = pushTokenInput,
                coordinateData = coordinateData
            )

        }
    }
}
