/*
 * Reads night mode from the uiMode bits of the current configuration and otherwise forwards
 * permission checks, settings screens and permission requests to DeviceBrand unchanged. Only the
 * auto-reset pair does its own work. checkAutoReset calls onResult at once, with true only on API
 * 30 and up when the app is not exempt from auto-revoke. openAutoResetSettings opens the system
 * page for this app's unused-app permissions.
 */
package theme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import device.DeviceBrand

/** Whether the device shows its dark theme, and the permission checks and settings screens older screens reach through it. */
object NightModeChecker {
    /**
     * The infix and binds tighter than ==, so only the masked night bits are compared and other
     * uiMode flags can't change the answer; UI_MODE_NIGHT_UNDEFINED counts as not night.
     */
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    fun isNightModeEnabled(context: Context): Boolean = isNightMode(context)

    /** In night mode alerts are not drawn over other apps. */
    fun isOverlayDisabled(context: Context): Boolean = isNightMode(context)

    /**
     * Argument order differs between the checks: the location checks take preciseOnly first, while
     * hasNotificationPermission takes the context first and withChannels second.
     */
    fun hasLocationPermission(preciseOnly: Boolean, context: Context) = DeviceBrand.hasLocationPermission(preciseOnly, context)
    fun hasBackgroundLocationPermission(preciseOnly: Boolean, context: Context) =
        DeviceBrand.hasBackgroundLocationPermission(preciseOnly, context)
    fun hasNotificationPermission(context: Context, withChannels: Boolean) = DeviceBrand.hasNotificationPermission(context, withChannels)
    fun hasBackgroundPermission(context: Context) = DeviceBrand.isBackgroundAllowed()
    fun hasBatteryPermission(context: Context) = DeviceBrand.isIgnoringBatteryOptimizations(context)
    fun hasFullScreenNotificationPermission(context: Context) = DeviceBrand.canUseFullScreenIntent()
    fun hasBackgroundBehavior(context: Context) = DeviceBrand.isBackgroundBehaviorConfigured()
    fun hasOverlayPermission(context: Context) = DeviceBrand.canDrawOverlays(context)
    fun hasDndPermission(context: Context) = DeviceBrand.hasDndAccess()
    fun hasExactAlarmPermission(context: Context) = DeviceBrand.canScheduleExactAlarms()
    fun hasXiaomiPermissions(context: Context) = DeviceBrand.hasXiaomiPermissions(context)
    fun hasPipPermission(context: Context) = DeviceBrand.hasPipPermission(context)

    /** Answers true when the system may reset the app's permissions after a time unused (API 30 and up). */
    fun checkAutoReset(context: Context, onResult: (Boolean) -> Unit) =
        onResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !context.packageManager.isAutoRevokeWhitelisted)

    fun openAutoResetSettings(context: Context) {
        // Below API 30 the auto-revoke intent action doesn't exist, so the general app settings
        // page opens instead; returning DeviceBrand's Unit result ends the function there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return DeviceBrand.openAppSettings(context)
        // The package URI points the page at this app. A context that isn't an activity needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity, while an activity passes 0 and stays in its
        // own task.
        context.startActivity(Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, Uri.fromParts("package", context.packageName, null))
            .addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun openAppSettings(context: Context) = DeviceBrand.openAppSettings(context)
    fun openNotificationSettings(context: Context) = DeviceBrand.openNotificationSettings(context)
    fun openFullScreenNotificationSettings(context: Context) = DeviceBrand.openFullScreenNotificationSettings(context)
    /**
     * direct is passed to DeviceBrand unchanged, and DeviceBrand decides which battery screen
     * opens.
     */
    fun openBatterySettings(context: Context, direct: Boolean) = DeviceBrand.openBatteryOptimizationSettings(context, direct)
    fun openBackgroundSettings(context: Context) = DeviceBrand.openBackgroundSettings(context)
    fun openBackgroundBehaviorSettings(context: Context) = DeviceBrand.openBackgroundBehaviorSettings(context)
    fun openExactAlarmSettings(context: Context) = DeviceBrand.openExactAlarmSettings(context)
    fun openOverlaySettings(context: Context) = DeviceBrand.openOverlaySettings(context)
    fun openXiaomiPermissionSettings(context: Context) = DeviceBrand.openXiaomiPermissionSettings(context)
    fun openDndSettings(context: Context) = DeviceBrand.openDndSettings(context)
    fun openPipSettings(context: Context) = DeviceBrand.openPipSettings(context)

    fun requestLocationPermission(activity: Activity, requestCode: Int) = DeviceBrand.requestLocationPermission(activity, requestCode)
    fun requestBackgroundLocationPermission(activity: Activity, requestCode: Int) =
        DeviceBrand.requestBackgroundLocationPermission(activity, requestCode)
    fun requestNotificationPermission(activity: Activity, requestCode: Int) =
        DeviceBrand.requestNotificationPermission(activity, requestCode)
}
