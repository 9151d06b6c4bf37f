/*
 * Loads past earthquakes and past alerts from Firestore, newest first, in pages of PAGE_SIZE. For
 * a single alert it also reads the felt-report heatmap and saves or checks the user's own report.
 * Each list keeps a timestamp cursor (lastEvent, lastAlert) that the next page starts after. Each
 * also has a loading flag that turns away a second request while one is running. Results, flags
 * and errors are published through LiveData fields, and loadHeatmap and submitReport report
 * through the same loading and error fields as the event list. The companion turns documents into
 * EventRecord, EventAlert and GeoJSON points, reading most fields with safe casts so that a
 * missing or mistyped field becomes null.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.lorvirex.earthquake.usecases.common.EventAlert
import com.lorvirex.earthquake.usecases.common.EventRecord
import com.lorvirex.earthquake.usecases.common.GeoJsonFeatureGeometryPoint
import com.lorvirex.earthquake.usecases.common.GeoJsonFeaturePointsWithIntProperties
import com.lorvirex.earthquake.usecases.common.GeoJsonFeaturePointsWithIntPropertiesCollection
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.common.IntensityHeatmapFeature
import com.lorvirex.earthquake.usecases.common.IntensityReport
import com.lorvirex.earthquake.usecases.common.TalnovikEvent
import app.preferences.PreferenceKey
import com.google.android.gms.tasks.Tasks
import com.lorvirex.earthquake.util.Coordinate

/**
 * Past earthquakes (EarthquakeRecords/Mixed/Events) and past alerts (SASSLARealTimeAPI/Events/Log),
 * newest first, a page at a time; for one alert, the felt-report heatmap and the user's report.
 */
class EventsViewModel : ViewModel() {
    /**
     * Holds every page loaded so far, joined in newest-first order. events() returns this same
     * instance, so observing either one sees the same updates.
     */
    val events = MutableLiveData<List<EventRecord>>()
    /**
     * Turns away a second loadEvents while one query is running. loadHeatmap also sets and clears
     * it, so an event page request made while a heatmap loads is ignored.
     */
    val loading = MutableLiveData(false)
    /**
     * Only loadEvents sets this, after each page arrives: true when the whole accumulated list is
     * empty, not merely the latest page.
     */
    val emptyState = MutableLiveData(false)
    /**
     * Set true by failed event loads, heatmap reads and report saves; nothing in this class sets
     * it back to false.
     */
    val error = MutableLiveData(false)
    /**
     * Stays null until a loadHeatmap call succeeds in all four buckets.
     */
    val heatmap = MutableLiveData<IntensityHeatmapFeature?>()
    /** True once the user has a report for the alert shown. */
    val reporting = MutableLiveData(false)

    /**
     * Alerts accumulate page by page like events, but are exposed only through alerts().
     * loadAlerts never touches emptyState.
     */
    private val alertList = MutableLiveData<List<EventAlert>>()
    private val alertsLoadingState = MutableLiveData(false)
    private val alertsErrorState = MutableLiveData(false)
    /** The live map's layer style once the user changes it; the live map reloads its style then. */
    private val mapLayerStyle = MutableLiveData<PreferenceKey>()
    private val talnovikAlertList = MutableLiveData<List<TalnovikEvent>>()
    /**
     * Timestamp of the last document in the most recent non-empty event page, used as the
     * startAfter cursor. While it is null, loadEvents(true) does nothing.
     */
    private var lastEvent: Long? = null
    /**
     * Same cursor rule as lastEvent, for the alert list.
     */
    private var lastAlert: Long? = null

    /**
     * Both first pages are requested as soon as the view model is created, before any observer is
     * attached; LiveData hands the latest value to observers that attach later.
     */
    init {
        loadEvents(false)
        loadAlerts(false)
    }

    fun events() = events
    fun eventsLoading() = loading
    fun eventsError() = error
    fun alerts() = alertList
    fun alertsLoading() = alertsLoadingState
    fun alertsError() = alertsErrorState
    fun mapStyle() = mapLayerStyle
    fun talnovikAlerts() = talnovikAlertList

