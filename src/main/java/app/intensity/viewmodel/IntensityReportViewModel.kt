/*
 * Loads crowd-sourced intensity reports for an event from Firestore, sorts them into four heatmap
 * layers, and tracks whether the current user has already filed a report. updateHeatmap calls
 * queryFeatures, which starts one server query per intensity level and awaits them all. It then
 * passes them to collectReportFeatures, which decodes each document into a feature tagged with its
 * level. Observers see results only through the three LiveData fields, which are updated with
 * postValue so the suspend functions can run off the main thread. The useLogCollection flag picks
 * one of the two Firestore trees in the companion object, and saveIntensityReport uses the same
 * choice to link a saved report to its event.
 */
package app.intensity.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.lorvirex.earthquake.usecases.common.GeoJsonFeatureGeometryPoint
import com.lorvirex.earthquake.usecases.common.GeoJsonFeaturePointsWithIntProperties
import com.lorvirex.earthquake.usecases.common.GeoJsonFeaturePointsWithIntPropertiesCollection
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.common.IntensityHeatmapFeature
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import com.lorvirex.earthquake.usecases.timeline.model.heatmap.IntensityReportFeature
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityForm
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityReport
import heatmap.IntensityTask
import app.serialization.JsonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject

internal class IntensityReportViewModel : ViewModel() {

    companion object {
        /**
         * These references are built once and shared by every instance; a TimelineEventType id
         * then selects the event document under either tree.
         */
        private val logCollection = FirebaseFirestore.getInstance()
            .collection("SASSLARealTimeAPI")
            .document("Events")
            .collection("Log")

        private val recordCollection = FirebaseFirestore.getInstance()
            .collection("EarthquakeRecords")
            .document("Mixed")
            .collection("Events")
    }

    /**
     * Heatmap data
     */
    private var heatmap: IntensityHeatmapFeature? = null
    /**
     * These backing fields only seed the LiveData below; later changes are posted to the LiveData
     * directly.
     */
    private var reportSaving: Boolean = false
    private var loading: Boolean = false
    /**
     * Set for the whole of updateHeatmap so that a second call returns at once while one is still
     * running.
     */
    private var heatmapInProgress: Boolean = false

    @JvmField val heatmapData = MutableLiveData<IntensityHeatmapFeature?>(heatmap)
    @JvmField val reportSavingState = MutableLiveData(reportSaving)
    @JvmField val loadingState = MutableLiveData(loading)

