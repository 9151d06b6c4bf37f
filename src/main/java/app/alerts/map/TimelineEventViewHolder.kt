/*
 * Fills a list row with an early-warning timeline event and passes taps to the callback given at
 * construction. Views are looked up once. bindEarthquake replaces the listener and rewrites the
 * title, relative time and intensity text and color on every reuse.
 */
package app.alerts.map

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import app.time.DateFormatter
import app.alertmanager.RegionLookup
import com.lorvirex.earthquake.R

class TimelineEventViewHolder(
    view: View,
    private val onClickAction: (TimelineEventType) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val timeView: TextView = itemView.findViewById(R.id.time)
    private val intensityView: TextView = itemView.findViewById(R.id.intensity)

    private fun onItemClick(
        item: TimelineEventType.Eqw,
        view: View
    ) {
        onClickAction(item)
    }

    fun bindEarthquake(model: TimelineEventType.Eqw) {
        itemView.setOnClickListener { onItemClick(model, it) }
        // This assumes the first region entry contains at least one comma; the text after the
        // first comma becomes the title. An empty list, or an entry with no comma, throws.
        titleView.text = "\uD83D\uDCE2 " + RegionLookup.getRegionDetails(model.event.epicenter)[0].split(",")[1]
        timeView.text = DateFormatter.getRelativeTimeString(
            model.timestampInSec * 1000, false, false, itemView.context
        )
        // Levels at or above FUERTE share one localized label, and lower levels show the
        // intensity's own value.
        intensityView.text = if (model.event.intensity.level >= Intensity.FUERTE.level) {
            itemView.context.resources.getString(R.string.strongIntensity)
        } else {
            model.event.intensity.value
        }
        // The color comes from the intensity alone, with the flag fixed to true, so it does not
        // depend on the label chosen above.
        intensityView.setTextColor(
            ContextCompat.getColor(
                itemView.context, AlertLevel.intensityTextRes(
                    model.event.intensity,
                    true
                )
            )
        )
    }
}
