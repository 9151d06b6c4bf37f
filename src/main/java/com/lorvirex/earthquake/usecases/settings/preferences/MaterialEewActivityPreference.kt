/*
 * Fills a preference row with two early-warning event cards and a loading indicator from the
 * activity-scoped TimelineViewModel, and opens the event detail screen when a card is tapped.
 * Binding stores the holder and subscribes three fixed observers: the loading flag drives both
 * spinners, the epicenter data fills the first card and the timeline data fills the second. The
 * holder field is the state every update reads. Detaching the row removes the observers and clears
 * the holder, and reattaching restores both. Exceptions while updating views are caught inside
 * each update.
 */
package com.lorvirex.earthquake.usecases.settings.preferences

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import com.lorvirex.earthquake.usecases.timeline.ui.TimelineEventDetailActivity
import app.time.DateFormatter
import logging.ErrorLogger
import com.lorvirex.earthquake.R
import timeline.TimelineViewModel
import java.util.Objects

/**
 * Shows two early-warning event cards fed by the view model and opens their detail screen when tapped.
 */
class MaterialEewActivityPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    /**
     * Kept as fields so the exact instances passed to observe can later be passed to
     * removeObserver; a new lambda made at each call could not be removed.
     */
    private val progressObserver = Observer<Boolean> { setLoadingVisibility(it) }
    private val primaryEventObserver = Observer<TimelineEventType.Eqw?> { bindFirstEvent(it) }
    private val secondaryEventObserver = Observer<TimelineEventType.Eqw?> { bindSecondEvent(it) }

    /**
     * Set on bind from the hosting activity; it stays null when the row's context is not an
     * AppCompatActivity, and then nothing is observed.
     */
    private var viewModel: TimelineViewModel? = null
    /**
     * Every update reads its views through this holder; it is null after detach, so an update
     * arriving then finds no views and changes nothing.
     */
    private var viewHolder: PreferenceViewHolder? = null

    /**
     * Exceptions from binding are logged rather than thrown out of the preference list's bind.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        try {
            this.bindHolder(holder)
        } catch (exc: Exception) {
            exc.toString()
            ErrorLogger.logEx(exc)
        }
    }

    /**
     * ViewModelProvider on the activity returns the same view model instance that the activity and
     * its other owners get, so the cards show data loaded there.
     */
    private fun bindHolder(h0: PreferenceViewHolder) {
        viewHolder = h0
        (h0.itemView.context as? AppCompatActivity)?.let { ctx ->
            viewModel = ViewModelProvider(ctx)[TimelineViewModel::class.java]

            // LiveData delivers its current value on observe, so the cards fill at once if data is
            // already present.
            observeViewModel(ctx)
        }
        h0.itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // A row attached again without a new bind takes its holder and observers back.
            override fun onViewAttachedToWindow(v: View) {
                viewHolder = h0
                (v.context as? AppCompatActivity)?.let { observeViewModel(it) }
            }

            // Observers are removed outright instead of being left to the activity lifecycle, so a
            // row scrolled away or recycled stops receiving updates.
            override fun onViewDetachedFromWindow(v: View) {
                viewModel?.loadingLiveData?.removeObserver(progressObserver)
                viewModel?.epicenterLiveData?.removeObserver(primaryEventObserver)
                viewModel?.timelineLiveData?.removeObserver(secondaryEventObserver)
                viewHolder = null
            }
        })
    }


    /**
     * The activity is the lifecycle owner, so values are delivered only while it is started;
     * LiveData ignores a repeated observe of the same observer with the same owner, so calling
     * this on bind and again on reattach does not add duplicates.
     */
    private fun observeViewModel(ctx: AppCompatActivity) {
        viewModel?.loadingLiveData?.observe(ctx, progressObserver)
        viewModel?.epicenterLiveData?.observe(ctx, primaryEventObserver)
        viewModel?.timelineLiveData?.observe(ctx, secondaryEventObserver)
    }

    /**
     * One flag drives both spinners: true shows them, and false hides them with GONE so they take
     * no layout space.
     */
    private fun setLoadingVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE

        try {
            val progressBar1 = viewHolder?.findViewById(R.id.vis_pref_eew_progress) as? CircularProgressIndicator
            progressBar1?.apply {
                this.visibility = visibility
            }
            val progressBar2 = viewHolder?.findViewById(R.id.vis_pref_eew_progress_2) as? CircularProgressIndicator
            progressBar2?.apply {
                this.visibility = visibility
            }
        } catch (exc: Exception) {
        }
    }

    /**
     * Fills the first card from the epicenter data; a null event shows the calculating text for
     * both time and region.
     */
    private fun bindFirstEvent(eqw: TimelineEventType.Eqw?) {
        Objects.toString(eqw)

        try {
            val contentView1 = viewHolder?.findViewById(R.id.pref_eew_card) as? LinearLayout
            // The listener is set only for a non-null event, so a later null event leaves the
            // listener from the previous event in place.
            if (contentView1 != null && eqw != null) {
                contentView1.setOnClickListener { view -> openFirstEventDetail(eqw, view) }
            }
            val contentView2 = viewHolder?.findViewById(R.id.pref_eew_time) as? TextView
            contentView2?.let { cv ->
                if (eqw != null) {
                    // The event time is in seconds and the formatter is given milliseconds, e.g.
                    // 90 becomes 90000.
                    viewHolder?.itemView?.context?.let { ctx ->
                        val time = eqw.timestampInSec * 1000
                        cv.text = DateFormatter.getRelativeTimeString(
                            time,
                            false,
                            false,
                            context = viewHolder!!.itemView.context
                        )
                    }
                } else {
                    cv.text = cv.resources.getString(R.string.str_calculating)
                }
            }
            val contentView3 = viewHolder?.findViewById(R.id.pref_eew_region) as? TextView
            contentView3?.let { cv ->
                cv.text = eqw?.region ?: cv.resources.getString(R.string.str_calculating)
            }
        } catch (exc: Exception) {
        }
    }

    /**
     * Starts the detail activity from the row's own context, with the tapped event attached as an
     * extra.
     */
    private fun openFirstEventDetail(eqw: TimelineEventType.Eqw?, v: View) {
        // Open the detail activity.
        viewHolder?.itemView?.context?.let { ctx ->
            val detailIntent = Intent(
                viewHolder!!.itemView.context,
                TimelineEventDetailActivity::class.java
            )
            detailIntent.putExtra("com.lorvirex.earthquake.usecases.timeline.ui.TIMELINE_EVENT_EXTRA", eqw)
            ctx.startActivity(detailIntent)
        }
    }

    /**
     * Same steps as the first card, but using the second card's views and fed by the timeline
     * data.
     */
    private fun bindSecondEvent(eqw: TimelineEventType.Eqw?) {
        Objects.toString(eqw)

        try {
            val contentView1 = viewHolder?.findViewById(R.id.pref_eew_card_2) as? LinearLayout
            if (contentView1 != null && eqw != null) {
                contentView1.setOnClickListener { view -> openSecondEventDetail(eqw, view) }
            }
            val contentView2 = viewHolder?.findViewById(R.id.pref_eew_time_2) as? TextView
            contentView2?.let { cv ->
                if (eqw != null) {
                    viewHolder?.itemView?.context?.let { ctx ->
                        val time = eqw.timestampInSec * 1000
                        cv.text = DateFormatter.getRelativeTimeString(
                            time,
                            false,
                            false,
                            context = viewHolder!!.itemView.context
                        )
                    }
                } else {
                    cv.text = cv.resources.getString(R.string.str_calculating)
                }
            }
            val contentView3 = viewHolder?.findViewById(R.id.pref_eew_region_2) as? TextView
            contentView3?.let { cv ->
                cv.text = eqw?.region ?: cv.resources.getString(R.string.str_calculating)
            }
        } catch (exc: Exception) {
        }
    }

    /**
     * Unlike the first card's handler, this takes a non-null event; its only caller passes the
     * event after checking it for null.
     */
    private fun openSecondEventDetail(eqw: TimelineEventType.Eqw, v: View) {
        // Open the detail activity.
        viewHolder?.itemView?.context?.let { ctx ->
            val detailIntent = Intent(
                viewHolder!!.itemView.context,
                TimelineEventDetailActivity::class.java
            )
            detailIntent.putExtra("com.lorvirex.earthquake.usecases.timeline.ui.TIMELINE_EVENT_EXTRA", eqw)
            ctx.startActivity(detailIntent)
        }
    }

    companion object

}
