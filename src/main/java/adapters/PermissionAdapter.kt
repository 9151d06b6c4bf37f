/*
 * Chooses a row layout for each permission entry and uses that layout's resource id directly as
 * the view type, so inflation needs no lookup table.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.permissions.PermissionViewHolder
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.permissions.model.PermissionUiContainer

/**
 * Lists the missing permissions, one row each with its grant button; the secondary button (the
 * address search for location) goes to onLocationSearchListener. The ALL_SET placeholder gets a
 * row of its own that shows the all-set texts.
 */
class PermissionAdapter(
    private val data: List<PermissionUiContainer>,
    private val onClickListener: (Permission) -> Unit,
    private val onLocationSearchListener: (Permission) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = data.size

    /**
     * Every type other than ALL_SET, duplicates included, gets a permission_item row.
     */
    override fun getItemViewType(position: Int): Int =
        if (data[position].type == Permission.ALL_SET) R.layout.permission_all_set_item else R.layout.permission_item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Rows that are not permission_item get a bare holder with no listeners, and their layout
        // supplies the texts.
        return if (viewType == R.layout.permission_item) {
            PermissionViewHolder(view, onClickListener, onLocationSearchListener)
        } else {
            object : RecyclerView.ViewHolder(view) {}
        }
    }

    /**
     * The as? cast skips the all-set row, which has nothing to bind; permission rows rebind their
     * entry each time they are recycled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? PermissionViewHolder)?.bind(data[position])
    }
}
