package weather

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import viewholders.HeaderViewHolder
import app.nativeads.WeatherAlertViewHolder
import app.resources.MenuResourceIds
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlert

/**
 * [RecyclerView.Adapter] that can display a [WeatherAlert].
 */
class WeatherAlertAdapter(private val dataSet: List<WeatherAlert>, private val onClickAction: (Id: WeatherAlert) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int = dataSet.size

    /**
     * View types: 1 is an alert row (all three alert kinds share one layout), 2 the header, 3 the
     * empty placeholder. These numbers must match the cases in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when(dataSet[position]) {
            is WeatherAlert.Siatct, is WeatherAlert.Sgirpc, is WeatherAlert.Generic -> { 1 }
            is WeatherAlert.Header -> { 2 }
            is WeatherAlert.Empty -> { 3 }
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method updates the
     * contents of the [RecyclerView.ViewHolder] to reflect the item at the given
     * position.
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getBindingAdapterPosition] which
     * will have the updated adapter position.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Empty rows have no data to bind, so EmptyViewHolder is left as inflated.
        when (viewHolder) {
            is WeatherAlertViewHolder -> {
                // The item is read here from the current position rather than stored in the
                // holder, as the note above requires.
                val viewData = dataSet[position]
                viewHolder.bind(viewData)
            }
            is HeaderViewHolder -> { viewHolder.bind() }
        }
    }

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context: Context = viewGroup.context
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val view: View
        when (viewType) {
            1 -> {
                // Inflated with attachToRoot false so RecyclerView itself attaches the row to its
                // parent.
                view = layoutInflater.inflate(MenuResourceIds.weatherAlertItem, viewGroup, false)
                return WeatherAlertViewHolder(
                    view = view,
                    onClickAction = onClickAction
                )
            }
            2 -> {
                view = layoutInflater.inflate(MenuResourceIds.weatherAlertHeader, viewGroup, false)
                return HeaderViewHolder(view)
            }
            3 -> {
                view = layoutInflater.inflate(MenuResourceIds.weatherAlertEmpty, viewGroup, false)
                return EmptyViewHolder(view)
            }
            else -> {
                // Reached only if getItemViewType returns a number not handled here, for example
                // after a new alert kind is added to one method but not the other.
                throw IllegalStateException("unsupported viewType: $viewType")
            }
        }
    }

    /**
     * Provide a reference to the type of views you're using.
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
