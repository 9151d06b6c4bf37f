package com.lorvirex.earthquake.usecases.timeline.model

import app.alertmanager.RegionLookup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.util.Coordinate
import app.serialization.JsonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.time.DateFormatter
import app.time.ServerTimeSync
import java.util.Locale

class TimelineViewModel : ViewModel() {
    /**
     * Firestore collections of the magnitude events (mixed records)
     * and of the EQW events (real time log).
     * **/
    companion object {
        private val mixedEventsCollection =  FirebaseFirestore.getInstance()
            .collection("EarthquakeRecords")
            .document("Mixed")
            .collection("Events")


        private val realTimeLogCollection =  FirebaseFirestore.getInstance()
            .collection("SASSLARealTimeAPI")
            .document("Events")
            .collection("Log")

    }

    //============================================= timeline events ================================
    //  local timeline list
    private val timelineList = arrayListOf<TimelineEventType>()
    //  observable timeline events
    private val timelineItems: MutableLiveData<List<TimelineEventType>> = MutableLiveData(timelineList)
    //============================================== event map style ===============================
    private val defaultMapLayerStyle = PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT
    //  observable map layer style
    val mapLayerStyle: MutableLiveData<PreferenceKey> = MutableLiveData(defaultMapLayerStyle)
    //====================================================== filter ========================================
    private val defaultFilter = TimelineFilter()
    //  observable filter settings
    val filter: MutableLiveData<TimelineFilter> = MutableLiveData(defaultFilter)
    //============================================== loading timeline ========================================
    private val initialLoading = false
    //  observable loading timeline indicator
    val loading: MutableLiveData<Boolean> = MutableLiveData(initialLoading)

    /**
     * Flag to check if the timeline is already refreshing
     * **/
    private var refreshing = false

    /**
     * Pagination parameters for magnitude events;
     * Cursors indicating limits for fetching data backward
     * **/
    private var magnitudeCursor: Long = 9999999999999

    /**
     * Pagination parameters for EQW events;
     * Cursors indicating limits for fetching data backward
     * **/
    private var eqwCursor: Long = 9999999999999


    /***
     * Fetch the earthquake waves events from the firestore db.
     *
     * [isRefresh]: whether to fetch a larger page of events when no filter is set.
     *
     * [backward]: whether to fetch the earthquake waves events after [eqwCursor].
     *
     * [useCache]: fetch the earthquake waves events from the cache not from the server.
     * **/
    private suspend fun fetchEqwEvents(
        isRefresh: Boolean,
        backward: Boolean,
        useCache: Boolean,
    ): List<TimelineEventType> {

        //  order by the nearest timestamp
        var query = realTimeLogCollection.orderBy("timestamp", Query.Direction.DESCENDING)

        //  add date range to the query
        if(filter.value?.dateRangeInMills != null){
            //  startDate in seconds
            val startDate = filter.value?.dateRangeInMills?.first ?: 1
            //  fetch events after startAt
            query = query.whereGreaterThanOrEqualTo("timestamp", startDate / 1000)

            //  endDate in seconds
            val endDate = filter.value?.dateRangeInMills?.second ?: 1
            //  fetch events beforeAt endAt
            query = query.whereLessThanOrEqualTo("timestamp", endDate / 1000)
        }


        //  fetch date backward
        query = when(backward){
            // The log is ordered newest first, so startAfter(eqwCursor) pages into older events
            // and a forward fetch starts at the newest event.
            true -> query.startAfter(eqwCursor)
            else -> query
        }

        // On any failure (including a CACHE read with nothing cached) the EQW part of the timeline
        // is just empty, and eqwCursor stays where it was.
        return try {
            //  calculate limit based on query date range or refresh
            val limit = queryLimit(isRefresh)


            //  limit and fetch
            val documents = query
                .limit(limit)
                .get(
                    //  get documents from [cache] if fetching from cache
                    //  otherwise get documents from [server] if fetching from server
                    when (useCache) {
                        // Source.CACHE answers only from the local Firestore cache and never goes
                        // to the network. A fetch from an empty cache fails and ends in the catch
                        // below.
                        true -> Source.CACHE
                        else -> Source.SERVER
                    }).await()

            //  parse and return data from document to [list of timeline events]
            toTimelineEvents(
                snapShot = documents,
                useBacklog = backward,
                isMagnitudeEvent = false
            )
        }
        //  return an empty list when error occur
        catch (e: Exception) { arrayListOf() }
    }

