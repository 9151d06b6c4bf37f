/*
 * Drives a home-screen earthquake widget: the lifecycle callbacks only schedule or cancel
 * EarthquakeWidgetWorker through ApplicationCore's context, and the companion's refreshWidgets
 * does the drawing. refreshWidgets reads each widget's stored preference under the key
 * "widget_preference_id_" plus the widget id, which onDeleted removes again. It groups widgets
 * into newest, largest and nearest strategies and starts at most one Firestore query per strategy,
 * or one per geohash window for nearest. It then blocks on each query with Tasks.await, parses the
 * documents into EventRecord lists and draws the first record into every widget of that group.
 * When premium is not active, no query is made and each widget gets a static layout that opens
 * PremiumActivity.
 */
package com.lorvirex.earthquake.provider.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.SizeF
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.lorvirex.earthquake.R
import logging.ErrorLogger
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.common.EventRecord
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.widgets.EarthquakesWidgetDetailActivity
import timeutil.TimeFormatter
import com.firebase.geofire.GeoQueryBounds
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import java.util.concurrent.TimeUnit
import app.location.LocationStore as LocationProvider
import settings.AppSettings
import app.preferences.PreferenceKey
import premium.StoreProviderSession
import styles.IntensityStyles
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel

/**
 * Implementation of App Widget functionality.
 */
class EarthquakesWidgetProvider : AppWidgetProvider() {

    /**
     * Runs once per removed widget id. The removed key has the same "widget_preference_id_" plus
     * id format that refreshWidgets reads, so no preference is left behind for that id. A null
     * context or id array skips the cleanup.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        // When the user deletes the widget, delete the preference
        if (context != null && appWidgetIds != null) {
            for (appWidgetId in appWidgetIds) {
                // Diagnostic message only; it is not logged.
                "Deleting preference for Widget ID: $appWidgetId"

                // Delete the preference stored for this widget.
                AppSettings.remove(
                    context, "widget_preference_id_" + appWidgetId
                )
            }
        }
    }

    /**
     * Runs when the last widget is removed. The null check comes after initialize, so scheduled work
     * is left in place and only reported when ApplicationCore still has no context.
     */
    override fun onDisabled(context: Context) {
        ApplicationCore.initialize()
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.report(
                Exception("EqWidgetProviderSession.mainApplicationContext cannot be null.")
            )
            return
        }

