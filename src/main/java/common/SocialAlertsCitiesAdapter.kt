/*
 * Draws a checkable city list whose checked state is the caller's own selected list, changed in
 * place, so that list reflects every tap.
 */
package common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

/** The cities of the social alerts dialog ([code, name] each), a check on each selected code; a tap toggles it. */
class SocialAlertsCitiesAdapter(context: Context, private val selected: MutableList<String>, cities: List<Array<String>>) :
    ArrayAdapter<Array<String>>(context, android.R.layout.simple_list_item_multiple_choice, cities) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent) as CheckedTextView
        // Each city array must hold its code at index 0 and its name at index 1.
        val city = getItem(position)!!
        row.text = city[1]
        row.isChecked = city[0] in selected
        row.setOnClickListener {
            // remove returns false when the code was absent, so this one line drops a selected
            // code or adds an unselected one. notifyDataSetChanged then redraws the checks.
            if (!selected.remove(city[0])) selected.add(city[0])
            notifyDataSetChanged()
        }
        return row
    }

    /** The selected codes, in the order of the list. */
    fun getSelectedCities(): List<String> = (0 until count).mapNotNull { getItem(it)?.get(0) }.filter { it in selected }
}
