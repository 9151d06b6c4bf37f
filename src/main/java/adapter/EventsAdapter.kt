/*
 * Binds past earthquake records to two-line platform rows through a ListAdapter that diffs
 * submitted lists by id and then by equality.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lorvirex.earthquake.usecases.common.EventRecord

/** Rows of past earthquakes: magnitude and place, then date; a tap hands the event to [onClick]. */
class EventsAdapter(private val onClick: (EventRecord) -> Unit) :
    ListAdapter<EventRecord, EventsAdapter.ViewHolder>(Diff) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val subtitle: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false),
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = getItem(position)
        // Missing parts drop out of the title. Magnitude 4.56 with locality Lima gives "M 4.6
        // Lima", a null magnitude gives "Lima", and both null give empty text. format uses the
        // default locale, so some locales show "M 4,6".
        holder.title.text = listOfNotNull(event.magnitude?.let { "M %.1f".format(it) }, event.locality).joinToString(" ")
        holder.subtitle.text = event.date ?: ""
        // Rebinding replaces the listener, so a tap reports the record currently bound.
        holder.itemView.setOnClickListener { onClick(event) }
    }

    private object Diff : DiffUtil.ItemCallback<EventRecord>() {
        override fun areItemsTheSame(oldItem: EventRecord, newItem: EventRecord) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: EventRecord, newItem: EventRecord) = oldItem == newItem
    }
}
