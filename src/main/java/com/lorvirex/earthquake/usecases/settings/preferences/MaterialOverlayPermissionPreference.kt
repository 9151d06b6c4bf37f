/*
 * Shows a row asking for the draw-over-other-apps permission only while that permission is
 * missing. Tapping the row or its button sends the user to request it. Visibility is checked again
 * on each bind, so the row disappears once the permission is granted and the list binds again.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import logging.ErrorLogger
import device.DeviceBrand

class MaterialOverlayPermissionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    /**
     * Exceptions while binding are logged so the rest of the list keeps working.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        try {
            holder.bindOverlayState()
        } catch (exc: Exception) {
            exc.toString()
            ErrorLogger.logEx(exc)
        }
    }

    private fun PreferenceViewHolder.bindOverlayState() {
        // When the permission is granted, we'll hide the settings row.
        if (Settings.canDrawOverlays(this.itemView.context)) {
            this.itemView.visibility = View.GONE
        } else {
            this.itemView.visibility = View.VISIBLE
        }

        // The platform button1 and the whole row both start the same request; if the layout lacks
        // that button, the lookup yields null, the call throws, and the catch in bind logs it
        // before the row click is set.
        this.itemView.findViewById<Button>(android.R.id.button1)
            .setOnClickListener { view -> openPermissionFromButton(view) }
        this.itemView.setOnClickListener { view -> openPermissionFromRow(view) }
    }

    companion object {

        private fun PreferenceViewHolder.openPermissionFromButton(view: View) {
            DeviceBrand.requestOverlayPermission(this.itemView.context)
        }

        private fun PreferenceViewHolder.openPermissionFromRow(view: View) {
            DeviceBrand.requestOverlayPermission(this.itemView.context)
        }

    }
}
