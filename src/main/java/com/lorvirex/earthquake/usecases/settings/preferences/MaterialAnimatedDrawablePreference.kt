/*
 * Starts the row icon's frame animation each time the preference is bound, so an AnimationDrawable
 * icon plays rather than resting on one frame; any other drawable is left alone.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

class MaterialAnimatedDrawablePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Nothing catches here, so a layout without an ImageView under android.R.id.icon makes
        // this cast throw.
        val icon = holder.findViewById(android.R.id.icon) as ImageView
        val drawable = icon.drawable

        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    companion object
}
