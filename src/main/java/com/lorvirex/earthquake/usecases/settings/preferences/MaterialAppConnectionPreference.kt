/*
 * Shows a server-corrected clock and a colour for connection status in a settings row, and
 * refreshes both every second while the row is on screen. Each bind cancels any running scope and
 * starts a fresh MainScope whose coroutine loops on the main thread. The attach listener starts a
 * loop only when none is running, and detaching cancels it. Each pass reads the connection flag
 * and the time afresh, so changes show within about a second.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import com.lorvirex.earthquake.R.id as ViewIds
import app.time.ServerTimeSync
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MaterialAppConnectionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    /**
     * Holds the whole MainScope rather than a single job; null means no ticker is running, which
     * the attach listener checks before starting one.
     */
    private var job: CoroutineScope? = null

    // Refreshes the connection indicator and the clock once per second while the scope is active.
    private suspend fun CoroutineScope.update(holder: PreferenceViewHolder) {
        var time: TextView?
        var divider: View?

        val formatter = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault())
        while (isActive) {
            // Views are looked up again on every pass, so a view that is missing only skips its
            // part of that pass and does not end the loop.
            divider = holder.findViewById(ViewIds.connectionDivider)
            if (divider != null) {
                divider.setBackgroundColor(
                    if (PreferenceStore.getBoolean(PreferenceKey.SAP3_CONNECTION_OK, false)) ContextCompat.getColor(holder.itemView.context, ColorResourceIds.okColor)
                    else ContextCompat.getColor(holder.itemView.context, ColorResourceIds.errorColor))
            }
            time = holder.findViewById(ViewIds.connectionTime) as? TextView
            if (time != null) {
                time.text = formatter.format(Date(ServerTimeSync.getCorrectedCurrentTimeMillis()))
            }
            // Besides pacing the loop, the delay is where cancelling the scope takes effect and
            // ends it.
            delay(1000)
        }
    }


    private fun startTicker(holder: PreferenceViewHolder) {
        job = MainScope()
        // With Dispatchers.Main.immediate, a launch from the main thread runs the first pass at
        // once, so the row is filled in during binding.
        job?.launch(Dispatchers.Main.immediate) {
            update(holder)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        try {
            holder.itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {
                    if (job == null) startTicker(holder)
                }

                // Stops the refresh loop when the row leaves the window; a later attach or bind
                // starts a new scope.
                override fun onViewDetachedFromWindow(v: View) {
                    job?.cancel()
                    job = null
                }
            })

            // Cancelling first keeps a rebind from leaving an older loop running beside the new
            // one.
            job?.cancel()
            startTicker(holder)
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.log(e)
        }
    }

    companion object
}
