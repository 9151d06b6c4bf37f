/*
 * Keeps the user's current and last-seen coordinates, and the city and address names, in
 * PreferenceStore and reads them back. Both coordinate getters first copy the string legacy keys
 * into the double keys once, with a flag recording that this was done. They then read the doubles
 * and return a default pair when either value is 0.0. The context-taking functions delegate to
 * getLastLocation, getAddress or saveLocation, so every caller reads and writes the same keys.
 */
package app.location

import android.content.Context
import com.lorvirex.earthquake.util.Coordinate
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore

object LocationStore {
    /**
     * Index 0 is the city and index 1 is the address; each is empty when it has never been saved.
     */
    fun getAddress(): Array<String> =
        arrayOf(
            PreferenceStore.getString(PreferenceKey.USER_CITY, ""),
            PreferenceStore.getString(PreferenceKey.USER_ADDRESS, ""),
        )

    fun getLastLocation(): Array<Double> {
        // The flag is set even when the legacy values are missing or cannot be parsed, so a value
        // such as "abc" is never copied and is never tried again.
        if (!PreferenceStore.getBoolean(PreferenceKey.LEGACY_LOCATION_UPDATED)) {
            val latitude = PreferenceStore.getString(PreferenceKey.USER_LATITUDE_LEGACY, "")
            val longitude = PreferenceStore.getString(PreferenceKey.USER_LONGITUDE_LEGACY, "")

            if (latitude.toDoubleOrNull() != null && longitude.toDoubleOrNull() != null) {
                PreferenceStore.putDouble(PreferenceKey.USER_LATITUDE, latitude.toDouble())
                PreferenceStore.putDouble(PreferenceKey.USER_LONGITUDE, longitude.toDouble())
            }

            PreferenceStore.putBoolean(PreferenceKey.LEGACY_LOCATION_UPDATED, true)
        }

        val latitude = PreferenceStore.getDouble(PreferenceKey.USER_LATITUDE)
        val longitude = PreferenceStore.getDouble(PreferenceKey.USER_LONGITUDE)

        // A reading of exactly 0.0 for either coordinate counts as unset and returns the default
        // pair.
        return if (latitude == 0.0 || longitude == 0.0) {
            arrayOf(
                // Default Mexico
                19.4326009,
                -99.1333416,
            )
        } else {
            arrayOf(latitude, longitude)
        }
    }

    /**
     * Applies the same one-time migration and 0.0 default as getLastLocation, using the last-seen
     * keys and a separate flag.
     */
    fun getLastSeenLocation(): Array<Double> {
        if (!PreferenceStore.getBoolean(PreferenceKey.LEGACY_LAST_SEEN_LOCATION_UPDATED)) {
            val latitude =
                PreferenceStore.getString(
                    PreferenceKey.USER_LAST_SEEN_LATITUDE_LEGACY, "",
                )
            val longitude =
                PreferenceStore.getString(
                    PreferenceKey.USER_LAST_SEEN_LONGITUDE_LEGACY, "",
                )

            if (latitude.toDoubleOrNull() != null && longitude.toDoubleOrNull() != null) {
                PreferenceStore.putDouble(PreferenceKey.USER_LAST_SEEN_LATITUDE, latitude.toDouble())
                PreferenceStore.putDouble(PreferenceKey.USER_LAST_SEEN_LONGITUDE, longitude.toDouble())
            }

            PreferenceStore.putBoolean(PreferenceKey.LEGACY_LAST_SEEN_LOCATION_UPDATED, true)
        }

        val latitude = PreferenceStore.getDouble(PreferenceKey.USER_LAST_SEEN_LATITUDE)
        val longitude = PreferenceStore.getDouble(PreferenceKey.USER_LAST_SEEN_LONGITUDE)

        return if (latitude == 0.0 || longitude == 0.0) {
            arrayOf(
                // Default Mexico
                19.4326009,
                -99.1333416,
            )
        } else {
            arrayOf(latitude, longitude)
        }
    }

    fun saveLocation(
        coordinate: Coordinate,
        city: String?,
        address: String?,
    ) {
        // The coordinates are written before the name check, so they are stored even when no names
        // are given.
        PreferenceStore.putDouble(PreferenceKey.USER_LATITUDE, coordinate.latitude)
        PreferenceStore.putDouble(PreferenceKey.USER_LONGITUDE, coordinate.longitude)

        // When both names are null, the previously stored city and address are kept.
        if (city == null && address == null) return

        saveAddress(city!!, address!!)
    }

    /**
     * The names the alert screens, widgets and events map read the stored location under; the
     * context is not needed, as PreferenceStore holds its own.
     */
    fun currentLocation(context: Context): Array<Double> = getLastLocation()
    fun getCoordinates(context: Context): Array<Double> = getLastLocation()
    fun getUserCoordinates(context: Context): Array<Double> = getLastLocation()
    fun getUserLocation(context: Context): Array<Double> = getLastLocation()
    fun getLocationNames(context: Context): Array<String> = getAddress()

    /**
     * The oldest screens' save: string coordinates, also kept under the oldest keys
     * ("user_location_latitude"/"user_location_longitude") that their services read.
     */
    fun save(latitude: String, longitude: String, city: String?, address: String?, context: Context) {
        saveLocation(Coordinate(latitude.toDouble(), longitude.toDouble()), city, address)
        PreferenceStore.putString("user_location_latitude", latitude)
        PreferenceStore.putString("user_location_longitude", longitude)
    }
    /**
     * Overloads the Coordinate-taking saveLocation; it is told apart only by its parameter types.
     */
    fun saveLocation(latitude: String, longitude: String, city: String?, address: String?, context: Context) =
        save(latitude, longitude, city, address, context)
    fun getSavedPlace(context: Context): Array<String> = getAddress()
    fun defaults(context: Context): Array<String> = getAddress()

    /**
     * Writes only the last-seen keys that getLastSeenLocation reads; the current location and the
     * names are left unchanged.
     */
    fun saveLastSeenLocation(coordinate: Coordinate) {
        PreferenceStore.putDouble(PreferenceKey.USER_LAST_SEEN_LATITUDE, coordinate.latitude)
        PreferenceStore.putDouble(PreferenceKey.USER_LAST_SEEN_LONGITUDE, coordinate.longitude)
    }

    /**
     * Reached only through saveLocation, after at least one name is non-null.
     */
    private fun saveAddress(
        city: String,
        address: String,
    ) {
        PreferenceStore.putString(PreferenceKey.USER_CITY, city)
        PreferenceStore.putString(PreferenceKey.USER_ADDRESS, address)
    }
}
