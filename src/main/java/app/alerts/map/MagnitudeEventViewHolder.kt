/*
 * Fills a list row with a magnitude timeline event and passes taps to the callback given at
 * construction. Child views are looked up once when the holder is created. bindMagnitude must run
 * on every reuse, because it replaces the click listener and rewrites each field, including the
 * magnitude color and the preliminary marker.
 */
package app.alerts.map

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import app.time.DateFormatter
import com.lorvirex.earthquake.R

class MagnitudeEventViewHolder(
    view: View,
    private val onClickAction: (TimelineEventType) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val timeView: TextView = itemView.findViewById(R.id.time)
    private val sourceIdView: TextView = itemView.findViewById(R.id.sourceId)
    private val depthView: TextView = itemView.findViewById(R.id.depth)
    private val magnitudeView: TextView = itemView.findViewById(R.id.magnitude)
    private val preliminaryView: TextView = itemView.findViewById(R.id.preliminary)

    private fun onItemClick(
        item: TimelineEventType.Magnitude,
        view: View
    ) {
        onClickAction(item)
    }

    fun bindMagnitude(model: TimelineEventType.Magnitude) {
        // The listener is set again on each bind so that a recycled row reports the model it
        // currently shows, not an earlier one.
        itemView.setOnClickListener { onItemClick(model, it) }
        // The title prefix is chosen by exact comparison: only a sourceId equal to "SSN" gets the
        // first prefix, and every other source gets the second.
        titleView.text = if (model.event.sourceId == "SSN") "\uD83C\uDDF2\uD83C\uDDFD ${model.event.locality}" else "\uD83C\uDF0E ${model.event.locality}"
        sourceIdView.text = model.event.sourceId
        // toInt truncates the depth, so 10.9 is shown as "10 km".
        depthView.text = "${model.event.depth.toInt()} km"
        timeView.text = DateFormatter.getRelativeTimeString(
            model.timestampInSec * 1000, false, false, itemView.context
        )
        // The value is rounded to one decimal, so 4.56 becomes "4.6", using the default locale's
        // decimal separator.
        magnitudeView.text = "%.1f".format(model.event.magnitude)
        magnitudeView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                AlertLevel.magnitudeTextRes(model.event.magnitude)
            )
        )
        // A null preliminary flag counts as not preliminary; INVISIBLE keeps the marker's layout
        // space, so rows stay aligned.
        preliminaryView.visibility = if (model.event.preliminary == true) View.VISIBLE else View.INVISIBLE
    }
}
