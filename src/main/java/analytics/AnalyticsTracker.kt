/*
 * Sends app usage events to Firebase Analytics through one singleton object. Each method builds an
 * event name from an AnalyticsEvent key or a literal, plus an optional parameter Bundle keyed by
 * AnalyticsParam keys or literals. Every method gets FirebaseAnalytics from
 * ApplicationCore.context and throws the core's prepared error when that context is null. Any
 * Exception inside the try block goes to ErrorLogger rather than to the caller. trackAppState and
 * trackPermissionResult also share state through PreferenceStore: they read the last reported
 * value, return early when it is unchanged, and store the new value only after logEvent returns.
 */
package analytics

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.common.AppState
import com.lorvirex.earthquake.usecases.common.Permission
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore

object AnalyticsTracker {
    /**
     * Returns the object itself, so callers using instance and callers using AnalyticsTracker
     * directly reach the same single state-free tracker.
     */
    val instance: AnalyticsTracker get() = this

    fun trackScreen(screenName: String) {
        try {
            // Turning a missing context into a thrown error sends it through the same catch and
            // ErrorLogger path as Firebase failures, so nothing is logged to Firebase and the call
            // returns normally.
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            // Uses the literal event name "screen_view" with a single "screen_name" string
            // parameter rather than the AnalyticsEvent and AnalyticsParam keys used elsewhere.
            FirebaseAnalytics.getInstance(ApplicationCore.context!!).logEvent("screen_view", bundleOf("screen_name" to screenName))
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackAppState(state: AppState) {
        // Reads the last app state value that was successfully reported, which is the basis for
        // suppressing duplicates.
        val currentAppState = PreferenceStore.getInt(PreferenceKey.ANALYTICS_LAST_APP_STATE)
        // Reporting the same state twice in a row is skipped: if the stored value is 2 and
        // state.value is 2 the method returns, while a value of 3 is logged and then stored.
        if (currentAppState == state.value) return
        state.toString()
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.APP_STATE_CHANGED.key,
                bundleOf(AnalyticsParam.APP_STATE.key to state.value.toString())
            )
            // The value is stored only after logEvent returns, so a call that throws leaves the
            // old value in place and the same state is tried again on the next call.
            PreferenceStore.putInt(PreferenceKey.ANALYTICS_LAST_APP_STATE, state.value)
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackEvent(event: AnalyticsEvent) {
        event.toString()
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            // Sends the event with no parameters; only the event's key identifies it.
            firebaseAnalytics.logEvent(event.key, null)
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackLocationMethod(manual: Boolean) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.LOCATION_METHOD_SELECTED.key,
                bundleOf(AnalyticsParam.LOCATION_METHOD.key to if (manual) "manual" else "gps")
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackTutorialState(complete: Boolean) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                if (complete) "tutorial_complete" else "tutorial_begin",
                null
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackTutorialAlertDemo(step: String, executed: Boolean) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                if (executed) AnalyticsEvent.TUTORIAL_ALERT_DEMO_EXECUTED.key else AnalyticsEvent.TUTORIAL_ALERT_DEMO_REQUESTED.key,
                bundleOf(AnalyticsParam.TUTORIAL_STEP_ID.key to step)
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackTutorialScroll(index: Int) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.TUTORIAL_SCROLL.key,
                bundleOf("index" to index)
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackTutorialStep(step: String, permission: Permission? = null) {
        permission.toString()
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            // The step id is always present; the permission id is added to the same Bundle below
            // only when a permission is passed.
            val parameters = bundleOf(AnalyticsParam.TUTORIAL_STEP_ID.key to step)
            permission?.let {
                parameters.putString(
                    AnalyticsParam.PERMISSION_ID.key,
                    it.key.lowercase()
                )
            }

            firebaseAnalytics.logEvent(
                AnalyticsEvent.TUTORIAL_STEP_BEGIN.key,
                parameters
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackPermissionResult(permission: Permission, granted: Boolean, checkLast: Boolean = true) {
        // Skip logging when the permission state has not changed since the last report
        if (checkLast) {
            // The preference key is the placeholder key, an underscore, then the lowercased
            // permission key, so each permission keeps its own last-reported flag.
            val currentAppState = PreferenceStore.getBoolean(
                PreferenceKey.ANALYTICS_LAST_PERMISSION_STATE_PLACEHOLDER.key + "_" + permission.key.lowercase(),
                false
            )

            // Passing checkLast = false skips this comparison, so the event is always sent, and
            // the stored flag is still updated below.
            if (currentAppState == granted) return
        }
        permission.toString()
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.PERMISSION_RESULT.key,
                bundleOf(
                    AnalyticsParam.PERMISSION_ID.key to permission.key.lowercase(),
                    AnalyticsParam.PERMISSION_GRANTED.key to granted.toString().lowercase()
                )
            )
            // Written only after logEvent succeeds, using the same key as the read above so the
            // next comparison sees this result.
            PreferenceStore.putBoolean(
                PreferenceKey.ANALYTICS_LAST_PERMISSION_STATE_PLACEHOLDER.key + "_" + permission.key.lowercase(),
                granted
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackPremiumFlow(completed: Boolean, source: String?) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                if (completed)
                    AnalyticsEvent.PREMIUM_FLOW_COMPLETED.key
                else
                    AnalyticsEvent.PREMIUM_FLOW_BEGIN.key, bundleOf(
                    "source" to (source ?: "unknown")
                )
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackPremiumFlowCanceled(source: String?) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.PREMIUM_FLOW_CANCELED.key,
                bundleOf("source" to (source ?: "unknown"))
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackPremiumFlowStep(step: String) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.PREMIUM_FLOW_STEP_BEGIN.key, bundleOf(
                    AnalyticsParam.PREMIUM_FLOW_STEP_ID.key to step
                )
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackSettingsSelection(settings: String, selection: String) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.SETTINGS_SELECTION_CHANGED.key,
                bundleOf(
                    AnalyticsParam.SETTINGS_ID.key to settings.lowercase(),
                    AnalyticsParam.SETTINGS_SELECTION.key to selection.lowercase()
                )
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackSettingsToggle(settings: String, enabled: Boolean) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                AnalyticsEvent.SETTINGS_TOGGLE.key,
                bundleOf(
                    AnalyticsParam.SETTINGS_ID.key to settings.lowercase(),
                    AnalyticsParam.IS_ENABLED.key to enabled.toString().lowercase()
                )
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }

    fun trackWidgetChange(widgetName: String, removed: Boolean) {
        try {
            if (ApplicationCore.context == null) throw ApplicationCore.mainContextNullError
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationCore.context!!)
            firebaseAnalytics.logEvent(
                if (removed) AnalyticsEvent.WIDGET_REMOVED.key else AnalyticsEvent.WIDGET_ADDED.key,
                bundleOf(FirebaseAnalytics.Param.ITEM_ID to widgetName)
            )
        } catch (error: Exception) {
            ErrorLogger.logError(error)
        }
    }
}
