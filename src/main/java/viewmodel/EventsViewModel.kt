package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.lorvirex.earthquake.usecases.common.EventAlert
import com.lorvirex.earthquake.usecases.common.EventRecord
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.util.Coordinate

/**
 * Past earthquakes (EarthquakeRecords/Mixed/Events) and past alerts (SASSLARealTimeAPI/Events/Log),
 * newest first, a page at a time.
 */
class EventsViewModel : ViewModel() {
    val events = MutableLiveData<List<EventRecord>>()
    val loading = MutableLiveData(false)
    val emptyState = MutableLiveData(false)
    val error = MutableLiveData(false)

    private val alertList = MutableLiveData<List<EventAlert>>()
    private val alertsLoadingState = MutableLiveData(false)
    private val alertsErrorState = MutableLiveData(false)
    private var lastEvent: Long? = null
    private var lastAlert: Long? = null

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

    /** Loads the first page, or with [nextPage] the page after the last one loaded. */
    fun loadEvents(nextPage: Boolean) {
        if (loading.value == true || (nextPage && lastEvent == null)) return
        loading.value = true
        var query = eventCollection.orderBy("timestamp", Query.Direction.DESCENDING).limit(PAGE_SIZE)
        if (nextPage) query = query.startAfter(lastEvent!!)
        query.get()
            .addOnSuccessListener { snapshot ->
                val docs = snapshot.documents
                if (docs.isNotEmpty()) lastEvent = docs.last().getLong("timestamp")
                val page = docs.map { toEvent(it) }
                val all = if (nextPage) events.value.orEmpty() + page else page
                emptyState.value = all.isEmpty()
                loading.value = false
                events.value = all
            }
            .addOnFailureListener {
                error.value = true
                loading.value = false
            }
    }

    /** Loads the first page of alerts, or with [nextPage] the page after the last one loaded. */
    fun loadAlerts(nextPage: Boolean) {
        if (alertsLoadingState.value == true || (nextPage && lastAlert == null)) return
        alertsLoadingState.value = true
        var query = alertCollection.orderBy("timestamp", Query.Direction.DESCENDING).limit(PAGE_SIZE)
        if (nextPage) query = query.startAfter(lastAlert!!)
        query.get()
            .addOnSuccessListener { snapshot ->
                val docs = snapshot.documents
                if (docs.isNotEmpty()) lastAlert = docs.last().getLong("timestamp")
                val page = docs.map { toAlert(it) }
                alertsLoadingState.value = false
                alertList.value = if (nextPage) alertList.value.orEmpty() + page else page
            }
            .addOnFailureListener {
                alertsErrorState.value = true
                alertsLoadingState.value = false
            }
    }

    companion object {
        const val PAGE_SIZE = 50L

        private val eventCollection
            get() = FirebaseFirestore.getInstance().collection("EarthquakeRecords")
                .document("Mixed").collection("Events")

        val alertCollection
            get() = FirebaseFirestore.getInstance().collection("SASSLARealTimeAPI")
                .document("Events").collection("Log")

        fun toEvent(doc: DocumentSnapshot): EventRecord {
            val location = doc.get("coordinate") as? Map<*, *>
            return EventRecord(
                id = doc.id,
                coordinate = location?.let {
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
