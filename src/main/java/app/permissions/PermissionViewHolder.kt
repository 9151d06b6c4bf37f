/*
 * Binds one PermissionUiContainer into a RecyclerView row: an icon with a fixed tint, a title, a
 * summary, a text shown only for critical permissions, and two buttons. Clicks forward the row's
 * Permission type to the callbacks passed to the constructor, so whoever creates the holder
 * decides what each button does.
 */
package app.permissions

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.resources.ColorResourceIds
import app.resources.StringResourceIds

import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.permissions.model.PermissionUiContainer

class PermissionViewHolder(
    private val view: View,
    private val onClickAction: (Permission) -> Unit,
    private val onClickSecondaryAction: (Permission) -> Unit,
) : RecyclerView.ViewHolder(view) {
    /**
     * The views are looked up once per holder and reused on every bind.
     */
    private val iconView = view.findViewById<ImageView>(android.R.id.icon)
    private val titleView = view.findViewById<TextView>(android.R.id.title)
    private val summaryView = view.findViewById<TextView>(android.R.id.summary)
    private val textView = view.findViewById<TextView>(android.R.id.text1)
    private val primaryButton = view.findViewById<Button>(ColorResourceIds.primary_action_button)
    private val secondaryButton = view.findViewById<Button>(ColorResourceIds.secondary_action_button)

    fun bind(permission: PermissionUiContainer) {
        iconView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, StringResourceIds.permission_icon_tint))
        iconView.setImageResource(permission.resId)
        titleView.text = permission.title
        summaryView.text = permission.description
        textView.visibility = if (permission.isCritical) View.VISIBLE else View.GONE

        // The listeners are replaced on each bind, so a recycled holder reports the permission it
        // currently shows, not an earlier one.
        primaryButton.setOnClickListener {
            onClickAction(permission.type)
        }

        secondaryButton.setOnClickListener {
            onClickSecondaryAction(permission.type)
        }

        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // row with no additionalText could keep a button from an earlier bind.
        if (permission.additionalText != null) {
            secondaryButton.text = permission.additionalText
            secondaryButton.visibility = View.VISIBLE
        } else {
            secondaryButton.visibility = View.GONE
        }
    }
}
