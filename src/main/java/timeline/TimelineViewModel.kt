/*
 * Loads two earthquake events from a Firestore log collection and exposes them to the UI through
 * LiveData: the newest event whose epicenter intensity is FUERTE or stronger, and the newest event
 * of any intensity. refresh runs both queries on the IO dispatcher, reading either the local cache
 * or the server. Each query takes one document ordered by descending timestamp. That document is
 * turned into JSON, decoded as an EqwEvent and wrapped with region coordinates and intensity
 * styling. Failures along the way yield null instead of throwing.
 */
package timeline

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.alertmanager.RegionLookup
import app.serialization.JsonProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.timeline.model.EqwEvent
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import com.lorvirex.earthquake.util.Coordinate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject

class TimelineViewModel : ViewModel() {

    /**
     * These two fields only supply the initial null values of the LiveData below; refresh posts
     * its results straight to the LiveData and never writes these fields.
     */
    private var epicenterEvent: TimelineEventType.Eqw? = null
    private var timelineEvent: TimelineEventType.Eqw? = null
    val epicenterLiveData = MutableLiveData(epicenterEvent)
    val timelineLiveData = MutableLiveData(timelineEvent)

    /**
     * Like the event fields, this only seeds loadingLiveData with false and is never updated
     * afterwards.
     */
    private var loading = false
    val loadingLiveData = MutableLiveData(loading)

    /**
     * Stays true while refresh runs, so a second call in that time returns at once instead of
     * running the queries again.
     */
    private var refreshing = false

    /**
     * Query Epicenter
     *
     * @param cache See [Source.CACHE]
     * @return The most recent event with an epicenter intensity of FUERTE or stronger
     */
    private suspend fun queryEpicenter(cache: Boolean): TimelineEventType.Eqw? {
        // whereIn matches any of the five listed intensity names; the descending timestamp order
        // combined with limit(1) picks the newest match.
        val q = logCollection.whereIn("epicenter-intensity", listOf(
                Intensity.FUERTE.serialName,
                Intensity.MUY_FUERTE.serialName,
                Intensity.VIOLENTO.serialName,
                Intensity.MUY_VIOLENTO.serialName,
                Intensity.EXTREMO.serialName
        )).orderBy("timestamp", Query.Direction.DESCENDING)

        try {
            // With cache true the query reads only local data; any exception, such as a failed
            // read, becomes null.
            val value = q.limit(1).get(if (cache) Source.CACHE else Source.SERVER).await()
            return if (value.isEmpty) null else this.toEventModel(value.documents.firstOrNull() ?: return null)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Query Timeline
     *
     * @param cache See [Source.CACHE]
     * @return The most recent logged event
     */
    private suspend fun queryTimeline(cache: Boolean): TimelineEventType.Eqw? {
        // With no filter, the newest logged event is returned whatever its intensity.
        val q = logCollection.orderBy("timestamp", Query.Direction.DESCENDING)

        try {
            val value = q.limit(1).get(if (cache) Source.CACHE else Source.SERVER).await()
            return if (value.isEmpty) null else this.toEventModel(value.documents.firstOrNull() ?: return null)
        } catch (e: Exception) {
            return null
        }
    }


    /**
     * To Event Model
     *
     * @param doc Firestore [DocumentSnapshot] document snapshot
     * @return [EqwEvent] object wrapped in a [TimelineEventType.Eqw], or null when the epicenter has no coordinates
     */
    private fun toEventModel(doc: DocumentSnapshot): TimelineEventType.Eqw? {
        if (!doc.exists()) {
            return null
        }

        return doc.let {
            try {
                // The Firestore field map is rebuilt as a JsonObject so kotlinx serialization can
                // decode it into EqwEvent.
                val data = buildJsonObject {
                    doc.data?.forEach {
                        put(it.key, JsonProvider.toJsonElement(it.value))
                    }
                }
                JsonProvider.json.decodeFromString<EqwEvent>(data.toString()).run {
                    // The id comes from the Firestore document id, not from the decoded fields.
                    this.id = doc.id
                    // [0] = region name, [1] = latitude, [2] = longitude
                    val details = RegionLookup.getRegionDetails(this.epicenter)
                    // A latitude or longitude of exactly "0.0" counts as an unknown location, and
                    // the event is dropped. For example, details ["R", "0.0", "-99.1"] gives null.
                    if (details[1] != "0.0" && details[2] != "0.0") {
                        // id was assigned just above, so the !! assertion holds here.
                        TimelineEventType.Eqw(this, id!!, intensity.value, details[0],
                                Coordinate(details[1].toDouble(), details[2].toDouble()),
                                iconResourceId = AlertLevel.intensityIconRes(this.intensity),
                                iconImageId = this.intensity.value, color = AlertLevel.intensityTextRes(this.intensity, true),
                                hexColor = AlertLevel.intensityColor(this.intensity, true),
                                timestampInSec = this.timestamp
                        )
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                // A decoding failure or a non-numeric coordinate string ends up here and gives
                // null.
                null
            }
        }
    }

    /**
     * Refresh
     *
     * @param c See [Source.CACHE]
     */
    suspend fun refresh(c: Boolean) {
        // Already refreshing?
        if (refreshing) {
            // An overlapping call returns without posting anything.
            return
        }

        try {
            // Start refresh operation
            refreshing = true
            // postValue is used because refresh may be called from a thread other than main.
            this.loadingLiveData.postValue(true)

            // Do work off main thread (lol)!
            withContext(Dispatchers.IO) {
                // Sync epicenter event
                val epicenter: TimelineEventType.Eqw? = queryEpicenter(cache = c)
                // The epicenter result is posted before the timeline query starts, so observers
                // can receive it first.
                this@TimelineViewModel.epicenterLiveData.postValue(epicenter)

                // Sync most recent event
                val timeline: TimelineEventType.Eqw? = queryTimeline(cache = c)
                this@TimelineViewModel.timelineLiveData.postValue(timeline)
                timeline
            }
        } finally {
            // Finish refresh operation
            refreshing = false
            // Because this runs in finally, the flag and the loading state are reset even when a
            // query throws or the coroutine is cancelled.
            this@TimelineViewModel.loadingLiveData.postValue(false)
        }
    }

    companion object {
        /**
         * The Firestore path SASSLARealTimeAPI/Events/Log is held in the companion object, so
         * every instance shares this one collection reference.
         */
        private val logCollection = FirebaseFirestore.getInstance().collection("SASSLARealTimeAPI")
                .document("Events").collection("Log")
    }
}
