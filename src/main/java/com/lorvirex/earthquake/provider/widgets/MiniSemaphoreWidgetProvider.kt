/*
 * Draws a home-screen widget that shows a small semaphore image and, during an alert, a counter
 * value built from an ETA. The provider callbacks only report to AnalyticsTracker. All drawing
 * happens in the companion: refreshWidgets puts back the plain layout with a tap that opens
 * MainActivity. showAlertWidgets picks a background by alert zone, derives an ETA from the message
 * kind, and shows the alert layout only while the message is within its time to live. Both read
 * the context and AppWidgetManager from ApplicationCore, throw a known error when either is null,
 * and log every exception instead of passing it on.
 */
package com.lorvirex.earthquake.provider.widgets

import android.app.ActivityOptions
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import logging.ErrorLogger
import analytics.AnalyticsTracker
import app.resources.ColorResourceIds
import app.resources.DrawableResourceIds
import app.resources.MenuResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.time.DateFormatter
import app.time.ServerTimeSync
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.alerts.model.ETA
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.usecases.main.MainActivity
import app.notification.action.PendingIntentRequestCode

class MiniSemaphoreWidgetProvider : AppWidgetProvider() {
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)

        // onDeleted passes true and onUpdate passes false as the second argument. Nothing else is
        // done on removal.
        AnalyticsTracker.trackWidgetChange(MiniSemaphoreWidgetProvider::class.java.simpleName, true)
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Only the tracking call happens here. The layout is drawn by refreshWidgets and
        // showAlertWidgets below.
        AnalyticsTracker.trackWidgetChange(MiniSemaphoreWidgetProvider::class.java.simpleName, false)
    }

    /**
     * A companion lets other code update the widgets without a provider instance, because the
     * system creates AppWidgetProvider instances per broadcast.
     */
    companion object MiniSemaphoreWidgetProviderCompanion {
        /** A tap that opens the given activity in a new task, allowed to start from the background. */
        private fun getPendingActionActivityIntent(context: Context, requestCode: Int, activity: Class<*>): PendingIntent =
            PendingIntent.getActivity(
                context, requestCode,
                Intent(context, activity).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ActivityOptions.makeBasic().apply {
                    // setPendingIntentCreatorBackgroundActivityStartMode exists from API 34. On
                    // older versions the options bundle carries no extra setting.
                    if (Build.VERSION.SDK_INT >= 34) {
                        setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                    }
                }.toBundle()
            )

        /**
         * Redraws every placed instance of this widget with the plain layout, replacing anything
         * an earlier showAlertWidgets call drew. With no placed instances it changes nothing.
         */
        fun refreshWidgets() {
            try {
                // These checks turn a missing context or manager into a logged error. The !! calls
                // below rely on getContext still returning non-null after this check.
                if (ApplicationCore.getContext() == null) {
                    throw ApplicationCore.mainContextNullError
                }
                if (ApplicationCore.getAppWidgetManager() == null) {
                    throw ApplicationCore.widgetManagerNullError
                }
                val appWidgetManager = ApplicationCore.getAppWidgetManager()
                // getAppWidgetIds returns the ids of all instances of this provider on the home
                // screen. An empty array means none are placed.
                val widgetIdsThis = appWidgetManager?.getAppWidgetIds(ComponentName(ApplicationCore.getContext()!!, MiniSemaphoreWidgetProvider::class.java))
                if (widgetIdsThis != null) {
                    if (widgetIdsThis.isNotEmpty()) {
                        ApplicationCore.getAppWidgetManager()?.let { mgr ->
                            val widgetLayout = RemoteViews(ApplicationCore.getContext()!!.packageName, MenuResourceIds.APPWIDGET_MINI_SEMAPHORE)
                            widgetLayout.setOnClickPendingIntent(
                                    ColorResourceIds.container,
                                    getPendingActionActivityIntent(
                                            ApplicationCore.getContext()!!,
                                            PendingIntentRequestCode.ALERT_WIDGET_ACTION.actionId,
                                            MainActivity::class.java
                                    )
                            )
                            // One RemoteViews goes to all ids at once, so every instance shows the
                            // same state.
                            mgr.updateAppWidget(widgetIdsThis, widgetLayout)
                        }
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }

        /**
         * When colored is false the zone is ignored and the disabled image is drawn. The counter
         * and freshness logic still apply.
         */
        fun showAlertWidgets(message: CloudMessageDataEqw, timePolicy: CloudMessageTimePolicy, colored: Boolean) {
            try {
                if (ApplicationCore.getContext() == null) {
                    throw ApplicationCore.mainContextNullError
                }
                if (ApplicationCore.getAppWidgetManager() == null) {
                    throw ApplicationCore.widgetManagerNullError
                }
                val appWidgetManager = ApplicationCore.getAppWidgetManager()
                val widgetIdsThis = appWidgetManager?.getAppWidgetIds(ComponentName(ApplicationCore.getContext()!!, MiniSemaphoreWidgetProvider::class.java))
                if (widgetIdsThis != null) {
                    if (widgetIdsThis.isNotEmpty()) {
                        // ADVISORY and NOT_SET share the advisory image below.
                        val zone = AlertLevel.zoneOf(message)
                        val colorId = if (colored) {
                            when (zone) {
                                AlertLevel.Zone.WARNING -> DrawableResourceIds.semaphore_mini_warning
                                AlertLevel.Zone.WATCH -> DrawableResourceIds.semaphore_mini_watch
                                AlertLevel.Zone.ADVISORY, AlertLevel.Zone.NOT_SET -> DrawableResourceIds.semaphore_mini_advisory
                            }
                        } else {
                            DrawableResourceIds.semaphore_mini_disabled
                        }
                        // An ETA is computed only for message kinds that carry a distance to the
                        // user. The unknown-origin kinds and FromEasasCheckRadius give null. A
                        // missing distance counts as 0 km, and a missing origin timestamp falls
                        // back to the corrected current time. For example, FromEsdecaCheckRadius
                        // with no distance and no timestamp calls fromDistanceAndTime(0, now). The
                        // when has no else, so a new subtype of CloudMessageDataEqw won't compile
                        // until it gets a branch here.
                        val eta: ETA? =
                                when (message) {
                                    is CloudMessageDataEqw.FromRegionCheckLocalIntensity -> ETA.fromDistanceAndTime(
                                            message.distanceUserRegionInKm ?: 0,
                                            timePolicy.originTimestampInMills ?: ServerTimeSync.getCorrectedCurrentTimeMillis())
                                    is CloudMessageDataEqw.FromEasasCheckRadius -> null
                                    is CloudMessageDataEqw.FromUnknownOriginRadiusCheckedOnServer -> null
                                    is CloudMessageDataEqw.FromEsdecaCheckRadius -> ETA.fromDistanceAndTime(
                                            message.distanceUserEsdecaInKm ?: 0,
                                            timePolicy.originTimestampInMills ?: ServerTimeSync.getCorrectedCurrentTimeMillis())
                                    is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer -> ETA.fromDistanceAndTime(
                                            message.distanceUserEsdecaInKm ?: 0,
                                            timePolicy.originTimestampInMills ?: ServerTimeSync.getCorrectedCurrentTimeMillis())
                                    is CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius -> ETA.fromDistanceAndTime(
                                            message.distanceUserEsdecaInKm ?: 0,
                                            timePolicy.originTimestampInMills ?: ServerTimeSync.getCorrectedCurrentTimeMillis())
                                    is CloudMessageDataEqw.NonCritical.FromUnknownOriginRadiusCheckedOnServer -> null
                                    is CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer -> ETA.fromDistanceAndTime(
                                            message.distanceUserEsdecaInKm ?: 0,
                                            timePolicy.originTimestampInMills ?: ServerTimeSync.getCorrectedCurrentTimeMillis())
                                }

                        // DateFormatter.isWithinAge decides freshness from the origin time, origin
                        // date and timeToLiveInSec. A null timestamp is passed as 0L and a null
                        // date as an empty string.
                        val bIsFreshEnough = DateFormatter.isWithinAge(timePolicy.originTimestampInMills
                                ?: 0L, timePolicy.originDate
                                ?: "",
                                timePolicy.timeToLiveInSec)

                        // A fresh message gets the alert layout with background, counter and tap.
                        // A stale one gets the same plain layout as refreshWidgets, so an expired
                        // alert clears the widget's alert look.
                        val contentContainer: RemoteViews = if (bIsFreshEnough) {
                            RemoteViews(ApplicationCore.getContext()!!.packageName, MenuResourceIds.APPWIDGET_MINI_SEMAPHORE_ALERT).apply {

                                // With no ETA the counter shows "--". Otherwise sPhaseEtaInSec is
                                // formatted into MINI_SEMAPHORE_LABEL.
                                val s = eta?.let { ApplicationCore.getContext()!!.resources.getString(
                                                        StringRes.MINI_SEMAPHORE_LABEL,
                                                        eta.sPhaseEtaInSec.toString()) }
                                        ?: "--"

                                // RemoteViews can't hold a view reference, so setInt names
                                // setBackgroundResource to be invoked on the container inside the
                                // widget host. colorId is the drawable chosen above.
                                this.setInt(
                                        ColorResourceIds.container,
                                        "setBackgroundResource",
                                        colorId
                                )

                                // txtCounter must exist in the alert layout, or the host fails to
                                // apply these views.
                                this.setTextViewText(ColorResourceIds.txtCounter, s)
                                // This matches getPendingActionActivityIntent in activity, flags
                                // and the ALERT_WIDGET_ACTION request code. The system treats both
                                // as the same PendingIntent, so editing one alone makes the two
                                // taps differ.
                                this.setOnClickPendingIntent(
                                        ColorResourceIds.container, PendingIntent.getActivity(
                                        ApplicationCore.getContext()!!,
                                        PendingIntentRequestCode.ALERT_WIDGET_ACTION.actionId,
                                        Intent(ApplicationCore.getContext()!!, MainActivity::class.java).apply {
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        },
                                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                                        ActivityOptions.makeBasic().apply {
                                            // Allows the click to start the activity from the background on Android 14+
                                            if (Build.VERSION.SDK_INT >= 34) {
                                                setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                                            }
                                        }.toBundle()
                                ))
                            }
                        } else {
                            // The stale branch draws exactly what refreshWidgets draws.
                            RemoteViews(ApplicationCore.getContext()!!.packageName, MenuResourceIds.APPWIDGET_MINI_SEMAPHORE).apply {

                                this.setOnClickPendingIntent(
                                        ColorResourceIds.container, getPendingActionActivityIntent(
                                        ApplicationCore.getContext()!!,
                                        PendingIntentRequestCode.ALERT_WIDGET_ACTION.actionId,
                                        MainActivity::class.java
                                ))
                            }
                        }

                            // The manager is fetched again here. If it has become null since the
                            // checks, the safe call skips the update without an error.
                            ApplicationCore.getAppWidgetManager()?.updateAppWidget(
                                    widgetIdsThis,
                                    contentContainer
                            )

                    }
                }
            } catch (e: Exception) {
                // Any failure, including the thrown null errors, is logged and not rethrown, so
                // callers see no exception and the widgets keep their previous look.
                ErrorLogger.logException(e)
            }
        }
    }
}
