/*
 * Derives the app state from DeviceBrand checks taken in a fixed order: a failed required check
 * gives CRITICAL, then a failed optional check gives TIP, and otherwise the state is OK. register
 * sends the state to analytics, and start queues ApplicationStateWorker.
 */
package state

import analytics.AnalyticsTracker
import android.content.Context
import com.lorvirex.earthquake.provider.app_state.ApplicationStateWorker
import com.lorvirex.earthquake.usecases.common.AppState
import device.DeviceBrand

/**
 * The app state: CRITICAL while a permission that alerts need is missing (location, notifications,
 * background work, battery optimisation), TIP while an optional one is, else OK.
 */
object AppStateManager {
    fun getAppState(context: Context): AppState {
        // The || chain stops at the first missing permission and skips the checks after it, so
        // notifications off gives CRITICAL even when background location is granted.
        if (!DeviceBrand.hasLocationPermission(false, context) ||
            !DeviceBrand.areNotificationsEnabled(context, true) ||
            !DeviceBrand.isBackgroundAllowed() ||
            !DeviceBrand.isIgnoringBatteryOptimizations(context)
        ) return AppState.CRITICAL
        // This line is reached only when all four required checks pass.
        if (!DeviceBrand.isBackgroundLocationGranted() || !DeviceBrand.canDrawOverlays(context)) return AppState.TIP
        return AppState.OK
    }

    fun currentState(context: Context): AppState = getAppState(context)

    /** Reports the state as the app opens. */
    fun register(context: Context) {
        AnalyticsTracker.trackAppState(getAppState(context))
    }

    /** Keeps the state checked in the background. */
    fun start(context: Context, force: Boolean) {
        ApplicationStateWorker.enqueueWork(context)
    }
}
