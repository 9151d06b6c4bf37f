package app.alertmanager

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.talnovik.stations.StationRegistry
import app.time.DateFormatter
import app.time.ServerTimeSync
import app.location.LocationStore
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.Alert
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.usecases.eqw.EqwDetailsActivity
import concurrency.AppScope
import app.alerts.AlertClient
import kotlinx.serialization.json.Json
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import logging.ErrorLogger
import app.popup.PopUpClient

/**
 * This object is responsible to keep all client of the EQW-alerts up to date.
 *
 * When clients register to the [EqwAlertManager] they get notified as soon as a new alert is stored.
 * New messages get stored by calling `saveCurrentEqwMessage`.
 */
object EqwAlertManager : SharedPreferences.OnSharedPreferenceChangeListener {
// Clients
    private val clients: MutableList<WeakReference<AlertClient>> = mutableListOf()
    private val popUpClients: MutableList<WeakReference<PopUpClient>> = mutableListOf()

// Statuses
    private var listening = false


// Methods - - - - - - - - - - - - -
// INFO: We must always make sure that the PreferenceStore is not locked.
//  Thus, this will be called in any `register`.
    /**
     * Whenever this function gets called and the [PreferenceStore] is not locked,
     * we remove any old listener and add ourself as listener.
     * This assures that no `EqwAlertManager.onSharedPreferenceChanged(..)` gets invoked when the [PreferenceStore] is locked.
     */
    fun initialize() = startPreferenceListening()

    private fun startPreferenceListening() { try {
        // A missing context throws here, and the catch below only logs it. Registration of the
        // client still goes ahead.
        val context = ApplicationCore.context ?: throw ApplicationCore.mainContextNullError
        // While the storage is locked, no listener is attached, so no change callback can run
        // against a locked store. Every later `register` call tries again.
        if (!PreferenceStore.isStorageLocked(context)) {
            AppScope.scope.launch {
                // Removing the listener before adding it again keeps a repeated `register` call
                // from leaving it attached twice, so each change is delivered once.
                if (listening) {
                    PreferenceStore.getPrefs()!!
                        .unregisterOnSharedPreferenceChangeListener(this@EqwAlertManager)
                    listening = false
                }
                listening = true
                PreferenceStore.getPrefs()!!
                    .registerOnSharedPreferenceChangeListener(this@EqwAlertManager)
            }
        }

    } catch (t: Exception) {
        ErrorLogger.log(t)
    } }

    /**
     * Will register a new `PopUpClient`.
     * This will automatically and remove all weak references of old clients / non-valid clients.
     * This keeps our list of all clients up to date.
     * The client then will receive every new visibility state from now on.
     */
    fun registerPopUpClient(newClient: PopUpClient) {
        // All reads and writes of the client lists happen inside coroutines on `AppScope.scope`,
        // not on the caller's thread. Keep new list access on that scope too.
        AppScope.scope.launch {
            startPreferenceListening()
            popUpClients.removeAll { it.get() == null }
            // This compares with `==`, so a client that is already registered, or one equal to it,
            // is not added a second time and is notified once per change.
            if (popUpClients.none { it.get() == newClient }) {
                popUpClients.add(WeakReference(newClient))
            }
        }
    }

    /**
     * Will register a new `AlertClient`.
     * This will automatically and remove all weak references of old clients / non-valid clients.
     * This keeps our list of all clients up to date.
     * The client then will receive every new alert from now on.
     */
    fun registerClient(newClient: AlertClient) {
        AppScope.scope.launch {
            startPreferenceListening()
            clients.removeAll { it.get() == null }
            if (clients.none { it.get() == newClient }) {
                clients.add(WeakReference(newClient))
            }
        }
    }

    /**
     * Removes the client, so it stops receiving pop-up visibility updates.
     * Invalid clients are removed as well.
     */
    fun unregisterPopUpClient(client: PopUpClient) {
        AppScope.scope.launch {
            popUpClients.removeAll { it.get() == client || it.get() == null }
        }
    }

    /**
     * Removes the client, so it stops receiving new alerts.
     * Invalid clients are removed as well.
     */
    fun unregisterClient(client: AlertClient) {
        AppScope.scope.launch {
            clients.removeAll { it.get() == client || it.get() == null }
        }
    }

    /**
     * Will notify all clients about this new EqwAlert.
     * This will automatically remove invalid clients.
     * This keeps our internal set up to date.
     */
    private fun notifyNewAlert(alert: Alert) {
        AppScope.scope.launch {
            // Cleared references are dropped before the loop, and `get()` is checked again because
            // a client can be collected between the two steps.
            clients.removeAll { it.get() == null }
            clients.forEach { it.get()?.onAlert(alert) }
        }
    }

    /**
     * Will notify all popUpClients about the current visibility state.
     * This will automatically remove invalid clients.
     * This keeps our internal set up to date.
     */
    private fun notifyPopUpVisibility(shouldDisplay: Boolean) {
        AppScope.scope.launch {
            popUpClients.removeAll { it.get() == null }
            popUpClients.forEach { it.get()?.onPopUpVisibilityChanged(shouldDisplay) }
        }
    }