    /** Loads the first page, or with [nextPage] the page after the last one loaded. */
    fun loadEvents(nextPage: Boolean) {
        // A request made while one is in flight is dropped, not queued. A next-page request before
        // any non-empty page has arrived is dropped too.
        if (loading.value == true || (nextPage && lastEvent == null)) return
        loading.value = true
        // Example with 120 events: the first call gets events 1 to 50. Each nextPage call then
        // gets 51 to 100 and 101 to 120. A further call returns an empty page.
        var query = eventCollection.orderBy("timestamp", Query.Direction.DESCENDING).limit(PAGE_SIZE)
        // lastEvent cannot be null here, because the guard above returns when nextPage is set and
        // the cursor is null.
        if (nextPage) query = query.startAfter(lastEvent!!)
        query.get()
            .addOnSuccessListener { snapshot ->
                val docs = snapshot.documents
                // The cursor moves only on a non-empty page. After an empty page it keeps its old
                // value, so another nextPage call repeats the same query.
                if (docs.isNotEmpty()) lastEvent = docs.last().getLong("timestamp")
                val page = docs.map { toEvent(it) }
                // The first page replaces the list; a later page is appended to whatever is
                // already loaded.
                val all = if (nextPage) events.value.orEmpty() + page else page
                emptyState.value = all.isEmpty()
                // Loading is cleared before the list is posted. An observer that reacts to the new
                // list by asking for the next page therefore gets past the guard.
                loading.value = false
                events.value = all
            }
            .addOnFailureListener {
                // On failure only the flags change: the list and the cursor stay as they were, and
                // clearing loading lets a later call try again.
                error.value = true
                loading.value = false
            }
    }

    /** Loads the first page of alerts, or with [nextPage] the page after the last one loaded. */
    fun loadAlerts(nextPage: Boolean) {
        // Same guard as loadEvents, using the alert flag and the alert cursor.
        if (alertsLoadingState.value == true || (nextPage && lastAlert == null)) return
        alertsLoadingState.value = true
        var query = alertCollection.orderBy("timestamp", Query.Direction.DESCENDING).limit(PAGE_SIZE)
        if (nextPage) query = query.startAfter(lastAlert!!)
        query.get()
            .addOnSuccessListener { snapshot ->
                val docs = snapshot.documents
                // An empty alert page leaves lastAlert unchanged, just as with events.
                if (docs.isNotEmpty()) lastAlert = docs.last().getLong("timestamp")
                val page = docs.map { toAlert(it) }
                alertsLoadingState.value = false
                // The first page replaces the alerts; later pages are appended.
                alertList.value = if (nextPage) alertList.value.orEmpty() + page else page
            }
            .addOnFailureListener {
                // On failure the alert list and lastAlert stay as they were.
                alertsErrorState.value = true
                alertsLoadingState.value = false
            }
    }

    /** Reads the felt reports of [alert] (Log/{id}/IntensityHeatmap/features/{weak,moderate,strong,extreme}). */
    fun loadHeatmap(alert: EventAlert) {
        // An alert without an id returns before any flag is touched.
        val id = alert.id ?: return
        loading.value = true
        // The four bucket collections hang off a single document named features in the alert's
        // IntensityHeatmap collection.
        val features = alertCollection.document(id).collection("IntensityHeatmap").document("features")
        // One query per bucket, all started at once. The task list keeps the HEATMAP_BUCKETS
        // order.
        val tasks = HEATMAP_BUCKETS.map { features.collection(it).get() }
        // whenAllComplete finishes once every task has ended, whether it succeeded or failed, so
        // each task's outcome is checked below.
        Tasks.whenAllComplete(tasks).addOnCompleteListener {
            loading.value = false
            // If any bucket fails, no partial heatmap is published and the previous heatmap value
            // stays.
            if (tasks.any { !it.isSuccessful }) {
                error.value = true
                return@addOnCompleteListener
            }
            // Each bucket becomes a FeatureCollection of its documents' points. Documents whose
            // location cannot be read are dropped instead of failing the whole bucket.
            val buckets = tasks.map { task ->
                GeoJsonFeaturePointsWithIntPropertiesCollection("FeatureCollection",
                    task.result.documents.mapNotNull { toHeatmapPoint(it) }.toMutableList())
            }
            // Arguments are positional: index 0 weak, 1 moderate, 2 strong, 3 extreme, following
            // HEATMAP_BUCKETS. Reordering that list reorders what the constructor receives.
            heatmap.value = IntensityHeatmapFeature(buckets[0], buckets[1], buckets[2], buckets[3])
        }
    }

