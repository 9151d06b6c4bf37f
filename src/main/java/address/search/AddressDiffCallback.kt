/*
 * Two results count as the same row when their ids match, and as unchanged only when they are
 * equal, so ListAdapter rebinds just those rows that differ.
 */
package address.search

import androidx.recyclerview.widget.DiffUtil
import com.lorvirex.earthquake.usecases.common.AddressSearchResult

object AddressDiffCallback : DiffUtil.ItemCallback<AddressSearchResult>() {
    override fun areItemsTheSame(oldItem: AddressSearchResult, newItem: AddressSearchResult): Boolean = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: AddressSearchResult, newItem: AddressSearchResult): Boolean = oldItem == newItem
}
