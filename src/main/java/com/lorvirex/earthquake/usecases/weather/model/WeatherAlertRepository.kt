package com.lorvirex.earthquake.usecases.weather.model

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.util.Coordinate

import geo.GeoUtils
import app.serialization.JsonProvider as JsonHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject

import app.location.LocationStore
import app.resources.DrawableResourceIds
import app.time.DateFormatter
import app.time.ServerTimeSync

class WeatherAlertRepository : ViewModel() {

    private val alertList = ArrayList<WeatherAlert>()

    private val alertsLiveData = MutableLiveData(alertList)

    private var initialLoading = false

    private val loadingLiveData = MutableLiveData(initialLoading)

    private var refreshing = false

    /**
     * Before the first page the cutoff is larger than any realistic millisecond timestamp, so
     * every alert passes the first range filter.
     */
    private var cutoffTimestamp: Long = 9999999999999

    /**
     * Fetch data from Firestore
     *
     * @param isPaginationRequest if the fetch is used party of pagination rather than an initial load
     */
    private suspend fun fetchAlerts(
        isPaginationRequest: Boolean,
        tryLoadFromCache: Boolean,
    ): List<WeatherAlert> {
        // Create a query for fetching data
        var query = weatherAlertCollection
            .orderBy(
                "time_policy.origin_timestamp_in_mills",
                Query.Direction.DESCENDING
            )

        // Pagination and initial loads use different comparisons against the cutoff, so the two
        // queries select different timestamp ranges.
        query = if (isPaginationRequest) {
            query.startAfter(cutoffTimestamp)
        } else {
            cutoffTimestamp = 9999999999999
            query.startAt(cutoffTimestamp)
        }

        // This caps each page at 30 documents before filtering. Fewer than 30 alerts can therefore
        // be returned even when more exist.
        query = query
            .limit(30L)

        return try {

            val task = query.get(
                if (tryLoadFromCache)
                    Source.CACHE
                else
                    Source.SERVER
            )

            // Try fetching data from remote or cache
            val document = task.await() as QuerySnapshot

            parseAlerts(document, isPaginationRequest)

        } catch (exception: Exception) {
            ArrayList()
        }
    }

