/*
 * Holds one intensity-form question (id, display name, options, optional show criteria and
 * optional chosen answer) that can be converted to and from JSON through kotlinx.serialization or
 * passed through an Android Parcel. The Parcel form is hand-written: writeToParcel emits the
 * fields in a fixed order and CREATOR.createFromParcel reads them back in exactly that order, so a
 * change to one side must be mirrored in the other. answerOption is a var, so the chosen answer
 * can be set after construction.
 */
package com.lorvirex.earthquake.usecases.timeline.model.report

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Question data class.
 */

@Keep
@Serializable
data class IntensityFormQuestion(
        val id: String,
        @SerialName("display_name")
        val displayName: String,
        val options: MutableList<IntensityFormQuestionOption>,
        @SerialName("show_criteria")
        val showCriteria: IntensityFormShowCriteria? = null,
        @SerialName("answer_option")
        var answerOption: IntensityFormQuestionOption? = null
): Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeString(displayName)
                // The count goes before the options so the reader knows how many option records
                // follow; an empty list writes 0 and no records.
                dest.writeInt(options.size)
                options.forEach {
                        it.writeToParcel(dest, flags)
                }

                // Each nullable field is preceded by a flag, 1 when present and 0 when null,
                // because the reader otherwise cannot tell whether nested data follows.
                showCriteria?.let {
                        dest.writeInt(1)
                        it.writeToParcel(dest, flags)
                } ?: dest.writeInt(0)

                answerOption?.let {
                        dest.writeInt(1)
                        it.writeToParcel(dest, flags)
                } ?: dest.writeInt(0)
        }

        companion object {
                @JvmField
                val CREATOR = object: Parcelable.Creator<IntensityFormQuestion> {
                        override fun createFromParcel(source: Parcel): IntensityFormQuestion {
                                // Both strings were written from non-null properties, so these !!
                                // assertions hold as long as the read order matches the write
                                // order.
                                val id = source.readString()!!
                                val displayName = source.readString()!!
                                val optionsLen = source.readInt()
                                val options: MutableList<IntensityFormQuestionOption> = ArrayList(optionsLen)
                                (0 until optionsLen).forEach { _ ->
                                        val option: IntensityFormQuestionOption =
                                                parcelableCreator<IntensityFormQuestionOption>().createFromParcel(source)
                                        options.add(option)
                                }
                                // Flags are read in the order they were written, criteria then
                                // answer; for example, a 0 here skips straight to reading the
                                // answer flag.
                                val criteriaIfAny: IntensityFormShowCriteria? =
                                        source.readInt().takeIf { it != 0 }?.run {
                                                IntensityFormShowCriteria.CREATOR.createFromParcel(source)
                                        }

                                val optionIfAny: IntensityFormQuestionOption? =
                                        source.readInt().takeIf { it != 0 }?.run {
                                                parcelableCreator<IntensityFormQuestionOption>().createFromParcel(source)
                                        }

                                return IntensityFormQuestion(
                                        id,
                                        displayName,
                                        options,
                                        criteriaIfAny,
                                        optionIfAny
                                )
                        }

                        override fun newArray(size: Int): Array<IntensityFormQuestion?> = Array(size) { null }

                }
        }
}
