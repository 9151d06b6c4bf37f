/*
 * Fills a card row with a status message and an action button whose label depends on the
 * preference key. Only eew_non_critical_preference reads a stored flag: true or unset gives the
 * enabled message in the ok colour, and false gives the disabled message in the disabled colour.
 * Every other key shows the enabled message. The button gets a label and click handler only when
 * an intent is set, and a click starts that intent.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import app.resources.StringResourceIds
import com.lorvirex.earthquake.R.id as ViewIds

class MaterialCardWithActionButtonPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    private fun update(holder: PreferenceViewHolder) {
        var message: TextView?
        var button: Button?

        message = holder.findViewById(android.R.id.message) as? TextView
        if (message != null) {
            // Example: eew_non_critical_preference with the flag stored as false gives the
            // disabled message, while eew_preference ignores the flag and shows enabled.
            if (key == "eew_non_critical_preference") {
                // The default of true means a missing stored value counts as enabled.
                if (PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, true)) {
                    message.text = holder.itemView.context.getText(StringResourceIds.alertsEnabledMessage)
                    message.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.okColor
                        )
                    )
                } else {
                    message.text = holder.itemView.context.getText(StringResourceIds.alertsDisabledMessage)
                    message.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            ColorResourceIds.disabledTextColor
                        )
                    )
                }
            } else {
                message.text = holder.itemView.context.getText(StringResourceIds.alertsEnabledMessage)
                message.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        ColorResourceIds.okColor
                    )
                )
            }
        }
        button = holder.findViewById(ViewIds.actionButton) as? Button
        if (button != null) {
            // Without an intent the button keeps the text and listener it already had, since
            // nothing here resets them.
            if (intent != null) {
                val buttonText: String?
                // Alert preferences get their own action label; every other key uses the default one.
                when (key) {
                    "eew_preference", "eas_preference", "eew_non_critical_preference" -> buttonText =
                        holder.itemView.context.getString(StringResourceIds.alertSettingsAction)
                    else -> buttonText = holder.itemView.context.getString(StringResourceIds.defaultCardAction)
                }
                button.setText(buttonText)
                // The listener reads card.intent when clicked, so an intent changed after binding
                // is the one started.
                button.setOnClickListener {
                    openActivityFromCard(holder, this, it)
                }
            }
        }
    }

    private fun openActivityFromCard(holder: PreferenceViewHolder, card: MaterialCardWithActionButtonPreference, view: View?) {
        holder.itemView.context.startActivity(card.intent)
    }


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