    /**
     * Parse the querying result
     *
     * @param querySnapshot the querying result
     * @param isPaginationRequest if the query is part of pagination
     * @return parsed warning list
     */
    private fun parseAlerts(
        querySnapshot: QuerySnapshot,
        isPaginationRequest: Boolean,
    ): List<WeatherAlert> {

        val parsedAlertList = ArrayList<WeatherAlert>()

        querySnapshot.documents.forEach { document: DocumentSnapshot ->
            try {
                // Documents that do not pass this check are skipped without being parsed.
                if (!document.exists())
                    return@forEach

                // The document fields are rebuilt as JSON so that the kotlinx serializer can
                // decode them into WeatherAlertSnapshot.
                val json = buildJsonObject {
                    document.data?.forEach {
                        val key = it.key as String
                        val value = it.value
                        put(key, JsonHelper.toJsonElement(value))
                    }
                }.toString()

                val alert = JsonHelper.json.decodeFromString<WeatherAlertSnapshot>(json)

                // Skip the event with an unrealistic future origin time
                if ((alert.timePolicy.originTimestampInMills ?: 0L)
                    > ServerTimeSync.getCorrectedCurrentTimeMillis()) {
                    return@forEach
                }

                // Skip the event if it has been out of the expectancy
                val originTime = alert.timePolicy.originTimestampInMills ?: 0L
                val originDate = alert.timePolicy.originDate ?: ""
                val timeToLiveInSec = alert.timePolicy.timeToLiveInSec
                if (!DateFormatter.isWithinAge(originTime, originDate, timeToLiveInSec)) {
                    return@forEach
                }

                // Skip the event out of the scope of coverage
                val (latitude, longitude) = LocationStore.getLastLocation()
                // Coverage is tested against the last stored device location. The alert is dropped
                // when that point falls outside the alert area.
                if (!GeoUtils.containsLocation(
                        Coordinate(latitude, longitude),
                        alert.area,
                        true)) {
                    return@forEach
                }

                when (alert.source) {
                    WeatherAlertSourceSnapshot.SGIRPC -> {

                        // Skip SGIRPC alerts without an SGIRPC type
                        if (alert.sgirpcType == null)
                            return@forEach

                        WeatherAlert.Sgirpc(
                            area = alert.area,
                            title = alert.title,
                            summary = alert.summary,
                            level = alert.level,
                            sourceDisplayName = alert.sourceDisplayName,
                            timePolicy = alert.timePolicy,
                            hexColor = alert.level.hexColor,
                            color = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.colorResId),
                            backgroundColor = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.backgroundColorResId),
                            tintColor = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.tintColorResId),
                            iconResourceId = alert.sgirpcType.iconResId,
                            mapZoomLevel = alert.mapZoomLevel,
                            type = alert.sgirpcType
                        )
                    }
                    WeatherAlertSourceSnapshot.SIATCT -> {

                        // Skip SIATCT alerts without an SIATCT type
                        if (alert.siatctType == null)
                            return@forEach

                        WeatherAlert.Siatct(
                            area = alert.area,
                            title = alert.title,
                            summary = alert.summary,
                            level = alert.level,
                            sourceDisplayName = alert.sourceDisplayName,
                            timePolicy = alert.timePolicy,
                            hexColor = alert.level.hexColor,
                            color = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.colorResId),
                            backgroundColor = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.backgroundColorResId),
                            tintColor = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.tintColorResId),
                            iconResourceId = alert.siatctType.iconResId,
                            mapZoomLevel = alert.mapZoomLevel,
                            type = alert.siatctType
                        )
                    }
                    WeatherAlertSourceSnapshot.GENERIC -> {
                        WeatherAlert.Generic(
                            area = alert.area,
                            title = alert.title,
                            summary = alert.summary,
                            level = alert.level,
                            sourceDisplayName = alert.sourceDisplayName,
                            timePolicy = alert.timePolicy,
                            hexColor = alert.level.hexColor,
                            color = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.colorResId),
                            backgroundColor = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.backgroundColorResId),
                            tintColor = ContextCompat.getColor(ApplicationCore.getContext()!!, alert.level.tintColorResId),
                            iconResourceId = DrawableResourceIds.genericAlertIcon,
                            mapZoomLevel = alert.mapZoomLevel
                        )
                    }
                }.let { parsedAlertList.add(it) }

            } catch (exception: Exception) {
                // Skip documents that cannot be parsed
            }
        }

        // Update cutoffTimestamp
        if (querySnapshot.documents.isNotEmpty()) {
            // The last fetched document is the oldest one, because the query orders by origin
            // time descending, so the next page starts from its timestamp. A null timestamp there
            // sets the cutoff to 0.
            cutoffTimestamp = querySnapshot.documents.last()
                .getLong("time_policy.origin_timestamp_in_mills") ?: 0L
        }

        return parsedAlertList
    }

    /**
     * Refresh the data in the LiveData
     *
     * @param isPaginationRequest if the refresh is used party of pagination rather than an initial load
     * @param tryLoadFromCache if we prefer to load the data from the local cache
     */
    suspend fun refresh(
        isPaginationRequest: Boolean,
        tryLoadFromCache: Boolean
    ){
        // Do not refresh the data if it is refreshing
        if (refreshing) {
            return
        }

        try {
            refreshing = true
            loadingLiveData.postValue(true)

            withContext(Dispatchers.IO) {

                val updatedDataset = ArrayList<WeatherAlert>().apply {
                    addAll(fetchAlerts(
                        isPaginationRequest = isPaginationRequest,
                        tryLoadFromCache = tryLoadFromCache
                    ))

                    // A pagination result is merged with the list already shown, while an initial
                    // load replaces it and starts again from a single header item.
                    if (isPaginationRequest) {
                        // Keep the existing items in the dataset (for pagination)
                        addAll(getAlertsLiveData().value!!)
                    } else {
                        // Add a header item to the dataset
                        add(WeatherAlert.Header())
                    }

                    // Reorder the dataset
                    if (size > 1)
                        // Sorting runs after merging, so the merged page and the existing items
                        // interleave by origin time. The header and empty items must sort to an
                        // acceptable place under this comparator.
                        sortWith(TimestampDescendingComparator())

                    // Show empty layout if no result update
                    if (size < 2)
                        // A size below 2 means only the header, or nothing, is present. For
                        // example, an initial load that fetches 0 alerts gives [Header] and then
                        // gets an Empty item.
                        add(WeatherAlert.Empty())
                }

                getAlertsLiveData().postValue(updatedDataset)
            }
        } finally {
            // This reset runs even when the fetch throws, so a failed call never leaves the
            // repository stuck in the refreshing state.
            refreshing = false
            loadingLiveData.postValue(false)
            // A cache load resets the cutoff to the initial sentinel, so the next request pages
            // from the newest alerts again. It does not continue from the cached page.
            if (tryLoadFromCache)
                cutoffTimestamp = 9999999999999
        }
    }

    /**
     * Show the LiveData for alertsLiveData
     */
    fun getAlertsLiveData() = alertsLiveData

    /**
     * Show the LiveData for loadingLiveData
     */
    fun getLoadingLiveData() = loadingLiveData

    companion object {
        // Collection Ref
        private val weatherAlertCollection = FirebaseFirestore.getInstance()
            .collection("WeatherAlerts")
    }
}
