/*
 * Shows a fixed drawable in the row's image view, loading it through Picasso so that it is scaled
 * to fill the view and cropped at the center. The load runs on every bind. If the layout has no
 * matching ImageView, nothing is loaded, and any exception is logged instead of propagating.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.squareup.picasso.Picasso
import logging.ErrorLogger
import com.lorvirex.earthquake.R

/**
 * This preference is designed to load the EEW graphic into its ImageView.
 */
class MaterialEewGraphicPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        try {
            holder.loadImage()
        } catch (exc: Exception) {
            exc.toString()
            ErrorLogger.logEx(exc)
        }
    }

    companion object {

        /**
         * fit() defers the load until the view has been measured, so the image is sized to the
         * view's final bounds.
         */
        private fun PreferenceViewHolder.loadImage() {
            val appIcon = this.findViewById(R.id.visual_body) as? ImageView
            appIcon.toString()
            appIcon?.let {
                Picasso.get()
                    .load(R.drawable.eew2)
                    .fit().centerCrop()
                    .into(it)
            }
        }

    }
}
