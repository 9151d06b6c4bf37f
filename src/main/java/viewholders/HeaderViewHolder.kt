package viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The first row of the weather alert list: a fixed title from its layout. */
class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /** Nothing changes between binds: the header shows the same text for every list. */
    fun bind() = Unit
}
