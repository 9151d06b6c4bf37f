/*
 * Runs a step-by-step intensity questionnaire in a bottom sheet. setupForm decodes the form
 * template from remote config, prunes sections, questions and options whose show criteria fail for
 * the event and the user's distance, and wires the buttons. Next and back presses move two
 * cursors, sectionIndex and questionIndex, through the pruned form; showSection only records the
 * current section, while showQuestion redraws the option cards. Picking an option writes it into
 * the form at those cursors, and pressing next past the last question of the last section hands
 * the form and its computed intensity to the hosting activity.
 */
package vm

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.lorvirex.earthquake.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityForm
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityFormCriteria
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityFormQuestion
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityFormSection
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityFormShowCriteria
import com.lorvirex.earthquake.usecases.timeline.ui.TimelineEventDetailActivity
import app.binding.ButtonDialogBinding
import logging.ErrorLogger
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import app.serialization.JsonProvider
import app.util.OptionCardList

/**
 * This bottom sheet contains the intensity report form flow for the Timeline Events.
 */
class IntensityReportSheet : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; safeBinding throws if it is read outside
     * that window.
     */
    private var binding: ButtonDialogBinding? = null
    private val safeBinding get() = binding!!

    /**
     * Built in setupForm; its callback reports the chosen option together with the id of the
     * question it was drawn for.
     */
    private var formRenderer: OptionCardList? = null

    /**
     * Both cursors start at -1, meaning nothing is shown yet, so the first advance moves each to
     * 0. questionIndex is reset to -1 when a section runs out of questions, and set to the
     * section's size when moving back into a section, so the next step lands on that section's
     * first or last question.
     */
    private var sectionIndex = -1
    private var questionIndex = -1
    private var currentSection: IntensityFormSection? = null
    private var currentQuestion: IntensityFormQuestion? = null
    private var form: IntensityForm? = null
    private var criteria: IntensityFormCriteria? = null

    /**
     * Scrolls to the top, shows the question text and rebuilds the option cards under the
     * question's id; only the option whose id matches the stored answer is passed that answer, and
     * the rest get null.
     */
    private fun showQuestion(question: IntensityFormQuestion) {
        currentQuestion = question

        safeBinding.scrollView.scrollTo(0, 0)

        safeBinding.bodyText.text = question.displayName

        // always default to disable button as user has to select 1 later
        safeBinding.secondaryButton.isEnabled = false

        formRenderer?.run {
            reset(question.id)
            question.options.forEach {
                if (it.id == question.answerOption?.id) {
                    addOption(it, it.displayName, question.answerOption)
                } else {
                    addOption(it, it.displayName, null)
                }
            }
        }
    }

    /**
     * Only records the section; questions are drawn by advanceQuestion and moveBackQuestion, which
     * read currentSection.
     */
    private fun showSection(section: IntensityFormSection) {
        currentSection = section
    }

    private fun setupForm() {
        safeBinding.primaryButton.setOnClickListener {
            // this button closes the sheet,
            // not to be confused by the cancel button to
            // navigate to the previous question
            dismiss()
        }

        try {
            // The safe casts turn a missing or wrongly typed argument into null, which closes the
            // sheet before any form is built.
            val event = arguments?.get("com.lorvirex.earthquake.usecases.timeline.ui.TIMELINE_EVENT_EXTRA") as? TimelineEventType
            val distance = arguments?.get("com.lorvirex.earthquake.usecases.timeline.ui.modal.DISTANCE_USER_EPICENTER_ARGUMENT") as? Int
            if (event == null || distance == null) {
                dismiss()
                return
            }

            val formJson = JsonProvider.json.decodeFromString(
                IntensityForm.serializer(),
                RemoteConfigHelper.getString(UiStringKey.INTENSITY_REPORT_FORM_TEMPLATE)
            )

            form = formJson.copy()

            // Loops run over toList snapshots, so removing items from the live lists inside them
            // does not disturb the iteration. A section whose criteria fail is removed from form,
            // while questions and options are pruned on the objects reached through formJson.
            for (section in formJson.sections.toList()) {
                if (section.showCriteria != null && !shouldShowCriteria(
                        event,
                        distance,
                        section.showCriteria
                    )
                ) {
                    form?.sections?.remove(section)
                }

                for (question in section.questions.toList()) {
                    // this block removes unnecessary questions/options based on the situation / value at runtime
                    if (question.showCriteria != null && !shouldShowCriteria(
                            event,
                            distance,
                            question.showCriteria
                        )
                    ) {
                        section.questions.remove(question)
                    }

                    // remove option that does not match criteria
                    for (option in question.options.toList()) {
                        if (option.showCriteria != null && !shouldShowCriteria(
                                event,
                                distance,
                                option.showCriteria
                            )
                        ) {
                            question.options.remove(
                                option
                            )
                        }
                    }
                }
            }

            criteria = JsonProvider.json.decodeFromString(
                IntensityFormCriteria.serializer(),
                RemoteConfigHelper.getString(UiStringKey.INTENSITY_REPORT_CRITERIA)
            )

            formRenderer = OptionCardList(
                requireActivity(),
                safeBinding.buttonRow,
            ) { questionId, option ->
                val currentQuestion = currentQuestion
                // The answer is stored only when the callback's question id matches the question
                // on screen, so a callback for any other question is ignored. The slot is found
                // through the two cursors, which point at the question showQuestion last drew.
                if (currentQuestion?.id == questionId) {
                    // if question is not null/ missing, set the answer
                    form?.run {
                        sections[sectionIndex].questions[questionIndex].answerOption = option
                        safeBinding.secondaryButton.isEnabled = true
                    }
                }
            }
        } catch (ex: Exception) {
            // Any decoding or lookup failure is logged and the sheet closes instead of showing a
            // partly built form.
            ErrorLogger.log(ex)
            dismiss()
            return
        }

        // After pruning, a form with no sections has nothing to ask, so the sheet closes.
        if (form?.sections?.isEmpty() == true) {
            dismiss()
            return
        }

        // sum all the questions in the entire form
        // this gives the total amount so we can show the user
        // how many questions they need to answer
        var numOfQuestions = 0
        // Counts the questions left after pruning; sections with 2 and 3 questions give 5 in the
        // instruction text.
        form?.sections?.forEach {
            it.questions.forEach {
                numOfQuestions++
            }
        }

        safeBinding.bodyText.text = requireActivity().resources.getString(
            R.string.INTENSITY_REPORT_FORM_FIRST_INSTRUCTION,
            numOfQuestions.toString()
        )

        // Back steps to the previous question; at a section's first question it moves to the
        // previous section and then onto its last question, for example index 2 when that section
        // has 3 questions. Before the first next press, currentSection is null and sectionIndex is
        // -1, so moveBackSection fails and the sheet closes.
        safeBinding.cancelButton.setOnClickListener {
            if (currentSection != null) {
                val moved = moveBackQuestion()
                if (!moved) {
                    val moved = moveBackSection()
                    if (moved) {
                        moveBackQuestion()
                    } else {
                        dismiss()
                    }
                }
            } else {
                val moved = moveBackSection()
                if (moved) {
                    moveBackQuestion()
                } else {
                    dismiss()
                }
            }
        }

        // Next moves to the following question, then to the first question of the next section,
        // because advanceQuestion has reset questionIndex to -1. The first press, with
        // currentSection still null, moves both cursors from -1 to 0. Past the last question of
        // the last section, the form is submitted, a toast confirms it and the sheet closes.
        safeBinding.secondaryButton.setOnClickListener {
            // submits forms
            if (currentSection != null) {
                val moved = advanceQuestion()
                if (!moved) {
                    val sectionAdvanced = advanceSection()
                    if (sectionAdvanced) {
                        advanceQuestion()
                    } else {
                        // If the host is not a TimelineEventDetailActivity, the safe cast yields
                        // null and nothing is submitted, though the toast still shows.
                        val activity = requireActivity() as? TimelineEventDetailActivity

                        activity?.submitIntensityReport(
                            true,
                            form!!.getComputedIntensity(),
                            form!!
                        )

                        Toast.makeText(
                            requireActivity(),
                            requireActivity().resources.getString(R.string.INTENSITY_REPORT_SUCCESSFULLY_SUBMITTED),
                            Toast.LENGTH_LONG
                        ).show()

                        dismiss()
                    }
                }
            } else {
                // try to advance
                val advanced = advanceSection()
                if (advanced) {
                    advanceQuestion()
                } else {
                    dismiss()
                }
            }
        }
    }

    /**
     * Returns true after drawing the next question of the current section. At the end, for example
     * index 2 in a 3-question section, it resets questionIndex to -1 and returns false so the
     * caller can move on to the next section.
     */
    private fun advanceQuestion(): Boolean {
        val section = currentSection
        if (section != null) {
            val nextQuestionIndex = questionIndex + 1
            return if (nextQuestionIndex <= section.questions.size - 1) {
                questionIndex++
                showQuestion(section.questions[questionIndex])
                true
            } else {
                // no more questions for this particular section
                questionIndex = -1
                false
            }
        }
        return false
    }

    /**
     * Returns false without changing questionIndex when already at index 0, or when no section is
     * current.
     */
    private fun moveBackQuestion(): Boolean {
        val section = currentSection
        if (section != null) {
            val nextQuestionIndex = questionIndex - 1
            return if (nextQuestionIndex >= 0) {
                questionIndex--
                showQuestion(section.questions[questionIndex])
                true
            } else {
                false
            }
        }
        return false
    }

    /**
     * Moves sectionIndex forward only while a next section exists and leaves questionIndex alone,
     * which the caller's following advanceQuestion relies on being -1.
     */
    private fun advanceSection(): Boolean {
        val nextSectionIndex = sectionIndex + 1
        return if (nextSectionIndex <= form!!.sections.size - 1) {
            sectionIndex++
            showSection(form!!.sections[sectionIndex])
            true
        } else {
            false
        }
    }

    private fun moveBackSection(): Boolean {
        val nextSectionIndex = sectionIndex - 1
        return if (nextSectionIndex >= 0) {
            sectionIndex--
            showSection(form!!.sections[sectionIndex])
            // One past the last question, so the caller's moveBackQuestion decrements onto the
            // last one.
            questionIndex = form!!.sections[sectionIndex].questions.size
            true
        } else {
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ButtonDialogBinding.inflate(inflater, container, false)

        setupForm()

        return safeBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy.
        binding = null
    }

    // expand sheet to make sure users can see it
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).also {
            it.setOnShowListener { di -> expandSheet(di) }
        }

    private fun expandSheet(dialogInterface: DialogInterface) {
        (dialogInterface as? BottomSheetDialog)
            ?.run {
                // Looks up the Material bottom sheet container inside the dialog; if it is absent,
                // the sheet keeps its default state.
                val sheet = findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                sheet?.let {
                    // expand some more
                    BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
    }

    /**
     * Eqw events are checked against minDistancePerIntensity and magnitude events against
     * minDistancePerMagnitude; any other type always shows. Each entry whose key is at or above
     * the event's value overwrites the result with distance <= limit, in the map's iteration
     * order, and an item with no matching entry shows. Example: entries level 3 → 50 and level 5 →
     * 200 with an event at level 2 and distance 100 match both, giving false then true, so the
     * item shows.
     */
    private fun shouldShowCriteria(
        type: TimelineEventType,
        distance: Int,
        criteria: IntensityFormShowCriteria,
    ): Boolean {
        if (type is TimelineEventType.Eqw) {
            // the last matching entry decides whether the item shows
            var shouldShow = true
            criteria.minDistancePerIntensity.forEach {
                if (type.event.intensity.level <= it.key.level) {
                    shouldShow = distance <= it.value
                }
            }
            return shouldShow
        } else if (type is TimelineEventType.Magnitude) {
            var shouldShow = true
            criteria.minDistancePerMagnitude.forEach {
                if (type.event.magnitude <= it.key) {
                    shouldShow = distance <= it.value
                }
            }
            return shouldShow
        }
        return true
    }

    companion object
}
