/*
 * Fills a settings row with the stored main location's name and a status icon, and points the
 * row's intent at either the location screen or the permission request screen. Which screen
 * depends on location permission. Every bind calls update, which reads LocationStore,
 * PreferenceStore and DeviceBrand afresh. The row therefore follows current permissions and the
 * stored location, and any exception is logged instead of propagated.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.lorvirex.earthquake.MainLocationSelectionActivity as MainLocationActivity
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionRequestActivity
import device.DeviceBrand
import app.location.LocationStore
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.DrawableResourceIds
import app.resources.StringResourceIds

class MaterialAppLocationPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    /**
     * Read on every access, so a change to the manual flag shows on the next bind.
     */
    private val isMainLocationManual: Boolean
        get() {
            return PreferenceStore.getBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY, false)
        }

    private fun update(holder: PreferenceViewHolder) {
        var icon: ImageView?
        var title: TextView?
        val hasLocationPermission = DeviceBrand.hasLocationPermission(false, holder.itemView.context)
        if (hasLocationPermission) {
            // The location screen shows the held main location, handed to it in these extras.
            val (city, address) = LocationStore.getAddress()
            val (latitude, longitude) = LocationStore.getLastLocation()
            // Assigning the inherited intent makes a tap on the row start this screen, since
            // Preference starts its intent when no click listener handles the click.
            intent = Intent(holder.itemView.context, MainLocationActivity::class.java)
                .putExtra("location-id", "").putExtra("location-address", address).putExtra("location-admin-area", city)
                .putExtra("location-latitude", latitude).putExtra("location-longitude", longitude)
        } else {
            intent = Intent(holder.itemView.context, PermissionRequestActivity::class.java)
        }

        title = holder.findViewById(android.R.id.title) as? TextView
        if (title != null) {
            // Element 0 is the same value destructured as city above, and an empty string falls
            // back to the no-location title.
            val address = LocationStore.getAddress()[0]
            if (address != "") {
                title.text = address
            } else {
                title.text = holder.itemView.context.resources.getString(StringResourceIds.noLocationTitle)
            }
        }
        icon = holder.findViewById(android.R.id.icon) as? ImageView
        if (icon != null) {
            // Example: permission granted, no background access and the manual flag false gives
            // the warning icon. The same case with the manual flag true gives the ok icon. With
            // permission and background access both present, the ok icon shows whatever the flag.
            if ((!hasLocationPermission || !DeviceBrand.hasBackgroundAccess()) && !isMainLocationManual) {
                icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, DrawableResourceIds.locationWarningIcon))
            } else {
                icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, DrawableResourceIds.locationOkIcon))
            }
        }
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
