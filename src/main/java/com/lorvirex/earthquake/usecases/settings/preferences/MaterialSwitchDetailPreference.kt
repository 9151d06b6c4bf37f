package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.lorvirex.earthquake.R
import java.util.Objects

/**
 * Switch preference whose row opens a detail screen when a launch intent is set.
 */
class MaterialSwitchDetailPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = androidx.preference.R.attr.switchPreferenceCompatStyle
) : SwitchPreferenceCompat(context, attrs, defStyleAttr) {

    private var launchIntent: Intent? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The layout must contain webtab_row, because its result is used without a null check.
        // Tapping it only gives haptic feedback and never toggles the switch.
        holder.findViewById(R.id.webtab_row)
            .setOnClickListener { view -> onIconClick(view) }
        // This replaces the default row click listener, so toggling happens only through
        // onRowClick when no launch intent is set.
        holder.itemView.setOnClickListener { view -> onRowClick(view) }
    }

    /**
     * Opens the detail screen when a launch intent is set; otherwise the row behaves as a
     * regular click on the preference.
     */
    private fun onRowClick(v: View) {
        // When an intent is set, tapping the row opens the screen instead of toggling the switch.
        launchIntent?.let { intent ->
            context.startActivity(intent)
        } ?: run {
            performHapticTap(v)
            performClick()
        }
    }

    /**
     * Only gives haptic feedback.
     */
    private fun onIconClick(v: View) {
        performHapticTap(v)
    }

    private fun performHapticTap(v: View) {
        Objects.toString(v)
        // FLAG_IGNORE_VIEW_SETTING makes the tap vibrate even when the view has haptic feedback
        // disabled.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING)
    }

    /**
     * Once set, the intent cannot be cleared, so the row never toggles the switch again for this
     * preference instance.
     */
    fun setLaunchIntent(intent: Intent) {
        Objects.toString(intent)
        launchIntent = intent
    }

    companion object

}