    /***
     * Fetch the earthquake magnitude events from the firestore db.
     *
     * [isRefresh]: whether to fetch a larger page of events when no filter is set.
     *
     * [backward]: whether to fetch the earthquakes events after [magnitudeCursor].
     *
     * [useCache]: fetch the magnitude events from the cache not from the server.
     * **/
    private suspend fun fetchMagnitudeEvents(
        isRefresh: Boolean,
        backward: Boolean,
        useCache: Boolean,
    ): List<TimelineEventType> {

        //  if coordinate filter is not set
        if (filter.value?.coordinate == null) {

            // The cast to Query lets the variable be reassigned to the filtered queries built
            // below.
            var query = mixedEventsCollection as Query

            // The filter range is in milliseconds, but the stored "timestamp" field is compared in
            // seconds. For example, 1700000000000 ms becomes 1700000000 s. Both bounds are
            // inclusive.
            if(filter.value?.dateRangeInMills != null){
                //  add date range
                //  filter events from mixedEventsCollection
                var startDate = filter.value?.dateRangeInMills?.first ?: 1
                //  convert startDate to seconds
                startDate /= 1000

                //  calculate endDate in seconds
                var endDate = filter.value?.dateRangeInMills?.second ?: 1
                // Integer division drops the sub-second part, so an end bound of 1999 ms becomes 1
                // s.
                endDate /= 1000

                //   fetch events after startAt
                query = query.whereGreaterThanOrEqualTo("timestamp", startDate)

                //  fetch events beforeAt endAt
                query = query.whereLessThanOrEqualTo("timestamp", endDate)
            }

            //  filter by minimum magnitude
            val range = filter.value?.minMagnitude ?: 0.0

            // A minimum magnitude is always applied. Without a filter it is 0.0, which also drops
            // documents that have no numeric "magnitude" field.
            query = query.whereGreaterThanOrEqualTo("magnitude", range)

            //  filter by source
            if (filter.value?.showAllSources == false) {
                // When not all sources are shown, only documents whose source_id is "SSN" are
                // kept.
                query = query.whereEqualTo("source_id", "SSN")
            }

            //  order by timestamp
            query = query.orderBy("timestamp", Query.Direction.DESCENDING)

            //   fetch date backward
            query = when(backward){
                // Same cursor rule as for EQW events: backward pages below magnitudeCursor,
                // otherwise the newest events are returned.
                true -> query.startAfter(magnitudeCursor)
                else -> query
            }

            return try {
                // queries = null selects the single-query limits: 100 when a date or coordinate
                // filter is set, otherwise 1000 on refresh and 30 otherwise.
                val limit = perQueryLimit(
                    isRefresh = isRefresh,
                    queries = null
                )

                // start query from the nearest date and limit
                val documents= query
                    .limit(limit)
                    .get(
                        //  get documents from [cache] if fetching from cache
                        //  otherwise get documents from [server] if fetching from server
                        when (useCache) {
                            true -> Source.CACHE
                            else -> Source.SERVER
                        }).await()

                toTimelineEvents(
                    snapShot = documents,
                    useBacklog = backward,
                    isMagnitudeEvent = true
                )
            }
            //  return an empty list when error occur
            catch (e: Exception) { arrayListOf() }
        }


        //  coordinate filter
        //  get the latitude and longitude from the position filter
        val latitude = filter.value?.coordinate?.latitude ?: 0.0
        val longitude = filter.value?.coordinate?.longitude ?: 0.0
        val coordinate = GeoLocation(latitude, longitude)
        //  get the radius from the position filter
        val radiusInKm = filter.value?.radiusFromCoordinateInKm ?: 50.0
        //  get the radius in meter
        val radiusInMetres: Double = radiusInKm * 1000
        //  create query document reference collection
        val events = mixedEventsCollection


        // A circle of radiusInMetres around the coordinate becomes several geohash ranges. Each
        // range is queried separately, and the results are merged afterwards. For example, 50 km
        // gives 50000 m.
        val bounds =
            GeoFireUtils.getGeoHashQueryBounds(coordinate, radiusInMetres)
        val tasks: MutableList<Task<QuerySnapshot>> = ArrayList()
        for (b in bounds) {
            // Each bound builds its own query with the same date, magnitude and source filters,
            // plus its geohash range.
            var query = events as Query


            if(filter.value?.dateRangeInMills != null){
                //  add date range
                //  filter events from mixedEventsCollection
                var startDate = filter.value?.dateRangeInMills?.first ?: 1
                //  convert startDate to seconds
                startDate /= 1000

                //  calculate endDate in seconds
                var endDate = filter.value?.dateRangeInMills?.second ?: 1
                endDate /= 1000

                //   fetch events after startAt
                query = query.whereGreaterThanOrEqualTo("timestamp", startDate)

                //  fetch events beforeAt endAt
                query = query.whereLessThanOrEqualTo("timestamp", endDate)
            }

            //  filter by minimum magnitude
            val range = filter.value?.minMagnitude ?: 0.0

            query = query.whereGreaterThanOrEqualTo("magnitude", range)

            //  filter by source
            if (filter.value?.showAllSources == false) {
                query = query.whereEqualTo("source_id", "SSN")
            }


            // Geohashes sort as strings, so startHash..endHash (both inclusive) selects one cell
            // range of the area. Documents can fall inside the ranges but outside the exact
            // radius; they are not removed here.
            query = query
                .whereGreaterThanOrEqualTo("geohash", b.startHash)
                .whereLessThanOrEqualTo("geohash", b.endHash)

            //  order by timestamp
            query = query.orderBy("timestamp", Query.Direction.DESCENDING)


            //   fetch date backward
            query = when(backward){
                true -> query.startAfter(magnitudeCursor)
                else -> query
            }

            // The total budget of 100 documents is split over the bounds. For example, 4 bounds
            // give 25 each and 9 bounds give 11.
            val limit = perQueryLimit(
                isRefresh = isRefresh,
                queries = bounds.size.toLong()
            )

            // These queries are started without a Source, so they use Firestore's default
            // server-then-cache behaviour even when useCache is true.
            val task = query
                .limit(limit)
                .get()

            tasks.add(task)
        }

        // The merged list is not sorted here; loadTimeline sorts it by timestampInSec afterwards.
        return try {
            //  Await for the queries to complete
            for (task in tasks) {
                // await throws if any single bound query failed, and that discards the results of
                // all bounds.
                task.await()
            }

            // Collect all the query results together into a single list
            collectResults(tasks)
        }

        //  return an empty list when error occur
        catch (e: Exception) {
            arrayListOf()
        }
    }