    /**
     * tries to build an EarthQuakeWarning alert out of the current EqwMessage data that was saved locally to
     * the [PreferenceStore]. In case we did not received anything yet, this will be null.
     */
    fun getCurrentEqwAlert(): Alert? {
        return try {
            val data =
                PreferenceStore.getString(PreferenceKey.CURRENT_EQW_MESSAGE, "")
            // The default of "" means no message has been stored yet, so there is nothing to
            // decode.
            if (data.isEmpty()) return null
            val cloudData =
                Json.decodeFromString(CloudMessageData.serializer(), data)
            if (cloudData.messageType is CloudMessageType.Eqw) {
                Alert(cloudData.messageType.data, cloudData.timePolicy, cloudData.messageType.isDrill)
            } else {
                null
            }
        } catch (t: Exception) {
            // A stored value that cannot be decoded is treated the same as no alert. Unlike a
            // failed save, this is not logged.
            null
        }
    }


    /**
     * This stores the data in the local [PreferenceStore].
     * This function will do nothing when saving fails.
     * The failure will be logged in case it should happen.
     * @return `true` when saved, `false` if failed.
     */
    fun saveCurrentEqwMessage(newMessage: CloudMessageData): Boolean {
        return try {
            // This compares the runtime class, so only EQW messages are written. Any other type
            // returns `false` and leaves the stored message unchanged.
            when (newMessage.messageType::class) {
                CloudMessageType.Eqw::class -> {
                    PreferenceStore.putString(
                        PreferenceKey.CURRENT_EQW_MESSAGE,
                        Json.encodeToString(CloudMessageData.serializer(), newMessage)
                    )
                    true
                }

                else -> {
                    false
                }
            }
        } catch (t: Exception) {
            ErrorLogger.log(t)
            false
        }
    }

    /**
     * Opens the EqwDetailsActivity when there is a current alert that is not outdated yet.
     * @param fromActivity The activity that should be used to start the EqwDetailsActivity.
     * @return `true` when there is an alert and we could display the EqwDetailsActivity, `false` otherwise
     */
    fun showCurrentAlert(fromActivity: Activity): Boolean {
        val alert = getCurrentEqwAlert()
        return if (alert != null && DateFormatter.isWithinAge(
                unixTs = alert.timePolicy.originTimestampInMills ?: 0,
                originDate = alert.timePolicy.originDate ?: "",
                timeToLiveSeconds = alert.timePolicy.timeToLiveInSec
            )
        ) {
            fromActivity.startActivity(Intent(fromActivity, EqwDetailsActivity::class.java))
            true
        } else {
            false
        }
    }

    /**
     * This is been called whenever some stored value has been changed or a listener has been registered.
     * When an alert has been received it informs all the listeners about it.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            PreferenceKey.CURRENT_EQW_MESSAGE.key -> {
                // Only a stored message that decodes to an EQW alert reaches the clients. A value
                // that is empty or cannot be decoded is silently skipped.
                getCurrentEqwAlert()?.let { notifyNewAlert(it) }
            }
            PreferenceKey.POP_UP_ALERTS_VISIBLE.key -> {
                // The visibility sent to clients is read again from the store and is false when
                // the key is absent.
                notifyPopUpVisibility(PreferenceStore.getBoolean(PreferenceKey.POP_UP_ALERTS_VISIBLE, false))
            }

            PreferenceKey.ALWAYS_ON_ENABLED.key -> {
                // Outside the main process, a change to this setting restarts the core with the
                // START action.
                if (!ApplicationCore.isMainProcess()) {
                    ApplicationCore.startCoreService("com.lorvirex.earthquake.action.START")
                }
            }
        }
    }


    /**
     * This creates a drill alert for the given zone, based on a fixed esdeca
     * and the distance between the user and that esdeca.
     */
    fun buildZoneAlert(zone: AlertLevel.Zone): Alert {
        val esdecaId = 46201
        // The `!!` throws if station 46201 is not in the local registry, so this function relies
        // on that entry being present.
        val esdeca = StationRegistry.localStations[esdecaId]!!
        val userCoordinates = LocationStore.getLastLocation()
        val userLocation = Location("com.lorvirex.earthquake.provider.alerts.USER_LOCATION")
        // The stored coordinates are read as index 0 = latitude and index 1 = longitude.
        userLocation.latitude = userCoordinates[0]
        userLocation.longitude = userCoordinates[1]
        val esdecaLocation = Location("com.lorvirex.earthquake.provider.alerts.ESDECA_LOCATION")
        esdecaLocation.latitude = StationRegistry.localStations[esdecaId]!!.coordinate.latitude
        esdecaLocation.longitude = StationRegistry.localStations[esdecaId]!!.coordinate.longitude
        // Distance in whole kilometers
        val distanceKm = userLocation.distanceTo(esdecaLocation).toInt() / 1000
        val fakeEqwMessage: CloudMessageDataEqw = CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer(
            esdeca,
            zone,
            distanceKm
        )
        val policy = CloudMessageTimePolicy(
            false,
            "",
            ServerTimeSync.correctedCurrentTimeMillis,
            120L
        )
        // The final `true` marks the alert as a drill, matching the `isDrill` flag passed in
        // `getCurrentEqwAlert`.
        return Alert(data = fakeEqwMessage, policy, true)
    }

}
