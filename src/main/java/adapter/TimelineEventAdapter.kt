/*
 * Maps each timeline item to one of four row kinds, inflates a matching holder per kind and binds
 * it from the item. The adapter keeps a reference to the caller's list rather than a copy and does
 * no diffing, so whoever changes that list must call a notify method afterwards. Item clicks and
 * the footer's load-more tap go to the holders when they are created, not when they are bound.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.alerts.map.LoadMoreViewHolder
import app.alerts.map.MagnitudeEventViewHolder
import app.alerts.map.TimelineEventViewHolder
import app.alerts.map.TimelineHeaderViewHolder
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType

/**
 * The timeline list: day headers, magnitude and EQW event rows, and the load-more footer. It shows
 * the list it is given, which the fragment refills in place.
 */
class TimelineEventAdapter(
    private val events: List<TimelineEventType>,
    private val onClick: (TimelineEventType) -> Unit,
    private val onLoadMore: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = events.size

    /**
     * The when is exhaustive over the sealed item types, so a new type fails to compile here until
     * it gets a view type.
     */
    override fun getItemViewType(position: Int): Int = when (events[position]) {
        is TimelineEventType.Header -> HEADER
        is TimelineEventType.Magnitude -> MAGNITUDE
        is TimelineEventType.Eqw -> EQW
        is TimelineEventType.Footer -> FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than the first three, FOOTER included, gets the load-more holder.
        return when (viewType) {
            HEADER -> TimelineHeaderViewHolder(inflater.inflate(R.layout.timeline_header_item, parent, false))
            MAGNITUDE -> MagnitudeEventViewHolder(inflater.inflate(R.layout.timeline_magnitude_item, parent, false), onClick)
            EQW -> TimelineEventViewHolder(inflater.inflate(R.layout.timeline_eqw_item, parent, false), onClick)
            else -> LoadMoreViewHolder(inflater.inflate(R.layout.timeline_load_more_item, parent, false), onLoadMore)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType and onCreateViewHolder use the same mapping;
        // footers need no binding.
        when (val item = events[position]) {
            is TimelineEventType.Header -> (holder as TimelineHeaderViewHolder).bind(item)
            is TimelineEventType.Magnitude -> (holder as MagnitudeEventViewHolder).bindMagnitude(item)
            is TimelineEventType.Eqw -> (holder as TimelineEventViewHolder).bindEarthquake(item)
            is TimelineEventType.Footer -> Unit
        }
    }

    private companion object {
        const val HEADER = 0
        const val MAGNITUDE = 1
        const val EQW = 2
        const val FOOTER = 3
    }
}
