package common

/** A place the user picked as the main location (oldest version): coordinates, city, address and its id. */
data class LocationData(val latitude: Double, val longitude: Double, val city: String, val address: String, val id: String)
