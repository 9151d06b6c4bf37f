/*
 * Shows geocoded address results as RecyclerView rows and reports a tapped result through the
 * callback passed to the constructor. onCreateViewHolder inflates a row and gives it the adapter's
 * callback. onBindViewHolder then binds the item at that position, setting the title, the summary
 * and a new click listener. List changes go through ListAdapter and AddressDiffCallback, so only
 * changed rows are rebound.
 */
package address.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.resources.MenuResourceIds
import com.lorvirex.earthquake.usecases.common.AddressSearchResult

class AddressAdapter(private val onClick: (AddressSearchResult) -> Unit)
    : ListAdapter<AddressSearchResult, AddressAdapter.AddressViewHolder>(AddressDiffCallback) {
    class AddressViewHolder(view: View, private val onClickAction: (AddressSearchResult) -> Unit) : RecyclerView.ViewHolder(view) {
        /**
         * The row layout must contain TextViews with the framework ids title and summary, because
         * both are looked up once when the holder is created.
         */
        private val titleView = view.findViewById<TextView>(android.R.id.title)
        private val summaryView = view.findViewById<TextView>(android.R.id.summary)

        fun bind(address: AddressSearchResult) {
            titleView.text = address.address.getAddressLine(0)

            // Falls back to the admin area, then to the first address line, when no locality is known
            val summary = address.address.locality ?: address.address.adminArea ?: address.address.getAddressLine(0)
            summaryView.text = summary

            // The listener is replaced on every bind, so a recycled row reports the address it
            // shows now, not the one it was first bound to.
            itemView.setOnClickListener { view ->
                clickItem(this, address, view)
            }
        }

        companion object {
            private fun clickItem(holder: AddressViewHolder, address: AddressSearchResult, view: View) {
                holder.onClickAction.invoke(address)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val viewHolder = LayoutInflater.from(parent.context)
                .inflate(MenuResourceIds.addressItem, parent, false)

        return AddressViewHolder(viewHolder, onClick)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