    private suspend fun queryFeatures(
        timelineEventType: TimelineEventType,
        useLogCollection: Boolean,
    ): List<IntensityReportFeature> {
        val allTasks = mutableListOf<IntensityTask>()
        // Each level gets its own query with an equal share of a 5000-document cap; with 9 levels
        // that is 5000 / 9 = 555 each, 4995 in total, because the division is integer.
        IntensityForm.intensities().forEach { intensity ->
            val collectionTask = if (useLogCollection) {
                logCollection.document(timelineEventType.id)
                    .collection("IntensityHeatmap").document("features")
                    .collection(intensity.serialName)
                    .limit(5000 / IntensityForm.intensities().size.toLong())
            } else {
                recordCollection.document(timelineEventType.id)
                    .collection("IntensityHeatmap").document("features")
                    .collection(intensity.serialName)
                    .limit(5000 / IntensityForm.intensities().size.toLong())
            }.get(Source.SERVER)
            allTasks.add(IntensityTask(intensity, collectionTask))
        }

        return try {
            // All queries are started before any await, so they run concurrently; if any one await
            // throws, the whole result becomes an empty list rather than a partial one.
            allTasks.forEach { intensityTask -> intensityTask.task.await() }
            collectReportFeatures(allTasks)
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    private fun collectReportFeatures(allTasks: List<IntensityTask>): List<IntensityReportFeature> {
        val features = mutableListOf<IntensityReportFeature>()
        allTasks.forEach { intensityTask ->
            if (!intensityTask.task.isSuccessful) {
                return@forEach
            }
            if (intensityTask.task.result.isEmpty) return@forEach

            intensityTask.task.result
                .forEach { document ->
                    if (!document.exists()) return@forEach
                    try {
                        // The Firestore field map is rebuilt as a JsonObject so the kotlinx
                        // deserializer can decode it; id and intensity are then taken from the
                        // document id and the query's level, not from the payload.
                        val json = buildJsonObject(builderAction = {
                            for (entry in document.data) {
                                put(entry.key, JsonProvider.toJsonElement(entry.value))
                            }
                        }).toString()
                        JsonProvider.json.decodeFromString<IntensityReportFeature>(json)
                            .also {
                                it.id = document.id
                                it.intensity = intensityTask.intensity
                                features.add(it)
                            }
                    } catch (error: Exception) {
                        // Documents that cannot be parsed are skipped
                    }
                }
        }

        return features
    }

    /**
     * Posts true if the user's report document for this event exists and false if it does not; the
     * path is the same one saveIntensityReport writes, so a saved report shows as true.
     */
    suspend fun loadUserIntensityReports(timelineEventType: TimelineEventType, uid: String) {
        val userIntensityReports = FirebaseFirestore.getInstance()
            .collection("Users")
            .document(uid)
            .collection("IntensityReports")
            .document(timelineEventType.id)
            .get()
        try {
            withContext(Dispatchers.IO) {
                val result = userIntensityReports.await()
                reportSavingState.postValue(result.exists())
            }
        } catch (e: Exception) {
            // The saving state stays unchanged when the lookup fails
        }
    }

    fun getHeatmapData() = heatmapData

    suspend fun updateHeatmap(timelineEventType: TimelineEventType, useLogCollection: Boolean) {
        // Builds a GeoJSON point with longitude first, as GeoJSON requires, and the level as its
        // only property; the !! relies on collectReportFeatures having set intensity.
        fun IntensityReportFeature.toPointFeature() = GeoJsonFeaturePointsWithIntProperties(
            "Feature",
            GeoJsonFeatureGeometryPoint("Point", listOf(coordinate.longitude, coordinate.latitude)),
            mapOf("level" to intensity!!.level)
        )

        // Only one heatmap update runs at a time
        if (heatmapInProgress) return
        try {
            heatmapInProgress = true
            loadingState.postValue(true)
            val list = withContext(Dispatchers.IO) {
                queryFeatures(timelineEventType, useLogCollection)
            }
            // Four empty layers that the loop fills.
            val featureCollection = IntensityHeatmapFeature(
                GeoJsonFeaturePointsWithIntPropertiesCollection(
                    type = "FeatureCollection",
                    features = mutableListOf()
                ),
                GeoJsonFeaturePointsWithIntPropertiesCollection(
                    type = "FeatureCollection",
                    features = mutableListOf()
                ),
                GeoJsonFeaturePointsWithIntPropertiesCollection(
                    type = "FeatureCollection",
                    features = mutableListOf()
                ),
                GeoJsonFeaturePointsWithIntPropertiesCollection(
                    type = "FeatureCollection",
                    features = mutableListOf()
                )
            )
            // Two levels each go to weak, moderate and strong, and three go to extreme, so a
            // FUERTE report lands in strong; any level not listed is dropped.
            list.forEach { intensityReportFeature ->
                when (intensityReportFeature.intensity) {
                    Intensity.MUY_LIGERO ->
                        featureCollection.weak.features.add(intensityReportFeature.toPointFeature())
                    Intensity.LIGERO ->
                        featureCollection.weak.features.add(intensityReportFeature.toPointFeature())
                    Intensity.MODERADO ->
                        featureCollection.moderate.features.add(intensityReportFeature.toPointFeature())
                    Intensity.MODERADO_FUERTE ->
                        featureCollection.moderate.features.add(intensityReportFeature.toPointFeature())
                    Intensity.FUERTE ->
                        featureCollection.strong.features.add(intensityReportFeature.toPointFeature())
                    Intensity.MUY_FUERTE ->
                        featureCollection.strong.features.add(intensityReportFeature.toPointFeature())
                    Intensity.VIOLENTO ->
                        featureCollection.extreme.features.add(intensityReportFeature.toPointFeature())
                    Intensity.MUY_VIOLENTO ->
                        featureCollection.extreme.features.add(intensityReportFeature.toPointFeature())
                    Intensity.EXTREMO ->
                        featureCollection.extreme.features.add(intensityReportFeature.toPointFeature())
                    else -> Unit
                }
            }
            // Because queryFeatures turns failures into an empty list, a failed load still posts a
            // heatmap, but with all four layers empty.
            heatmapData.postValue(featureCollection)
        } finally {
            // This runs in finally, so the guard and the loading flag are reset even on an
            // exception or coroutine cancellation.
            heatmapInProgress = false
            loadingState.postValue(false)
        }
    }

    fun getReportSavingState() = reportSavingState

    fun getLoadingState() = loadingState

    suspend fun saveIntensityReport(
        intensityReport: IntensityReport,
        timelineEventType: TimelineEventType,
        useLogCollection: Boolean,
    ) {
        val reportDocument = FirebaseFirestore.getInstance().collection("Users")
            .document(intensityReport.uid).collection("IntensityReports").document(timelineEventType.id)

        // The report stores a reference to the event document in whichever tree the heatmap was
        // read from.
        intensityReport.eventReference = if (useLogCollection) {
            logCollection.document(timelineEventType.id)
        } else {
            recordCollection.document(timelineEventType.id)
        }
        try {
            // The state is set to true before the write finishes and goes back to false only if
            // the write throws.
            reportSavingState.postValue(true)
            withContext(Dispatchers.IO) {
                val result = reportDocument.set(intensityReport).await()
                Log.d("EqwViewModel", "postIntensityReport returning: $result")
            }
        } catch (e: Exception) {
            reportSavingState.postValue(false)
        }
    }
}
