package common

import android.app.ActivityManager
import android.content.Context
import com.lorvirex.earthquake.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The oldest version's general helper: despite its name it answers for running services, intensity
 * names (sound, colour), the clock texts of comments and the app's private files.
 */
class IntensityCalculator {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /** True when a service of class [serviceClass] of this app is running. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    fun isValidIntensity(intensity: String?): Boolean = intensity in INTENSITIES

    /** The raw sound: a notification tone for the three lowest intensities, the alert for the rest. */
    fun soundForIntensity(intensity: String): String = if (intensity in LOW) "eqn_sassla" else "eqw_sassla"

    /** True when the estimate names an intensity (a city without a usable estimate gets nothing). */
    fun hasEstimate(intensity: String?): Boolean = isValidIntensity(intensity)

    fun calculateColorForFelt(intensity: String?): Int = getIntensityColor(intensity)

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
        val then = try { dateFormat.parse(date)?.time } catch (e: Exception) { null } ?: return date
        val seconds = (System.currentTimeMillis() - then).coerceAtLeast(0) / 1000
        return when {
            seconds < 60 -> if (short) "$seconds s" else "$seconds segundos"
            seconds < 3600 -> if (short) "${seconds / 60} min" else "${seconds / 60} minutos"
            seconds < 86400 -> if (short) "${seconds / 3600} h" else "${seconds / 3600} horas"
            else -> "${seconds / 86400} días"
        }
    }

    fun getFile(name: String, context: Context): File? = File(context.filesDir, name)

    fun writeFile(data: String, name: String, context: Context) = File(context.filesDir, name).writeText(data)

    companion object {
        private val LOW = setOf("IMPERCEPTIBLE", "MUY LIGERO", "LIGERO")
        private val INTENSITIES = LOW + setOf("MODERADO", "MODERADO FUERTE", "FUERTE", "MUY FUERTE", "SEVERO")
    }
}
