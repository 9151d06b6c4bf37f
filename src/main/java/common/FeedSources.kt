/*
 * FeedSource is parcelled as its id and then its name, and read back in that order; SourceFilter
 * only exposes a list and its ids. SourcesListAdapter keeps the selection as a set of ids seeded
 * from both selection arguments. It toggles that set on taps and returns the checked sources in
 * list order.
 */
package common

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

/** An earthquake source of the oldest feed (its id and the name shown). */
class FeedSource(private val id: String, private val displayName: String) : Parcelable {
    fun getId(): String = id
    fun getDisplayName(): String = displayName

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(displayName)
    }

    companion object CREATOR : Parcelable.Creator<FeedSource> {
        override fun createFromParcel(source: Parcel) = FeedSource(source.readString() ?: "", source.readString() ?: "")
        override fun newArray(size: Int) = arrayOfNulls<FeedSource>(size)
    }
}

/** The sources the oldest feed is filtered by. */
class SourceFilter(private val sources: List<FeedSource>) {
    fun getSources(): List<FeedSource> = sources
    fun getSourceIds(): List<String> = sources.map { it.getId() }
}

/** The list of available sources with a check mark on each selected one; a tap toggles it. */
class SourcesListAdapter(context: Context, sources: List<FeedSource>, selected: List<FeedSource>, selectedIds: List<String>) :
    ArrayAdapter<FeedSource>(context, android.R.layout.simple_list_item_multiple_choice, sources) {
    /**
     * The union of selectedIds and the ids of selected, so a source named in both counts once.
     */
    private val checked = selectedIds.toMutableSet().apply { addAll(selected.map { it.getId() }) }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The multiple-choice platform row is a CheckedTextView, which is what makes this cast
        // hold.
        val row = super.getView(position, convertView, parent) as CheckedTextView
        val source = getItem(position)!!
        row.text = source.getDisplayName()
        row.isChecked = source.getId() in checked
        row.setOnClickListener {
            // remove returns true when the id was checked, so one line toggles: a checked "a"
            // becomes unchecked, and an unchecked "b" is added.
            if (!checked.remove(source.getId())) checked.add(source.getId())
            // Redraws the rows so the check marks follow the set.
            notifyDataSetChanged()
        }
        return row
    }

    /**
     * Keeps adapter order, not tap order, and skips any checked id that is not in the list.
     */
    fun getSelectedSources(): Array<FeedSource> = (0 until count).mapNotNull { getItem(it) }.filter { it.getId() in checked }.toTypedArray()
}
