/*
 * Shows a radio group for choosing the earthquake widget type and records the choice in a
 * companion field shared by all instances. Binding resets that field to the largest type and
 * attaches a listener, and every checked change maps the radio id to a PreferenceKey.
 * EarthquakesWidgetActivity reads the field through getSelectedWidgetType when the user applies,
 * so the preference must have been bound before that call.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import logging.ErrorLogger

import com.lorvirex.earthquake.R.id as ViewIds

import app.preferences.PreferenceKey

class MaterialWidgetSettingsPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int = 0) : Preference(context, attrs, defStyle) {

    // Bind view
    private fun bindRadioGroup(holder: PreferenceViewHolder) {
        (holder.findViewById(ViewIds.radio_group_widget_type) as? RadioGroup)?.apply {
            // Reset to default type
            widgetType = PreferenceKey.EARTHQUAKE_WIDGET_LARGEST_PREFERENCE

            // Set Listener
            setOnCheckedChangeListener { radioGroup, id -> onWidgetTypeChanged(radioGroup, id) }
        }
    }

    // Click listeners
    // OnCheckedChange
    private fun onWidgetTypeChanged(radioGroup: RadioGroup, id: Int) {
        // Find id
        val radioButton = when (id) {
            // A radio id that is not listed, such as -1 when the group is cleared, falls back to
            // the largest type in the else branch below.
            ViewIds.radio_largest -> PreferenceKey.EARTHQUAKE_WIDGET_LARGEST_PREFERENCE
            ViewIds.radio_nearest -> PreferenceKey.EARTHQUAKE_WIDGET_NEAREST_PREFERENCE
            ViewIds.radio_all -> PreferenceKey.EARTHQUAKE_WIDGET_ALL_PREFERENCE
            else -> PreferenceKey.EARTHQUAKE_WIDGET_LARGEST_PREFERENCE
        }

        // Set widget type
        widgetType = radioButton
    }

    // Overrides
    // OnBindViewHolder
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The base binding runs before the radio group is looked up in the bound item view.
        super.onBindViewHolder(holder)

        try {
            // A missing or wrongly typed radio group is skipped through the safe cast, so the
            // stored type then keeps its previous value.
            this.bindRadioGroup(holder)
        } catch (exception: Exception) {
            // Errors are logged rather than thrown, so a failed bind leaves the shared type
            // unchanged.
            ErrorLogger.logError(exception)
        }
    }

    // Companion object
    companion object {
        // Variables
        private var widgetType = PreferenceKey.EARTHQUAKE_WIDGET_LARGEST_PREFERENCE

        // Accessor
        fun getSelectedWidgetType() = this.widgetType
    }
}
