package common

/**
 * A saved additional city (oldest version, "sassla_saved_cities.json"): where it is, its name, its
 * push settings, and the intensity last estimated there (empty until estimated).
 */
data class SavedLocation(
    val address: String,
    val longitude: Double,
    val latitude: Double,
    val name: String,
    val pushEnabled: Boolean,
    val pushEnabledForAllEarthquakes: Boolean,
    val id: String,
    var intensity: String = "",
)
