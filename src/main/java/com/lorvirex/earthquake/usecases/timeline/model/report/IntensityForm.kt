/*
 * Scores a felt-intensity questionnaire and turns it into a Firestore copy. getComputedIntensity
 * adds up the weighted answers and maps the total onto an Intensity, using thresholds read as JSON
 * from remote config. toDbForm walks sections, questions and options through the private build
 * helpers to produce IntensityFormDb. The helpers share no state, and each returns a fresh list or
 * map.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import android.os.Parcelable
import androidx.annotation.Keep
import logging.ErrorLogger
import com.lorvirex.earthquake.usecases.common.Intensity
import app.serialization.JsonProvider
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import java.util.Date

@Serializable
@Keep
@Parcelize
data class IntensityForm(
    val id: String,
    @SerialName("timestamp")
    val lastUpdateTimestamp: Long,
    val sections: MutableList<IntensityFormSection>
) : Parcelable {

    /**
     * Never throws: failing to read, decode or validate the criteria is reported and gives
     * IMPERCEPTIBLE, the same result as a total below every threshold.
     */
    fun getComputedIntensity(): Intensity {
        return try {
            var totalWeight = 0.0
            // Each answered question adds its option weight times the section weighing, and
            // unanswered questions add 0; for example, weights 2.0 and 1.0 in a section weighted
            // 1.5 give 4.5.
            sections.forEach { section ->
                section.questions.forEach { question ->
                    totalWeight += ((question.answerOption?.weight ?: 0.0) * section.weighing)
                }
            }
            val formCriteriaJson =
                RemoteConfigHelper.getString(UiStringKey.INTENSITY_REPORT_CRITERIA)
            val criteria = JsonProvider.json.decodeFromString(IntensityFormCriteria.serializer(), formCriteriaJson)
            // Both checks throw IllegalStateException, which the catch turns into IMPERCEPTIBLE;
            // keys are matched against validIntensities by their value property.
            check(criteria.minWeightPerIntensity.isNotEmpty()) { "criteria.minWeightPerIntensity is empty" }
            // Every valid intensity must have a minimum weight configured
            check(validIntensities.fold(true) { acc, intensity ->
                acc && criteria.minWeightPerIntensity.keys.any { it.value == intensity.value }
            }) { "criteria.minWeightPerIntensity is incomplete: $criteria" }
            var computedIntensity = Intensity.IMPERCEPTIBLE
            // Every entry whose threshold the total reaches overwrites the result, so the last
            // such entry in map order wins; with LIGERO 1.0 then MODERADO 3.0, a total of 3.5
            // gives MODERADO.
            criteria.minWeightPerIntensity.forEach {
                if (totalWeight >= it.value) {
                    computedIntensity = it.key
                }
            }
            computedIntensity
        } catch (e: Exception) {
            ErrorLogger.report(e)
            Intensity.IMPERCEPTIBLE
        }
    }

    /**
     * The epoch-millisecond timestamp becomes a Date, and the nested sections are rebuilt as new
     * Db objects.
     */
    fun toDbForm() = IntensityFormDb(
        id = id,
        lastUpdateTimestamp = Date(lastUpdateTimestamp),
        sections = buildSections(this)
    )

    companion object {
        private const val TAG = "IntensityForm"

        val validIntensities = listOf(
            Intensity.LIGERO, Intensity.MODERADO, Intensity.FUERTE,
            Intensity.VIOLENTO, Intensity.EXTREMO
        )

        /** Every intensity a felt report can give, each with its own heatmap collection. */
        fun intensities(): List<Intensity> = Intensity.entries.filter { it != Intensity.IMPERCEPTIBLE }
    }
}

/**
 * Keeps the form's order of sections, and likewise of questions and options.
 */
private fun buildSections(form: IntensityForm): List<IntensityFormSectionDb> {
    val sections = mutableListOf<IntensityFormSectionDb>()
    form.sections.forEach { section ->
        sections.add(
            IntensityFormSectionDb(
                id = section.id,
                weighing = section.weighing,
                displayName = section.displayName,
                questions = buildQuestions(section),
                showCriteria = buildCriteria(section.showCriteria)
            )
        )
    }
    return sections
}

private fun buildQuestions(section: IntensityFormSection): List<IntensityFormQuestionDb> {
    val questions = mutableListOf<IntensityFormQuestionDb>()
    section.questions.forEach { question ->
        questions.add(
            IntensityFormQuestionDb(
                id = question.id,
                displayName = question.displayName,
                options = buildOptions(question),
                showCriteria = buildCriteria(question.showCriteria),
                answerOption = buildAnswer(question)
            )
        )
    }
    return questions
}

private fun buildOptions(question: IntensityFormQuestion): List<IntensityFormQuestionOptionDb> {
    val options = mutableListOf<IntensityFormQuestionOptionDb>()
    question.options.forEach { option ->
        options.add(
            IntensityFormQuestionOptionDb(
                id = option.id,
                weight = option.weight,
                displayName = option.displayName,
                showCriteria = buildCriteria(option.showCriteria)
            )
        )
    }
    return options
}

/**
 * A null criteria stays null instead of becoming an empty object.
 */
private fun buildCriteria(showCriteria: IntensityFormShowCriteria?): IntensityFormShowCriteriaDb? {
    showCriteria ?: return null
    return IntensityFormShowCriteriaDb(
        minDistancePerMagnitude = buildMap(showCriteria.minDistancePerMagnitude),
        minDistancePerIntensity = buildMap(showCriteria.minDistancePerIntensity)
    )
}

/**
 * Keys of any type become their toString() text, and when two keys share a text the later one
 * overwrites the earlier.
 */
private fun buildMap(map: Map<*, Int>): Map<String, Int> {
    val thisMap = mutableMapOf<String, Int>()
    map.forEach {
        thisMap[it.key.toString()] = it.value
    }
    return thisMap
}

/**
 * Takes id and weight from the chosen option, but displayName and showCriteria from the question;
 * an unanswered question gives null.
 */
private fun buildAnswer(question: IntensityFormQuestion): IntensityFormQuestionOptionDb? {
    val answerOption = question.answerOption ?: return null
    return IntensityFormQuestionOptionDb(
        id = answerOption.id,
        weight = answerOption.weight,
        displayName = question.displayName,
        showCriteria = buildCriteria(question.showCriteria)
    )
}