        // Cancels the same work that onEnabled and onUpdate schedule. refreshWidgets also cancels
        // it when it finds no placed widgets.
        EarthquakeWidgetWorker.cancelWidgetWork(ApplicationCore.mainApplicationContext!!)
    }

    /**
     * Runs when the first widget is placed. Work is scheduled with ApplicationCore's context rather than
     * the passed one, and nothing is scheduled if initialize leaves it null.
     */
    override fun onEnabled(context: Context) {
        ApplicationCore.initialize()
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.report(
                Exception("EqWidgetProviderSession.mainApplicationContext cannot be null.")
            )
            return
        }

        // Enter relevant functionality: This code runs when the first
        // widget instance is placed on the home screen.
        EarthquakeWidgetWorker.scheduleWidgetWork(ApplicationCore.mainApplicationContext!!)
    }

    /**
     * Does not touch the views itself; it only schedules the worker with ApplicationCore's
     * context.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        "onUpdate: $appWidgetIds"

        // Unlike onEnabled and onDisabled, initialize is not called first here, so this relies on
        // ApplicationCore already holding a context.
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.report(
                Exception("EqWidgetProviderSession.mainApplicationContext cannot be null.")
            )
            return
        }

        EarthquakeWidgetWorker.scheduleWidgetWork(ApplicationCore.mainApplicationContext!!)
    }

    /**
     * Companion members can be called without a provider instance, so refreshWidgets can run
     * outside the widget broadcast callbacks.
     */
    companion object {

        /**
         * Redraws every placed widget of this provider. It returns false only when an exception
         * reaches the outer catch. Timeouts or failures of single queries are swallowed and still
         * give true, leaving those widgets as they were. Tasks.await throws when called on the
         * main thread, so this has to run on a background thread; on the main thread each inner
         * catch would swallow that error and nothing would be drawn.
         */
        fun refreshWidgets(context: Context): Boolean {
            try {
                // Logic: Get all active Widgets in the home screen.
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // Only ids bound to this provider class are returned, so other widget types of the
                // app are not touched.
                val appWidgetIds = appWidgetManager.getAppWidgetIds(
                    ComponentName(context, EarthquakesWidgetProvider::class.java)
                )

                // If no widgets are active, cancel the scheduled widget work
                if (appWidgetIds.isEmpty()) {
                    // If ApplicationCore holds no context, the !! throws; the outer catch then
                    // reports it and the method returns false.
                    EarthquakeWidgetWorker.cancelWidgetWork(ApplicationCore.mainApplicationContext!!)
                    return true
                }

                // Check Premium Status
                // If user is not premium, only update the views
                if (!StoreProviderSession.isPremiumActive()) {
                    // No Firestore query starts on this path, and every widget id gets the premium
                    // prompt layout.
                    updatePremiumWidgets(
                        context = context,
                        manager = appWidgetManager,
                        widgetIds = appWidgetIds.toMutableList()
                    )
                    return true
                }

                // Separate by type of request to make
                val widgetsByNearestEarthquake: MutableList<Int> = mutableListOf()
                val widgetsByLargestMagnitude: MutableList<Int> = mutableListOf()
                val widgetsByAllSSNEarthquakes: MutableList<Int> = mutableListOf()

                // Tasks lists
                var nearestEarthquakesTasks: ArrayList<Task<QuerySnapshot>>? =
                    null
                // Each task stays null until some widget asks for its strategy, so an unused
                // strategy costs no query. The null checks further down decide which results are
                // awaited.
                var largestEarthquakesTask: Task<QuerySnapshot>? = null
                var allEarthquakesTask: Task<QuerySnapshot>? = null

                // For each widget, determine what parameters should be used in the request to
                // the server.
                for (widgetId in appWidgetIds.indices) {
                    // Assign the current widget ID for later to be used in calling the
                    // "updateWidgets" method.
                    val appWidgetId = appWidgetIds[widgetId]

                    "Creating task for widget with ID: $appWidgetId"

                    // A widget with no stored value gets "--". Any value that matches none of the
                    // three keys lands in the last branch, and that widget is not redrawn in this
                    // pass.
                    var strategy = AppSettings.getString(
                        context,
                        "widget_preference_id_" + appWidgetId, "--"
                    )

                    // Process accordingly to the preference set for this Widget.
                    if (strategy == PreferenceKey.EARTHQUAKE_WIDGET_ALL_PREFERENCE.key) {
                        // If this widget's strategy is to show all earthquakes, then add this widget
                        // Id to the respective list.
                        widgetsByAllSSNEarthquakes.add(appWidgetId)

                        // The query is built once and its result is shared by every widget with
                        // this strategy; later widgets only join the id list.
                        if (allEarthquakesTask == null) {
                            // Newest events whose source_id is "SSN". With offset null and sort
                            // false, the limit comes out as 10.
                            allEarthquakesTask = FirebaseFirestore
                                .getInstance()
                                .collection("EarthquakeRecords")
                                .document("Mixed")
                                .collection(
                                    "Events"
                                )
                                .orderBy(
                                    "timestamp",
                                    Query.Direction.DESCENDING
                                )
                                .whereEqualTo(
                                    "source_id",
                                    "SSN"
                                )
                                .limit(
                                    computeNextAcceptablePeriodMs(
                                        offset = null,
                                        sort = false
                                    )
                                ).get()

                        }
                    } else if (strategy == PreferenceKey.EARTHQUAKE_WIDGET_LARGEST_PREFERENCE.key) {
                        // If this widget's strategy is to show largest earthquakes, then add this widget
                        // Id to the respective list.
                        widgetsByLargestMagnitude.add(appWidgetId)

                        if (largestEarthquakesTask == null) {
                            // Offset null with sort true gives a limit of 1000, so this fetches
                            // the 1000 newest events, with magnitude only as a tie-break inside
                            // equal timestamps. parseQuerySnapshot with largestFirst true then
                            // re-sorts them by magnitude, so the widget shows the largest event
                            // among those 1000.
                            largestEarthquakesTask = FirebaseFirestore
                                .getInstance().collection("EarthquakeRecords")
                                .document("Mixed")
                                .collection("Events")
                                .orderBy(
                                    "timestamp",
                                    Query.Direction.DESCENDING
                                )
                                .orderBy(
                                    "magnitude",
                                    Query.Direction.DESCENDING
                                )
                                .limit(
                                    computeNextAcceptablePeriodMs(
                                        offset = null,
                                        sort = true
                                    )
                                ).get()
                        }
                    } else if (strategy == PreferenceKey.EARTHQUAKE_WIDGET_NEAREST_PREFERENCE.key) {
                        // If this widget's strategy is to show nearest earthquakes, then add this widget
                        // Id to the respective list.
                        widgetsByNearestEarthquake.add(appWidgetId)

                        if (nearestEarthquakesTasks == null) {
                            // Creating the list here marks the nearest group as started, so the
                            // location read and the geohash queries happen only once however many
                            // widgets use this strategy.
                            nearestEarthquakesTasks = arrayListOf()

                            // The location is read once for all nearest widgets, so they all show
                            // the same event. Index 0 is used as latitude and index 1 as
                            // longitude.
                            val latLng = LocationProvider.getCoordinates(context)
                            val baseLatitude = latLng[0]
                            val baseLongitude = latLng[1]

                            val centerGeoHashPoint = GeoLocation(
                                baseLatitude,
                                baseLongitude
                            )

                            // GeoFire returns geohash ranges that together cover a circle of
                            // radius 25000 m around the point. Each range becomes its own query
                            // because one query can filter on only a single geohash range.
                            val range: List<GeoQueryBounds> =
                                GeoFireUtils.getGeoHashQueryBounds(
                                    centerGeoHashPoint,
                                    25000.0
                                )

                            // The per-window limit is 1000 divided by the window count, using
                            // integer division. For example, 4 windows give 250 rows each and 9
                            // windows give 111, which keeps the combined total near 1000.
                            for (hashWindow: GeoQueryBounds in range) {
                                val nearestEarthquakesForGeohashTask: Task<QuerySnapshot> =
                                    FirebaseFirestore
                                        .getInstance()
                                        .collection("EarthquakeRecords")
                                        .document("Mixed")
                                        .collection("Events")
                                        // Ordered by time alone, with the window as a geohash
                                        // filter, so the limit keeps the window's newest events.
                                        .orderBy(
                                            "timestamp",
                                            Query.Direction.DESCENDING
                                        )
                                        .whereGreaterThanOrEqualTo(
                                            "geohash",
                                            hashWindow.startHash
                                        )
                                        .whereLessThanOrEqualTo(
                                            "geohash",
                                            hashWindow.endHash
                                        )
                                        .limit(
                                            computeNextAcceptablePeriodMs(
                                                offset = range.size.toLong(),
                                                sort = false
                                            )
                                        )
                                        .get()

                                nearestEarthquakesTasks.add(
                                    nearestEarthquakesForGeohashTask
                                )
                            }
                        }
                    } else {
                        "Unrecognized Widget preference: $appWidgetId | $strategy"
                    }
                }

                // Try to get the result of completion for the
                // allEarthquakesTask if available. A timeout of 20 seconds
                // is set for Firebase to finish its processing before
                // the current thread (or Worker) moves forward in the
                // execution pipeline.
                if (allEarthquakesTask != null) {
                    // A timeout or a failed query throws out of Tasks.await into the empty catch,
                    // so these widgets keep their previous content and the method still returns
                    // true. Each group waits on its own, so the three groups together can block
                    // for about 60 seconds.
                    try {
                        val snapshots: QuerySnapshot =
                            Tasks.await(
                                allEarthquakesTask,
                                20, TimeUnit.SECONDS
                            )

                        "Result of 'allEarthquakesTask' Task: $snapshots | ${snapshots.size()}"

                        updateWidgets(
                            context = context,
                            manager = appWidgetManager,
                            events = parseQuerySnapshot(
                                querySnapshot = snapshots,
                                largestFirst = false
                            ),
                            widgetIds = widgetsByAllSSNEarthquakes
                        )
                    } catch (ignored: Exception) {
                    }
                }

                // Try to get the result of completion for the
                // largestEarthquakesTask if available. A timeout of 20 seconds
                // is set for Firebase to finish its processing before
                // the current thread (or Worker) moves forward in the
                // execution pipeline.
                if (largestEarthquakesTask != null) {
                    try {
                        val snapshots: QuerySnapshot =
                            Tasks.await(largestEarthquakesTask, 20, TimeUnit.SECONDS)

                        "Result of 'largestEarthquakesTask' Task: $snapshots | ${snapshots.size()}"

                        updateWidgets(
                            context = context,
                            manager = appWidgetManager,
                            events = parseQuerySnapshot(
                                querySnapshot = snapshots,
                                largestFirst = true
                            ),
                            widgetIds = widgetsByLargestMagnitude
                        )
                    } catch (ignored: Exception) {
                    }
                }

                // Try to get the result of completion for the
                // nearestEarthquakesTasks if available. A timeout of 20 seconds
                // is set for Firebase to finish its processing before
                // the current thread (or Worker) moves forward in the
                // execution pipeline.
                if (nearestEarthquakesTasks != null) {
                    try {
                        // whenAllComplete finishes once every window task has ended, whether it
                        // succeeded or failed, so one failed window does not abort the group. The
                        // combined task does not fail because of a failed window; only the
                        // 20-second timeout makes the await below throw.
                        val allTasksTask: Task<List<Task<*>>> =
                            Tasks.whenAllComplete(
                                nearestEarthquakesTasks
                            )

                        val tasks: List<Task<*>> = Tasks.await(
                            allTasksTask,
                            20,
                            TimeUnit.SECONDS
                        )

                        "Result of 'nearestEarthquakesTasks' Task: ${tasks.size}"

                        // The task list built above is passed rather than the awaited list; both
                        // hold the same tasks, which are now finished.
                        updateWidgets(
                            context = context,
                            manager = appWidgetManager,
                            events = parseGeohashResults(
                                tasksList = nearestEarthquakesTasks,
                                largestFirst = false
                            ),
                            widgetIds = widgetsByNearestEarthquake
                        )
                    } catch (ignored: Exception) {
                    }
                }
            } catch (e: Exception) {
                // Catches what the per-group catches do not, such as the !! above or an exception
                // while reading the location or building the queries. The error is reported, and
                // false tells the caller the pass did not complete.
                ErrorLogger.report(e)
                return false
            }

            // All operations done properly
            return true
        }

        /**
         * The result is used only as the row limit of the Firestore queries. A positive offset
         * gives 1000 / offset. A null or non-positive offset gives 10 when sort is false, and 1000
         * otherwise.
         */
        private fun computeNextAcceptablePeriodMs(
            offset: Long?,
            sort: Boolean,
        ): Long {
            val defaultDelay = 1000L
            val defaultAverageDelay = 10L

            if (offset != null
                && offset > 0
            ) {
                // Long division truncates. For example, offset 3 gives 333, so three windows
                // together fetch at most 999 rows.
                return (defaultDelay / offset)
            } else {
                if (!sort) {
                    return defaultAverageDelay
                }
            }

            return defaultDelay
        }

        /**
         * Called only from refreshWidgets when premium is not active. Every widget gets the same
         * prompt layout, and tapping it opens PremiumActivity. One try wraps the whole loop, so an
         * exception stops the remaining widgets from being updated.
         */
        private fun updatePremiumWidgets(
            context: Context,
            manager: AppWidgetManager,
            widgetIds: MutableList<Int>,
        ) {
            try {
                for (id: Int in widgetIds) {
                    "Updating Premium Widget with ID: $id"

                    val views = RemoteViews(context.packageName, R.layout.widget_earthquakes_premium)

                    // FLAG_IMMUTABLE exists only from API 23, so older versions pass
                    // FLAG_UPDATE_CURRENT alone. The request code id + 10023 differs per widget
                    // id, which keeps each widget's PendingIntent separate instead of one shared
                    // intent being overwritten.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        views.setOnClickPendingIntent(
                            R.id.widgetContainerLayout,
                            PendingIntent.getActivity(
                                context,
                                id + 10023,
                                buildPremiumIntent(context),
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                    } else {
                        views.setOnClickPendingIntent(
                            R.id.widgetContainerLayout,
                            PendingIntent.getActivity(
                                context,
                                id + 10023,
                                buildPremiumIntent(context),
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        )
                    }

                    manager.updateAppWidget(id, views)
                }

                "Widgets set updated: $widgetIds"
            } catch (e: Exception) {
                ErrorLogger.report(e)
            }
        }

        /**
         * Only the first record of the already sorted list is drawn, and it goes into every widget
         * in widgetIds. An empty list returns early and leaves those widgets unchanged.
         */
        private fun updateWidgets(
            context: Context,
            manager: AppWidgetManager,
            events: MutableList<EventRecord>,
            widgetIds: MutableList<Int>,
        ) {
            try {
                if (events.isEmpty()) {
                    return
                }

                // Update each widget:
                for (id: Int in widgetIds) {
                    "Updating Widget with ID: $id"

                    // Both layouts receive the same bindings in the loop below; they differ only
                    // in the layout resource.
                    val smallView = RemoteViews(context.packageName, R.layout.widget_earthquakes_small)
                    val largeView = RemoteViews(context.packageName, R.layout.widget_earthquakes_large)

                    // Keys are widget sizes in dp. From Android 12, the launcher shows the largest
                    // entry that fits the widget's current size. For example, a 200 dp wide widget
                    // gets the small layout and a 300 dp wide one gets the large layout.
                    val layouts: Map<SizeF, RemoteViews> = mapOf(
                        SizeF(165.0f, 52.0f) to smallView,
                        SizeF(265.0f, 52.0f) to largeView
                    )

                    for (entry in layouts.entries) {
                        // The two layouts use the same request code and intent, so they share one
                        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras with the current
                        // first event.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            entry.value.setOnClickPendingIntent(
                                R.id.widgetContainerLayout,
                                PendingIntent.getActivity(
                                    context,
                                    id + 10023,
                                    buildDetailIntent(context, events.first()),
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                )
                            )
                        } else {
                            entry.value.setOnClickPendingIntent(
                                R.id.widgetContainerLayout,
                                PendingIntent.getActivity(
                                    context,
                                    id + 10023,
                                    buildDetailIntent(context, events.first()),
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            )
                        }

                        // setBackgroundResource is called by name on the container, and the
                        // background is chosen from the magnitude. The ?: 0.0 fallbacks never
                        // apply to lists from the two parsers here, because they drop records
                        // whose magnitude or timestamp is null.
                        entry.value.setInt(
                            R.id.widgetContainerLayout,
                            "setBackgroundResource",
                            IntensityStyles
                                .backgroundResource(events.first().magnitude ?: 0.0)
                        )

                        entry.value.setImageViewResource(
                            R.id.eqMagnitudeWidgetImage,
                            AlertLevel
                                .magnitudeIconRes(events.first().magnitude ?: 0.0)
                        )

                        // For a magnitude of 4.5, this shows "M4.5".
                        entry.value.setTextViewText(
                            R.id.eqMagnitudeWidgetText,
                            "M${events.first().magnitude}"
                        )
                        entry.value.setTextColor(
                            R.id.eqMagnitudeWidgetText,
                            ContextCompat.getColor(
                                context,
                                IntensityStyles
                                    .colorResource(
                                        events.first().magnitude ?: 0.0
                                    )
                            )
                        )

                        entry.value.setTextViewText(
                            R.id.eqLocalityWidgetText,
                            events.first().locality
                        )
                        entry.value.setTextColor(
                            R.id.eqLocalityWidgetText,
                            ContextCompat.getColor(
                                context,
                                IntensityStyles
                                    .colorResource(
                                        events.first().magnitude ?: 0.0
                                    )
                            )
                        )

                        // The timestamp and the current-time fallback both go through the same
                        // multiplication by 1000, so both are read as seconds. The third argument
                        // is true only when the event's sourceId is "SSN".
                        entry.value.setTextViewText(
                            R.id.eqDateWidgetText,
                            TimeFormatter.formatTimestamp(
                                (events.first().timestamp
                                    ?: TimeFormatter.currentTimestamp()) * 1000,
                                false,
                                events.first().sourceId == "SSN",
                                context
                            )
                        )
                        entry.value.setTextColor(
                            R.id.eqDateWidgetText,
                            ContextCompat.getColor(
                                context,
                                IntensityStyles
                                    .colorResource(
                                        events.first().magnitude ?: 0.0
                                    )
                            )
                        )
                    }

                    // Size-dependent layouts are only supported from Android 12 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Before Android 12, only the large layout is shown whatever the widget
                        // size. On Android 12 and later, the size map built above is used.
                        manager.updateAppWidget(id, RemoteViews(layouts))
                    } else {
                        manager.updateAppWidget(id, largeView)
                    }
                }

                "Widgets set updated: $widgetIds"
            } catch (e: Exception) {
                ErrorLogger.report(e)
            }
        }

        /**
         * Each document's field map is turned into JSON and back into an EventRecord through Gson.
         * The record is kept only when all six checked fields are non-null. A document that fails
         * conversion is reported and skipped, so one bad document never empties the whole list.
         */
        private fun parseQuerySnapshot(
            querySnapshot: QuerySnapshot,
            largestFirst: Boolean,
        ): MutableList<EventRecord> {
            val list: MutableList<EventRecord> = mutableListOf()
            val gson = Gson()

            querySnapshot.documents.forEach {
                if (it.exists()) {
                    try {
                        val data = it.data
                        val jsonData = gson.toJson(data)

                        val event = gson
                            .fromJson(
                                jsonData,
                                EventRecord::class.java
                            )

                        // The document id is not among the document's fields, so it is set after
                        // the conversion.
                        event.id = it.id

                        if (event.sourceId != null
                            && event.date != null
                            && event.timestamp != null
                            && event.coordinate != null
                            && event.magnitude != null
                            && event.locality != null
                        ) {
                            list.add(element = event)
                        } else {
                            "Unable to parse document data. Missing params: ${it.data}"
                        }
                    } catch (e: Exception) {
                        "Unable to parse document data: ${it.data}"
                        ErrorLogger.report(e)
                    }
                }
            }

            list.isEmpty()

            if (largestFirst) {
                // Sort by largest earthquake
                if (list.size > 1) {
                    // sortWith is stable, so records of equal magnitude keep the newest-first
                    // order of the query. For example, M4.1 at t=200 followed by M5.0 at t=100
                    // comes out with the 5.0 first.
                    list.sortWith(compareByDescending { it.magnitude })
                }
            } else {
                // Sort by newest earthquake
                if (list.size > 1) {
                    list.sortWith(compareByDescending { it.timestamp })
                }
            }

            return list
        }

        /**
         * Merges the results of every geohash window task into one list, using the same conversion
         * and null checks as parseQuerySnapshot. A task that is not successful, including one
         * still unfinished, is skipped, so a failed window loses only its own events.
         */
        private fun parseGeohashResults(
            tasksList: List<Task<*>>,
            largestFirst: Boolean,
        ): MutableList<EventRecord> {
            val list: MutableList<EventRecord> = mutableListOf()
            val gson = Gson()

            tasksList.forEach { task ->
                if (task.isSuccessful) {
                    "Geohashing task successful: $task"

                    // The tasks come from Firestore get() calls, so the result is cast to
                    // QuerySnapshot. An empty snapshot adds nothing to the list.
                    if (!(task.result as QuerySnapshot).isEmpty) {
                        (task.result as QuerySnapshot).forEach {
                            if (it.exists()) {
                                try {
                                    val data = it.data
                                    val jsonData = gson.toJson(data)

                                    val event = gson
                                        .fromJson(
                                            jsonData,
                                            EventRecord::class.java
                                        )

                                    event.id = it.id

                                    if (event.sourceId != null
                                        && event.date != null
                                        && event.timestamp != null
                                        && event.coordinate != null
                                        && event.magnitude != null
                                        && event.locality != null
                                    ) {
                                        list.add(element = event)
                                    } else {
                                        "Unable to parse document data. Missing params: ${it.data}"
                                    }
                                } catch (e: Exception) {
                                    "Unable to parse document data: ${it.data}"
                                    ErrorLogger.report(e)
                                }
                            }
                        }
                    }
                } else {
                    "Geohashing task failed: $task"
                    task.exception
                }
            }

            list.isEmpty()

            if (largestFirst) {
                // Sort by largest earthquake
                if (list.size > 1) {
                    list.sortWith(compareByDescending { it.magnitude })
                }
            } else {
                // Sort by newest earthquake
                if (list.size > 1) {
                    // Events from separate windows arrive grouped by window. This sort is what
                    // puts the newest nearby event at index 0 for updateWidgets.
                    list.sortWith(compareByDescending { it.timestamp })
                }
            }

            return list
        }

        /**
         * The whole event goes into the extras under this key, so the detail activity receives the
         * same record the widget shows. EventRecord therefore has to be a type putExtra accepts.
         */
        private fun buildDetailIntent(
            context: Context,
            event: EventRecord,
        ): Intent {
            val detailNotificationIntent =
                Intent(context, EarthquakesWidgetDetailActivity::class.java)

            // Add information about the earthquake
            detailNotificationIntent.putExtra(
                "com.lorvirex.earthquake.usecases" +
                        ".events.ui.modal.EVENT_EXTRA", event
            )

            return detailNotificationIntent
        }

        /**
         * A plain explicit intent without extras, which updatePremiumWidgets wraps in each
         * widget's PendingIntent.
         */
        private fun buildPremiumIntent(
            context: Context,
        ): Intent {
            val detailNotificationIntent =
                Intent(context, PremiumActivity::class.java)

            return detailNotificationIntent
        }
    }
}
