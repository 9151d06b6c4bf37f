/*
 * Shows each address as a one-line row by reusing the base adapter's simple_list_item_1 row and
 * replacing only its text.
 */
package common

import android.content.Context
import android.location.Address
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The rows of the location search: each address found, as its first address line. */
class SearchResultAdapter(context: Context, addresses: List<Address>) :
    ArrayAdapter<Address>(context, android.R.layout.simple_list_item_1, addresses) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent) as TextView
        val address = getItem(position)
        // Uses the first address line, else the locality, else an empty string, so a null item or
        // null fields still give a row.
        row.text = address?.getAddressLine(0) ?: address?.locality ?: ""
        return row
    }
}
