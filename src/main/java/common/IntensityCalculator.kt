/*
 * Intensity names are Spanish strings matched exactly against two fixed sets in the companion. An
 * unknown or null name is invalid, takes the alert sound and gets the extreme colour. One shared
 * formatter writes and parses dates, so timeAgo reads only strings in currentDate's pattern.
 * Social-alert settings are ';'-terminated lists in PreferenceStore. linkAccount writes to
 * Firestore and requestProvider posts with Volley, and each reports success through a Boolean
 * callback.
 */
package common

import android.app.ActivityManager
import android.content.Context
import app.preferences.PreferenceStore
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.lorvirex.earthquake.R
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The oldest version's general helper: despite its name it answers for running services, intensity
 * names (sound, colour), the clock texts of comments and the app's private files.
 */
class IntensityCalculator {
    /**
     * Uses the device's default time zone both for writing and for parsing.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /** True when a service of class [serviceClass] of this app is running. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches by class name only; from Android 8.0 the list holds just the caller's own
        // services.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /**
     * Case-sensitive, so "ligero" or a name with trailing spaces fails, and null is never in the
     * set.
     */
    fun isValidIntensity(intensity: String?): Boolean = intensity in INTENSITIES

    /** The raw sound: a notification tone for the three lowest intensities, the alert for the rest. */
    fun soundForIntensity(intensity: String): String = if (intensity in LOW) "eqn_sassla" else "eqw_sassla"

    /** True when the estimate names an intensity (a city without a usable estimate gets nothing). */
    fun hasEstimate(intensity: String?): Boolean = isValidIntensity(intensity)

    fun calculateColorForFelt(intensity: String?): Int = getIntensityColor(intensity)

    /**
     * Seven names map to four colours; "MUY FUERTE", "SEVERO", null and any unknown name all fall
     * to the extreme colour.
     */
    fun getIntensityColor(intensity: String?): Int = when (intensity) {
        "IMPERCEPTIBLE" -> R.color.weather_level_no_risk
        "MUY LIGERO", "LIGERO" -> R.color.weather_level_low_risk
        "MODERADO", "MODERADO FUERTE" -> R.color.weather_level_moderate_risk
        "FUERTE" -> R.color.weather_level_high_risk
        else -> R.color.weather_level_extreme_risk
    }

    fun currentTimestamp(): Long = System.currentTimeMillis()

    fun currentDate(): String = dateFormat.format(Date())

    /** How long ago [date] (as [currentDate] writes it) was, in words: "5 min", "2 h", "3 días". */
    fun timeAgo(date: String, short: Boolean): String {
        // A string that cannot be parsed is returned unchanged, so the caller shows the raw text.
        val then = try { dateFormat.parse(date)?.time } catch (e: Exception) { null } ?: return date
        // Future times clamp to 0, giving "0 s". Division truncates, so 7,500 seconds reads "2 h"
        // or "2 horas".
        val seconds = (System.currentTimeMillis() - then).coerceAtLeast(0) / 1000
        return when {
            seconds < 60 -> if (short) "$seconds s" else "$seconds segundos"
            seconds < 3600 -> if (short) "${seconds / 60} min" else "${seconds / 60} minutos"
            // Past 86,399 seconds the else branch ignores short and always answers in days.
            seconds < 86400 -> if (short) "${seconds / 3600} h" else "${seconds / 3600} horas"
            else -> "${seconds / 86400} días"
        }
    }

    fun getFile(name: String, context: Context): File? = File(context.filesDir, name)

    /**
     * writeText replaces any existing content and encodes as UTF-8.
     */
    fun writeFile(data: String, name: String, context: Context) = File(context.filesDir, name).writeText(data)

    fun isSocialAlertsEnabled(context: Context): Boolean = PreferenceStore.getBoolean("social_alerts_enabled", false)
    fun isEnabled(context: Context): Boolean = isSocialAlertsEnabled(context)

    /** The city codes chosen for social alerts, stored as "CDMX;ACA;". */
    fun getSelectedCities(context: Context): List<String> = splitList("social_alerts_selected_cities")

    /** The linked social networks, stored as "twitter;". */
    fun getLinkedProviders(context: Context): List<String> = splitList("social_alerts_providers")
    fun getNetworks(context: Context): List<String> = getLinkedProviders(context)
    fun isProviderLinked(provider: String, context: Context): Boolean = provider in getLinkedProviders(context)

    /** Adds ("add") or removes ("delete") [provider] in the stored list of linked networks. */
    fun updateLinkedProviders(operation: String, provider: String, context: Context) {
        // Removing first prevents duplicates and moves a re-added provider to the end: "a;b;" with
        // "a" added becomes "b;a;". Any operation other than "add" only removes.
        val providers = getLinkedProviders(context).filter { it != provider }.toMutableList()
        if (operation == "add") providers.add(provider)
        // Each entry gets its own trailing ';', which is the form splitList reads back.
        PreferenceStore.putString("social_alerts_providers", providers.joinToString("") { "$it;" })
    }

    fun saveAdditionalInfo(provider: String, info: String, context: Context) =
        PreferenceStore.putString("social_alerts_${provider}_additional_info", info)

    fun getStringPreference(key: String, context: Context): String = PreferenceStore.getString(key, "")

    /** Stores the network's credentials under Users/{uid}.linked_accounts.{provider}; [onResult] gets whether it was written. */
    fun linkAccount(context: Context, uid: String, provider: String, credentials: String, username: String?, onResult: (Boolean) -> Unit) {
        // SetOptions.merge writes into the existing user document instead of replacing it; a null
        // username is stored as a null field.
        FirebaseFirestore.getInstance().collection("Users").document(uid)
            .set(mapOf("linked_accounts" to mapOf(provider to mapOf("credentials" to credentials, "username" to username))), SetOptions.merge())
            .addOnSuccessListener { onResult(true) }
            .addOnFailureListener { onResult(false) }
    }

    /** Asks the network's provider (address "social.url", this machine in runs) to post the alert for [uid]. */
    fun requestProvider(context: Context, uid: String, provider: String, onResult: (Boolean) -> Unit) {
        // Provider "x" is appended as a path segment, giving the base followed by "/x".
        val url = System.getProperty("social.url", "https://social.example/alerts") + "/" + provider
        // Any successful response counts as true, whatever its body; Volley errors, timeouts
        // included, give false.
        val request = JsonObjectRequest(Request.Method.POST, url, JSONObject(mapOf("uid" to uid, "provider" to provider)),
            { onResult(true) }, { onResult(false) })
        Volley.newRequestQueue(context).add(request)
    }

    /**
     * An empty stored value splits to one empty string, which the filter drops, giving an empty
     * list.
     */
    private fun splitList(key: String): List<String> = PreferenceStore.getString(key, "").split(";").filter { it.isNotEmpty() }

    companion object {
        private val LOW = setOf("IMPERCEPTIBLE", "MUY LIGERO", "LIGERO")
        private val INTENSITIES = LOW + setOf("MODERADO", "MODERADO FUERTE", "FUERTE", "MUY FUERTE", "SEVERO")
    }
}
