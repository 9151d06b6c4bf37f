/*
 * Shows the highest current weather alert as a settings row that changes its text and card colour
 * with the alert level, and opens a details screen when tapped. On bind it keeps the holder, gets
 * WeatherAlertRepository from the hosting activity's ViewModelProvider, observes its alert
 * LiveData, and sets a click listener. An attach-state listener observes again when the row is
 * reattached, and on detach it drops the observer and clears the holder. applyHighestAlert, fed by
 * that observer, writes into whatever holder is current.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import app.resources.ColorResourceIds
import com.lorvirex.earthquake.R.id as IdResourceIds
import app.resources.StringResourceIds

import app.nativeads.DetailsFragment

import com.google.android.material.card.MaterialCardView
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlert
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlertRepository

import logging.ErrorLogger

class MaterialWeatherActivityPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    /**
     * Scoped to the hosting activity, so every row bound in that activity gets the same repository
     * instance.
     */
    private var viewModel: WeatherAlertRepository? = null
    /**
     * Target of applyHighestAlert; while it is null the view lookups yield nothing and the row
     * keeps its last look.
     */
    private var holder: PreferenceViewHolder? = null

    /**
     * Kept as a single instance so that removeObserver on detach removes exactly what observe
     * registered.
     */
    private val alertsObserver = Observer<List<WeatherAlert>?> { alerts ->
        applyHighestAlert(alerts)
    }

    /**
     * Any failure while binding is reported to ErrorLogger and does not escape the bind call.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        try {
            bindHolder(holder)
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.report(e)
        }
    }

    /**
     * When the row's context is not an AppCompatActivity, no repository is fetched, nothing is
     * observed and no click listener is set.
     */
    private fun bindHolder(holder: PreferenceViewHolder) {
        this.holder = holder

        holder.itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // A row attached again without a new bind takes its holder and observer back.
            override fun onViewAttachedToWindow(v: View) {
                this@MaterialWeatherActivityPreference.holder = holder
                (v.context as? AppCompatActivity)?.let { viewModel?.getAlertsLiveData()?.observe(it, alertsObserver) }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Stops the activity-scoped LiveData from pushing alerts into a row that is off
                // screen or recycled.
                viewModel?.getAlertsLiveData()?.removeObserver(alertsObserver)
                this@MaterialWeatherActivityPreference.holder = null
            }
        })

        (holder.itemView.context as? AppCompatActivity)?.let { activity ->
            viewModel = ViewModelProvider(activity).get(WeatherAlertRepository::class.java)

            // Observing with the activity as owner delivers alerts only while it is at least
            // started, and ends the registration when it is destroyed.
            viewModel?.let { viewModel ->
                viewModel.getAlertsLiveData()?.observe(activity, alertsObserver)
            }

            holder.itemView.setOnClickListener {
                openDetails(
                    activity = activity,
                    it = it
                )
            }
        }
    }

    private fun openDetails(
        activity: AppCompatActivity,
        it: View
    ) {
        val manager = activity.supportFragmentManager
        showDetails(manager)
    }

    /**
     * Adds DetailsFragment over the activity's content view and puts the transaction on the back
     * stack, so Back pops it before leaving the activity.
     */
    private fun showDetails(manager: FragmentManager) {
        val detailsDialog = DetailsFragment()
        val transaction = manager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.add(android.R.id.content, detailsDialog).addToBackStack(null).commit()
    }

    /**
     * Picks the alert whose level has the greatest ordinal. For example, levels with ordinals 1,
     * 3, 2 select the one with 3. A null list leaves the views unchanged.
     */
    private fun applyHighestAlert(alerts: List<WeatherAlert>?) {
        if (alerts == null)
            return

        alerts.size

        try {
            var highestAlert: WeatherAlert? = null

            // Empty and header rows carry no level and are skipped
            for (alert in alerts) {
                if (alert is WeatherAlert.Empty || alert is WeatherAlert.Header)
                    continue

                val alertValue = alert.level.ordinal
                // With nothing picked yet the bar is -1, so the first real alert wins even at
                // ordinal 0.
                val highestAlertValue = highestAlert?.level?.ordinal ?: -1

                // The comparison is strict, so on equal ordinals the earliest alert in the list is
                // kept.
                if (alertValue > highestAlertValue)
                    highestAlert = alert
            }

            // No pick happens for an empty list or one of only Empty and Header rows, and the row
            // then shows the no-alert text and colour.
            if (highestAlert != null) {
                (holder?.findViewById(IdResourceIds.weather_alerts_indicator_alert_level) as? TextView)?.apply {
                    text = resources.getString(highestAlert.level.displayNameResId)
                }

                (holder?.findViewById(IdResourceIds.weather_alerts_card) as? MaterialCardView)?.apply {
                    // The colour is resolved with the item view's context.
                    holder?.let {
                        setCardBackgroundColor(
                            ContextCompat.getColor(
                                it.itemView.context,
                                highestAlert.level.colorResId
                            )
                        )
                    }
                }
            } else {
                (holder?.findViewById(IdResourceIds.weather_alerts_indicator_alert_level) as? TextView)?.apply {
                    text = resources.getString(StringResourceIds.no_alert)
                }

                (holder?.findViewById(IdResourceIds.weather_alerts_card) as? MaterialCardView)?.apply {
                    holder?.let {
                        setCardBackgroundColor(
                            ContextCompat.getColor(
                                it.itemView.context,
                                ColorResourceIds.alert_level_none
                            )
                        )
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

}
