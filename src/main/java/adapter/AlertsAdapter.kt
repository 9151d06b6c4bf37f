/*
 * Binds past alerts to two-line platform rows through a ListAdapter, which diffs each submitted
 * list against the previous one using the Diff callbacks below and updates only the rows that
 * changed.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lorvirex.earthquake.usecases.common.EventAlert

/** Rows of past alerts: epicenter, then date; a tap hands the alert to [onClick]. */
class AlertsAdapter(private val onClick: (EventAlert) -> Unit) :
    ListAdapter<EventAlert, AlertsAdapter.ViewHolder>(Diff) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val subtitle: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false),
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alert = getItem(position)
        // Null fields become empty text, so a recycled row never keeps another alert's values.
        holder.title.text = alert.epicenter ?: ""
        holder.subtitle.text = alert.date ?: ""
        // The listener is replaced on every bind, so a tap reports the alert now bound to this
        // row.
        holder.itemView.setOnClickListener { onClick(alert) }
    }

    private object Diff : DiffUtil.ItemCallback<EventAlert>() {
        /**
         * The same id means the same row, which then moves or updates instead of being removed and
         * re-added; equality decides whether it is rebound.
         */
        override fun areItemsTheSame(oldItem: EventAlert, newItem: EventAlert) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: EventAlert, newItem: EventAlert) = oldItem == newItem
    }
}
