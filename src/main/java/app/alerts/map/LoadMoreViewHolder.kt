/*
 * Row holder for a load-more entry: tapping the loadMore layout, looked up once at construction,
 * calls the supplied onLoadMore callback with no arguments, and the tapped view is ignored.
 */
package app.alerts.map

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorvirex.earthquake.R

class LoadMoreViewHolder(
    view: View,
    private val onLoadMore: () -> Unit
) : RecyclerView.ViewHolder(view) {

    private val loadMoreView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.loadMore)

    init {
        loadMoreView.setOnClickListener { loadMore ->
            onLoadMoreClicked(loadMore)
        }
    }

    private fun onLoadMoreClicked(view: View) {
        onLoadMore()
    }
}