    /**
     * Calculates queries limit
     * **/
    private fun queryLimit(isRefresh: Boolean): Long {
        // The limit for a single query: 30 when a date range is set, otherwise 1000 on refresh and
        // 5 for a normal page.
        return when {
            //  check if the date range filter is set
            filter.value?.dateRangeInMills != null -> 30 //  filter is set
            else -> {
                when (isRefresh) {
                    //  refreshing
                    true -> 1000
                    //  otherwise get 5 events
                    else -> 5
                }
            }
        }
    }

    /**
     * Calculates the limit of queries when fetching data
     * by geo-hashing location search from firestore db
     * **/
    private fun perQueryLimit(isRefresh: Boolean, queries: Long?): Long {

        return when {
            //  check if queries size is set
            (queries != null && queries > 0) -> {
                // Integer division: with more than 100 bounds the limit drops to 0.
                val toleranceSize = 100 / queries
                toleranceSize
            }

            else -> {
                when {
                    //  check if any filter is set
                    //  if filter is set get all its queries
                    filter.value?.dateRangeInMills != null || filter.value?.coordinate != null -> 100
                    else -> {
                        when (isRefresh) {
                            //  refreshing
                            true -> 1000

                            else -> {
                                //  otherwise get 30 events
                                30
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Convert query snapShot data to the desired data
     *
     * [useBacklog]: whether the events were fetched backward.
     *
     * [isMagnitudeEvent]: whether the event type is magnitude otherwise if it is EQW type.
     * **/
    private fun toTimelineEvents(
        snapShot: QuerySnapshot,
        useBacklog: Boolean,
        isMagnitudeEvent: Boolean,
    ): List<TimelineEventType> {

        //  convert query snapShot from document snapShot to object data
        val timelineEvents = mutableListOf<TimelineEventType>()
        // Documents that fail to parse are skipped without logging. The rest of the snapshot is
        // still converted.
        snapShot.documents.map { d ->

            // if document exist
            if (d.exists()) {
                try {
                    //  convert the document data to json
                    val json = buildJsonObject {
                        // Firestore values are turned into JSON elements one by one, so the
                        // kotlinx model classes can decode the map.
                        d.data?.forEach { (key, value) ->
                            put(key, JsonProvider.toJsonElement(value))
                        }
                    }.toString()

                    when (isMagnitudeEvent) {
                        true -> {
                            val e = JsonProvider.json.decodeFromString<MagnitudeEvent>(json)
                            // The document id is not part of the data map, so it is copied onto
                            // the model. The later !! relies on this assignment.
                            e.id = d.id

                            //  parse timeline type
                            timelineEvents.add(
                                TimelineEventType.Magnitude(
                                    event = e,
                                    id = e.id!!,
                                    level = String.format("%.1f", e.magnitude),
                                    region = e.locality.uppercase(),
                                    coordinate = e.coordinate,
                                    iconResourceId = AlertLevel.magnitudeIconRes(e.magnitude),
                                    iconImageId = AlertLevel.magnitudeKey(e.magnitude),
                                    color = AlertLevel.magnitudeTextRes(e.magnitude),
                                    hexColor = AlertLevel.magnitudeColor(e.magnitude),
                                    timestampInSec = when(e.sourceId == "SSN"){
                                        // SSN events get 6 * 60 * 60 = 21600 seconds added to
                                        // timestampInSec. Events from other sources keep the
                                        // stored value.
                                        true -> (e.timestamp + (6 * 60 * 60))  // add 6 hours to timestampInSec
                                        else -> e.timestamp // otherwise assign the timestampInSec
                                    }
                                )
                            )


                        }

                        else -> {
                            val e = JsonProvider.json.decodeFromString<EqwEvent>(json)
                            e.id = d.id

                            //  parse timeline type


                            val region = RegionLookup.getRegionDetails(e.epicenter)

                            //  skip events without a known location
                            if(region[1] != "0.0" && region[2] != "0.0") {
                                timelineEvents.add(
                                    TimelineEventType.Eqw(
                                        event = e,
                                        id = e.id!!,
                                        level = e.intensity.value,
                                        region = region[0],
                                        coordinate = Coordinate(
                                            latitude = region[1].toDouble(),
                                            longitude = region[2].toDouble()
                                        ),
                                        iconResourceId = AlertLevel.intensityIconRes(e.intensity),
                                        iconImageId = e.intensity.value,
                                        color = AlertLevel.intensityTextRes(e.intensity, true),
                                        hexColor = AlertLevel.intensityColor(e.intensity, true),
                                        timestampInSec = e.timestamp
                                    )
                                )
                            }

                        }
                    }
                }
                catch (e: Exception) {
                    //  skip documents that can't be parsed
                }
            }
        }

        //  update cursor limits with the last event timestamp
        when(isMagnitudeEvent){
            // The last element is the last document in query order (the oldest on a descending
            // query). It becomes the next backward cursor. If no events were converted, the cursor
            // is kept, so the next page repeats the same position.
            true -> {
                // The stored timestamp, not the shifted timestampInSec, is what the query orders.
                magnitudeCursor = when {
                    timelineEvents.isNotEmpty() -> (timelineEvents[timelineEvents.size - 1]
                        as TimelineEventType.Magnitude).event.timestamp
                    else -> magnitudeCursor
                }
            }
            else -> {
                eqwCursor = when {
                    timelineEvents.isNotEmpty() -> timelineEvents[timelineEvents.size - 1]
                        .timestampInSec
                    else -> eqwCursor
                }
            }
        }


        return timelineEvents
    }

    /**
     * Convert magnitude events query snapShot data
     * to timeline events type
     * **/
    private fun collectResults(
        tasks: MutableList<Task<QuerySnapshot>>

    ): List<TimelineEventType> {
        //  collect the time line list
        val timelineEvents = arrayListOf<TimelineEventType>()
        //  loop through the tasks
        for (task in tasks) {
            // Failed tasks are skipped here. In practice they have already thrown during the await
            // loop.
            if (task.isSuccessful) {
                val documents = task.result

                // Bounds with no matches add nothing.
                if (documents.isEmpty) continue

                //  convert query snapShot from document snapShot to object data
                documents.map {
                    // if document exist
                    if (it.exists()) {
                        try {
                            //  convert the document data to json
                            val json = buildJsonObject {
                                // Unlike the single-query path, parse errors here are logged
                                // through ErrorLogger.
                                it.data.forEach { (key, value) ->
                                    put(key, JsonProvider.toJsonElement(value))
                                }
                            }.toString()
                            val timelineEvent = JsonProvider.json.decodeFromString<MagnitudeEvent>(json)
                            timelineEvent.id = it.id

                            timelineEvents.add(
                                TimelineEventType.Magnitude(
                                    event = timelineEvent,
                                    id = timelineEvent.id!!,
                                    level = String.format("%.1f", timelineEvent.magnitude),
                                    region = timelineEvent.locality.uppercase(Locale.ROOT),
                                    coordinate = timelineEvent.coordinate,
                                    iconResourceId = AlertLevel.magnitudeIconRes(timelineEvent.magnitude),
                                    iconImageId = AlertLevel.magnitudeKey(timelineEvent.magnitude),
                                    color = AlertLevel.magnitudeTextRes(timelineEvent.magnitude),
                                    hexColor = AlertLevel.magnitudeColor(timelineEvent.magnitude),
                                    timestampInSec = when(timelineEvent.sourceId == "SSN"){
                                        // The same 21600-second shift for SSN events as in
                                        // toTimelineEvents, so both paths agree.
                                        true -> (timelineEvent.timestamp + (6 * 60 * 60)) // add 6 hours to timestampInSec
                                        else -> timelineEvent.timestamp // otherwise assign the timestampInSec
                                    }
                                )
                            )
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        }

        //  update cursor limits with the current [data snapShot] timestamp
        magnitudeCursor = when {
            // Each bound stops at its own limit, so the cursor is the newest of the bounds' last
            // stored timestamps: no bound skips events, and the repeats a deeper bound brings
            // are dropped when the page is merged.
            timelineEvents.isNotEmpty() -> tasks.mapNotNull {
                it.result?.documents?.lastOrNull()?.getLong("timestamp")
            }.maxOrNull() ?: magnitudeCursor
            else -> magnitudeCursor
        }

        //  return list of timeline events
        return timelineEvents
    }

    /**
     * Reset the cursor positions and reload the timeline.
     * **/
    suspend fun refresh(isLoggedIn: Boolean): Boolean {
        //  reset cursor positions
        magnitudeCursor = 9999999999999
        // Both cursors return to the start value so the reload begins again at the newest events.
        eqwCursor = 9999999999999
        // This is a forward load (backlog = false): the list is rebuilt with fresh headers instead
        // of extending the current one.
        loadTimeline(isLoggedIn, backlog = false)
        // Always true once loadTimeline returns; failures inside the fetches show up as empty
        // lists, not as a false result.
        return true
    }

    /**
     * [isRefresh]: whether the operation is a refresh operation.
     *
     * [backlog]: whether to fetch the events backward after cursor.
     *
     * [useCache]: whether to fetch the events from the server or cache,
     * the cursor positions are reset after loading from the cache.
     * **/
    suspend fun loadTimeline(
        isRefresh: Boolean,
        backlog: Boolean,
        useCache: Boolean = false,
    ) {


        //  ensure timeline is not already refreshing
        if (refreshing) return
        else {

            // The refreshing flag drops overlapping calls instead of queueing them. The finally
            // block always clears the flag, even if the load throws or is cancelled.
            try {
                //  change refreshing status to true
                refreshing = true
                //  change loading timeline status to true
                loading.value = true

                // execute load timeline data operation on the IO thread and return result
                withContext(Dispatchers.IO) {
                    // Magnitude events come first and EQW events second; the final sort decides
                    // the display order.
                    val cloudEvents = arrayListOf<TimelineEventType>()

                    //  fetch earthquake magnitude events
                    cloudEvents.addAll(
                        fetchMagnitudeEvents(
                            isRefresh = isRefresh,
                            backward = backlog,
                            useCache = useCache
                        )
                    )

                    //  only fetch eqw events when the time sensitive ui is not hidden
                    val timelineFilter = filter.value
                    // With no filter value at all, EQW events are skipped too.
                    if(timelineFilter != null && !timelineFilter.shouldHideTimeSensitiveUi){
                        //  fetch earthquake waves events
                        cloudEvents.addAll(
                            fetchEqwEvents(
                                isRefresh = isRefresh,
                                backward = backlog,
                                useCache = useCache
                            )
                        )
                    }

                    //  check if to fetch more events or refresh the timeline events
                    if (backlog) {
                        //  keep the current timeline items
                        val fetched = cloudEvents.map { it.javaClass to it.id }.toHashSet()
                        cloudEvents.addAll(getTimelineItems().value!!.filter { (it.javaClass to it.id) !in fetched })
                    } else {
                        //  add timeline headers and footer
                        cloudEvents.add(
                            TimelineEventType.Header(
                                0, "", "", "", Coordinate(0.0, 0.0), 0, "", 0, "",
                                ServerTimeSync.currentTimeInMillis() / 1000
                            )
                        )
                        // Headers carry only a type index and a timestamp. Sorting by
                        // timestampInSec places each header above the events that are older than
                        // it. Their other fields are empty placeholders.
                        cloudEvents.add(
                            TimelineEventType.Header(
                                1, "", "", "", Coordinate(0.0, 0.0), 0, "", 0, "",
                                DateFormatter.dayStartInMillis(0) / 1000
                            )
                        )
                        cloudEvents.add(
                            TimelineEventType.Header(
                                2, "", "", "", Coordinate(0.0, 0.0), 0, "", 0, "",
                                DateFormatter.dayStartInMillis(1) / 1000
                            )
                        )
                        // The footer's timestamp is below any real one, so after the descending
                        // sort it is always the last item.
                        cloudEvents.add(
                            TimelineEventType.Footer(
                                "", "", "", Coordinate(0.0, 0.0), 0, "", 0, "",
                                -9999999999999
                            )
                        )
                    }

                    // Sorting happens after merging, so fetched pages, kept items and headers
                    // interleave by time, not by source.
                    cloudEvents.sortByDescending { it.timestampInSec } // sort list by descending

                    // Backlog loads include the previous items, so this replaces the list with a
                    // superset. Other loads replace it entirely.
                    getTimelineItems().postValue(cloudEvents)
                    cloudEvents
                }
            }
            finally {
                // change refreshing status to false
                refreshing = false
                //  change loading timeline status to false
                loading.value = false

                //  check if the events were loaded from the cache
                if (useCache) {
                    //  reset cursor positions
                    magnitudeCursor = 9999999999999
                    // After a cache load both cursors return to the start value, so the following
                    // server load starts again from the newest events instead of continuing from
                    // cached positions.
                    eqwCursor = 9999999999999
                }
            }
        }
    }








    //  get timeline events
    fun getTimelineItems(): MutableLiveData<List<TimelineEventType>> = timelineItems

    //  set map layer style type
    fun setMapLayerStyle(preferencesKey: PreferenceKey) {
        // Observers of mapLayerStyle are notified on every set, even when the same key is set
        // again.
        mapLayerStyle.value = preferencesKey
    }

}
