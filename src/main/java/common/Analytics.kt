/*
 * Most checks are one-line delegations to DeviceBrand or a direct ContextCompat permission check,
 * so the class holds no state and any instance answers the same. Logging is done by AnalyticsSink,
 * which turns parameters into a Bundle for FirebaseAnalytics. The outer companion and
 * AnalyticsSink's own companion both extend it, so the static names reach the same logging code.
 * Preference reads use PreferenceStore with fixed keys and defaults.
 */
package common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.preferences.PreferenceStore
import com.google.firebase.analytics.FirebaseAnalytics
import device.DeviceBrand

/**
 * The oldest version's helper: event logging (through Firebase Analytics) and the permission checks
 * its setup, splash and monitor screens make (through [DeviceBrand]).
 */
class Analytics {
    fun hasLocationPermission(preciseOnly: Boolean, context: Context): Boolean = DeviceBrand.hasLocationPermission(preciseOnly, context)
    fun hasBackgroundLocationPermission(preciseOnly: Boolean, context: Context): Boolean =
        DeviceBrand.hasBackgroundLocationPermission(preciseOnly, context)
    /**
     * The same check as hasBackgroundLocationPermission, under a second name.
     */
    fun hasBackgroundPermission(preciseOnly: Boolean, context: Context): Boolean = hasBackgroundLocationPermission(preciseOnly, context)
    /**
     * Asks the platform directly, without DeviceBrand, whether this single permission is granted
     * to the app.
     */
    fun hasFineLocation(orBelowQ: Boolean, context: Context): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
    fun hasCoarseLocation(orBelowQ: Boolean, context: Context): Boolean = granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun hasPhonePermission(context: Context): Boolean = granted(context, Manifest.permission.READ_PHONE_STATE)
    fun areNotificationsEnabled(context: Context): Boolean = DeviceBrand.areNotificationsEnabled(context, true)
    fun canDrawOverlays(context: Context): Boolean = DeviceBrand.canDrawOverlays(context)
    fun hasDndAccess(context: Context): Boolean = DeviceBrand.hasDndAccess()
    fun isBackgroundAllowed(context: Context): Boolean = DeviceBrand.isBackgroundAllowed()
    fun isBackgroundAccessAllowed(context: Context): Boolean = DeviceBrand.isBackgroundAllowed()
    /**
     * Inverted: true when the app is not exempt from battery optimisation, so the system may still
     * restrict it.
     */
    fun isBatteryOptimized(context: Context): Boolean = !DeviceBrand.isIgnoringBatteryOptimizations(context)
    fun isRestrictiveDevice(): Boolean = DeviceBrand.isExcludedBrand()
    fun hasSpecialPermission(context: Context): Boolean = DeviceBrand.hasXiaomiPermissions(context)

    /** Background data is allowed unless Data Saver restricts this app. */
    fun isBackgroundDataAllowed(context: Context): Boolean {
        // Data Saver arrived with Android 7.0 (N), so older devices never restrict background
        // data.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return true
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both the whitelisted and the disabled status count as allowed; only the enabled status
        // blocks.
        return cm.restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }

    /**
     * A missing AUTO_TIME setting defaults to 1, so it reads as automatic time being on.
     */
    fun isAutomaticDateTimeEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 1) == 1

    /** The monitor's check: location, notifications and (when [withBackground]) background location. */
    fun checkPermissions(context: Context, withBackground: Boolean): Boolean =
        hasLocationPermission(false, context) && areNotificationsEnabled(context) &&
            (!withBackground || hasBackgroundLocationPermission(false, context))

    /**
     * Defaults to true, so the permanent notification counts as on until the user turns it off.
     */
    fun isPermanentNotificationEnabled(): Boolean = PreferenceStore.getBoolean("permanent_notification_enabled", true)

    fun isDarkTheme(context: Context): Boolean = DeviceBrand.isDarkMode(context)
    fun isDarkModeEnabled(context: Context): Boolean = DeviceBrand.isDarkMode(context)

    /**
     * Opens the settings with direct set to false; openBatteryOptimizationSettings lets the caller
     * choose.
     */
    fun openBatterySettings(context: Context) = DeviceBrand.openBatteryOptimizationSettings(context, false)
    fun openBatteryOptimizationSettings(context: Context, direct: Boolean) = DeviceBrand.openBatteryOptimizationSettings(context, direct)
    fun openSpecialPermissionSettings(context: Context) = DeviceBrand.openXiaomiPermissionSettings(context)
    fun openBackgroundSettings(context: Context) = DeviceBrand.openBackgroundSettings(context)

    fun requestLocationPermission(activity: Activity, requestCode: Int, rationaleShown: Boolean, onDenied: (() -> Unit)?) =
        DeviceBrand.requestLocationPermission(activity, requestCode)
    fun requestBackgroundPermission(activity: Activity, requestCode: Int, rationaleShown: Boolean, onDenied: (() -> Unit)?) =
        DeviceBrand.requestBackgroundLocationPermission(activity, requestCode)

    /**
     * Compares against PERMISSION_GRANTED, so a denied permission and one never asked for both
     * read as false.
     */
    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Event logging, reached as Analytics.logEvent, Analytics.events, AnalyticsEvents or AnalyticsSink. */
    open class AnalyticsSink {
        /**
         * Every parameter becomes a string entry, and a null value is stored as a null string.
         * With null params the event is logged with an empty Bundle.
         */
        fun logEvent(name: String, params: Map<String, Any?>?, context: Context) {
            val bundle = Bundle()
            params?.forEach { (key, value) -> bundle.putString(key, value?.toString()) }
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
        }

        fun log(name: String, params: Map<String, Any?>?, context: Context) = logEvent(name, params, context)

        /**
         * This nested companion lets AnalyticsSink.logEvent be called without an instance.
         */
        companion object : AnalyticsSink()
    }

    companion object : AnalyticsSink() {
        /**
         * Both getters return the companion itself, so they log exactly as Analytics.logEvent
         * does.
         */
        val events: AnalyticsSink get() = this
        val AnalyticsEvents: AnalyticsSink get() = this

        /** The cities that social alerts can follow, each as [code, name] (the codes SocialActivity sends). */
        fun getCities(): List<Array<String>> = listOf(
            arrayOf("CDMX", "Ciudad de México"), arrayOf("ACA", "Acapulco"), arrayOf("CHI", "Chilpancingo"), arrayOf("GDL", "Guadalajara"),
            arrayOf("MOR", "Morelia"), arrayOf("OAX", "Oaxaca"), arrayOf("PUE", "Puebla"), arrayOf("VER", "Veracruz"),
        )
    }
}
