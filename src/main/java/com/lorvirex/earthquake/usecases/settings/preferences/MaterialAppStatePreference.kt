/*
 * Turns the state from AppStateManager into a status card, setting title, summary, icon, icon
 * background and the action button's label and colours for each handled state. Every handled state
 * points the inherited intent at the permission list screen. Each button handler starts that
 * intent through the row's context. CRITICAL and TIP make the button visible, while OK sets it
 * GONE but still configures it. update runs on every bind, and any exception is logged instead of
 * thrown.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.lorvirex.earthquake.usecases.common.AppState
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionListActivity
import logging.ErrorLogger
import app.resources.ColorResourceIds
import app.resources.DrawableResourceIds
import app.resources.StringResourceIds
import state.AppStateManager

class MaterialAppStatePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    private fun update(holder: PreferenceViewHolder) {
        var summary: TextView?
        var title: TextView?
        var icon: ImageView?
        var button: Button?
        var appState = AppStateManager.getAppState(holder.itemView.context)

        when (appState) {

            AppState.CRITICAL -> {
                // The handled states all aim the intent at the same screen and differ only in
                // texts, icons, colours and button visibility.
                intent = Intent(holder.itemView.context, PermissionListActivity::class.java)

                // as? gives null for a missing or differently typed view, so each such view is
                // skipped instead of failing the whole update.
                title = holder.findViewById(android.R.id.title) as? TextView
                if (title != null) {
                    title.setText(StringResourceIds.criticalStateTitle)
                }
                summary = holder.findViewById(android.R.id.summary) as? TextView
                if (summary != null) {
                    summary.setText(StringResourceIds.criticalStateSummary)
                }
                icon = holder.findViewById(android.R.id.icon) as? ImageView
                if (icon != null) {
                    // Background and image are both set in every state, so a recycled row never
                    // keeps the look of the state it showed before.
                    icon.setBackgroundResource(DrawableResourceIds.criticalIconBackground)
                    icon.setImageDrawable(ContextCompat.getDrawable(icon.context, DrawableResourceIds.criticalIcon))
                }
                button = holder.findViewById(android.R.id.button1) as? Button
                if (button != null) {
                    // Visibility is set in every state because the button may come from a row last
                    // bound as OK, where it was hidden.
                    button.visibility = View.VISIBLE
                    button.setText(StringResourceIds.criticalStateAction)
                    // Button colours come from a separate background and text pair for each state.
                    button.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.criticalButtonBackground
                        ))
                    button.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.criticalButtonText
                        ))
                    // Inside the lambda, this is the preference, so the handler reads its intent
                    // when clicked rather than when bound.
                    button.setOnClickListener {
                        openFromCriticalButton(holder, this, it)
                    }
                }

            }

            AppState.TIP -> {
                intent = Intent(holder.itemView.context, PermissionListActivity::class.java)

                title = holder.findViewById(android.R.id.title) as? TextView
                if (title != null) {
                    title.setText(StringResourceIds.tipStateTitle)
                }
                summary = holder.findViewById(android.R.id.summary) as? TextView
                if (summary != null) {
                    // TIP shares the default summary with OK; only CRITICAL has its own.
                    summary.setText(StringResourceIds.defaultStateSummary)
                }
                icon = holder.findViewById(android.R.id.icon) as? ImageView
                if (icon != null) {
                    icon.setBackgroundResource(DrawableResourceIds.tipIconBackground)
                    icon.setImageDrawable(ContextCompat.getDrawable(icon.context, DrawableResourceIds.tipIcon))
                }
                button = holder.findViewById(android.R.id.button1) as? Button
                if (button != null) {
                    button.visibility = View.VISIBLE
                    button.setText(StringResourceIds.permissionsAction)
                    button.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.tipButtonBackground
                        ))
                    button.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.tipButtonText
                        ))
                    // The tip button opens the same permission list as a tap on the row.
                    button.setOnClickListener {
                        openFromTipButton(holder, this, it)
                    }
                }

            }

            AppState.OK -> {
                intent = Intent(holder.itemView.context, PermissionListActivity::class.java)

                title = holder.findViewById(android.R.id.title) as? TextView
                if (title != null) {
                    title.setText(StringResourceIds.okStateTitle)
                }
                summary = holder.findViewById(android.R.id.summary) as? TextView
                if (summary != null) {
                    summary.setText(StringResourceIds.defaultStateSummary)
                }
                icon = holder.findViewById(android.R.id.icon) as? ImageView
                if (icon != null) {
                    icon.setBackgroundResource(DrawableResourceIds.okIconBackground)
                    icon.setImageDrawable(ContextCompat.getDrawable(icon.context, DrawableResourceIds.okIcon))
                }
                button = holder.findViewById(android.R.id.button1) as? Button
                if (button != null) {
                    // GONE removes the button from the layout; the label, colours and listener set
                    // below still apply while it is hidden.
                    button.visibility = View.GONE
                    button.setText(StringResourceIds.permissionsAction)
                    button.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.okButtonBackground
                        ))
                    button.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.okButtonText
                        ))
                    button.setOnClickListener {
                        openFromOkButton(holder, this, it)
                    }
                }

            }
        }
    }

    /**
     * Each open method starts the intent held by the preference at click time; the holder only
     * supplies a context, and the view argument is not read.
     */
    private fun openFromOkButton(holder: PreferenceViewHolder, state: MaterialAppStatePreference, it: View?) {
        holder.itemView.context.startActivity(state.intent)
    }

    private fun openFromCriticalButton(holder: PreferenceViewHolder, state: MaterialAppStatePreference, it: View?) {
        holder.itemView.context.startActivity(state.intent)
    }

    private fun openFromTipButton(holder: PreferenceViewHolder, state: MaterialAppStatePreference, it: View?) {
        holder.itemView.context.startActivity(state.intent)
    }


    /**
     * A failure while filling the card is logged, so it does not propagate out of binding.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        try {
            update(holder)
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.log(e)
        }
    }

    companion object
}