    /** Saves [report] under Users/{uid}/IntensityReports/{alert id}; [reporting] turns true. */
    fun submitReport(alert: EventAlert, report: IntensityReport) {
        // Without an alert id nothing is written and no flag changes.
        val id = alert.id ?: return
        // A report with no coordinate stores a null location. A null maxIntensity stores null,
        // otherwise its serialName.
        val data = mapOf(
            "felt" to report.felt,
            "location" to report.coordinate?.let { mapOf("latitude" to it.latitude, "longitude" to it.longitude) },
            "geohash" to report.geohash,
            "date" to report.date,
            "timestamp" to report.timestamp,
            "max-intensity" to report.maxIntensity?.serialName,
            "uid" to report.uid,
        )
        // A report without a uid returns here, before any write. The document id is the alert id,
        // so each user has one report per alert, and set replaces an earlier one.
        reportDocument(report.uid ?: return, id).set(data)
            .addOnSuccessListener { reporting.value = true }
            .addOnFailureListener { error.value = true }
    }

    /** Sets [reporting] from whether [uid] already reported [alert]. */
    fun fetchReportStatus(alert: EventAlert, uid: String) {
        // A failed read is ignored and leaves reporting unchanged. A missing document sets it to
        // false.
        val id = alert.id ?: return
        reportDocument(uid, id).get().addOnSuccessListener { reporting.value = it.exists() }
    }

    /**
     * Users/{uid}/IntensityReports/{alertId}; submitReport and fetchReportStatus both use this
     * path.
     */
    private fun reportDocument(uid: String, alertId: String) = FirebaseFirestore.getInstance()
        .collection("Users").document(uid).collection("IntensityReports").document(alertId)

    companion object {
        // The order here fixes the order of the heatmap constructor arguments in loadHeatmap.
        private val HEATMAP_BUCKETS = listOf("weak", "moderate", "strong", "extreme")

        // Example: location {latitude 16.88, longitude -99.94} gives a Point [-99.94, 16.88],
        // longitude first as GeoJSON requires, with weight 1. A missing location or a non-numeric
        // part returns null.
        private fun toHeatmapPoint(doc: DocumentSnapshot): GeoJsonFeaturePointsWithIntProperties? {
            val location = doc.get("location") as? Map<*, *> ?: return null
            val latitude = (location["latitude"] as? Number)?.toDouble() ?: return null
            val longitude = (location["longitude"] as? Number)?.toDouble() ?: return null
            return GeoJsonFeaturePointsWithIntProperties("Feature",
                GeoJsonFeatureGeometryPoint("Point", listOf(longitude, latitude)), mapOf("weight" to 1))
        }

        // Upper bound on documents per query, for events and alerts alike.
        const val PAGE_SIZE = 50L

        // A getter, so the path is rebuilt from FirebaseFirestore.getInstance() on every access.
        private val eventCollection
            get() = FirebaseFirestore.getInstance().collection("EarthquakeRecords")
                .document("Mixed").collection("Events")

        // Shared by loadAlerts and loadHeatmap; the heatmap collections sit under documents of
        // this collection.
        val alertCollection
            get() = FirebaseFirestore.getInstance().collection("SASSLARealTimeAPI")
                .document("Events").collection("Log")

        // A missing coordinate map gives a null coordinate. A map with a missing or non-numeric
        // part gives 0.0 for that part.
        fun toEvent(doc: DocumentSnapshot): EventRecord {
            val location = doc.get("coordinate") as? Map<*, *>
            return EventRecord(
                id = doc.id,
                coordinate = location?.let {
                    // Example: {latitude: 19} becomes Coordinate(19.0, 0.0).
                    Coordinate((it["latitude"] as? Number)?.toDouble() ?: 0.0, (it["longitude"] as? Number)?.toDouble() ?: 0.0)
                },
                date = doc.get("date") as? String,
                timestamp = doc.getLong("timestamp"),
                sourceId = doc.get("source_id") as? String,
                parentId = doc.get("parent_id") as? String,
                geohash = doc.get("geohash") as? String,
                locality = doc.get("locality") as? String,
                magnitude = (doc.get("magnitude") as? Number)?.toDouble(),
                magnitudeType = doc.get("magnitude_type") as? String,
                depth = (doc.get("depth") as? Number)?.toDouble(),
                preliminary = doc.get("preliminary") as? Boolean,
            )
        }

        // The intensity is matched on serialName; a name that matches no Intensity, or a missing
        // field, gives null.
        fun toAlert(doc: DocumentSnapshot) = EventAlert(
            id = doc.id,
            epicenter = doc.get("epicenter") as? String,
            date = doc.get("date") as? String,
            timestamp = doc.getLong("timestamp"),
            intensity = (doc.get("epicenter-intensity") as? String)?.let { name ->
                Intensity.values().firstOrNull { it.serialName == name }
            },
        )
    }
}
