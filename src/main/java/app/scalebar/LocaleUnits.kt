/*
 * Decides from the default locale's country code whether distances should use metric units.
 */
package app.scalebar

import java.util.Locale

internal object LocaleUnits {

    fun usesMetricUnits(): Boolean {
        val country = Locale.getDefault().country.uppercase(Locale.getDefault())
        // Only these three countries get non-metric units; every other code, including an unknown
        // one, counts as metric.
        return when (country) {
            "US" -> false
            "LR" -> false
            "MM" -> false
            else -> true
        }
    }
}
