package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import logging.ErrorLogger

import utils.NightModeChecker

/**
 * Settings row shown only while the picture-in-picture permission is missing. Both the row and its
 * button open the system settings for it.
 */
class MaterialPipPermissionPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int = 0) : Preference(context, attrs, defStyle) {

    // Bind view
    private fun bindPipPermissionView(holder: PreferenceViewHolder) {
        // Set Visibility
        if (NightModeChecker.hasPipPermission(holder.itemView.context)) {
            // Checked on every bind, so the row hides only once the list rebinds after the
            // permission is granted.
            holder.itemView.visibility = View.GONE
        } else {
            // This is set back explicitly because a recycled holder may still be GONE from an
            // earlier bind.
            holder.itemView.visibility = View.VISIBLE
        }

        // Set on permission click
        holder.itemView
                .findViewById<Button>(android.R.id.button1)
                .setOnClickListener { onPermissionButtonClick(holder, it) }

        // Set on preference click
        holder.itemView
                .setOnClickListener { onPreferenceClick(holder, it) }
    }

    // Click listeners
    // OnPermissionButtonClick
    private fun onPermissionButtonClick(holder: PreferenceViewHolder, v: View) {
        val context = holder.itemView.context

        NightModeChecker.openPipSettings(context)
    }

    // OnPreferenceClick
    private fun onPreferenceClick(holder: PreferenceViewHolder, v: View) {
        val context = holder.itemView.context

        NightModeChecker.openPipSettings(context)
    }

    // Overrides
    // OnBindViewHolder
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Errors are logged and swallowed here so they don't propagate out of onBindViewHolder.
        try {
            this.bindPipPermissionView(holder)
        } catch (exception: Exception) {
            ErrorLogger.logError(exception)
        }
    }
}
