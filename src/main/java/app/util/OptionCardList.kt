/*
 * Builds a single-choice list of checkable cards for one form question. For each question, reset
 * must run first: it stores the question id, forgets the old cards and empties the container. Each
 * addOption call then appends one card. A click unchecks every card in the list, checks the
 * clicked one and reports the question id and option the card was built with.
 */
package app.util

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.lorvirex.earthquake.usecases.timeline.model.report.IntensityFormQuestionOption
import ui.ViewUtils

/**
 * Draws the options of one form question as cards in [container]. Tapping a card checks it alone
 * and reports the question's id with the chosen option to [onSelected].
 */
class OptionCardList(
    private val activity: Activity,
    private val container: ViewGroup,
    private val onSelected: (String, IntensityFormQuestionOption) -> Unit
) {
    /**
     * Stays empty until reset is called, so cards added before any reset report an empty id.
     */
    private var questionId = ""
    /**
     * Holds only the cards added since the last reset; each click handler walks this list to leave
     * exactly one card checked.
     */
    private val cards = mutableListOf<MaterialCardView>()

    /** Clears the cards of the previous question. */
    fun reset(questionId: String) {
        this.questionId = questionId
        cards.clear()
        container.removeAllViews()
    }

    /** Adds a card for [option]; it shows checked when it is the stored [answer]. */
    fun addOption(option: IntensityFormQuestionOption, displayName: String, answer: IntensityFormQuestionOption?) {
        // 12 dp in pixels, used as the text padding and halved for the top and bottom margins, so
        // two stacked cards end up 6 + 6 = 12 dp apart.
        val padding = ViewUtils.dpToPx(12f, activity)
        val card = MaterialCardView(activity).apply {
            isCheckable = true
            isChecked = answer != null && answer.id == option.id
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(0, padding / 2, 0, padding / 2) }
            addView(TextView(activity).apply {
                text = displayName
                setPadding(padding, padding, padding, padding)
            })
        }
        // Captured now, so every click on this card reports the question it was built for.
        val id = questionId
        card.setOnClickListener {
            cards.forEach { it.isChecked = it === card }
            onSelected(id, option)
        }
        cards.add(card)
        container.addView(card)
    }
}
