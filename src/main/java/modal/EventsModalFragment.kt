/*
 * Bottom sheet that holds the earthquakes list as a child fragment in a FrameLayout built in code.
 * The layout's generated id survives recreation through the saved state.
 */
package modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvirex.earthquake.usecases.events.ui.EventsListFragment

/** Sheet of the live map holding the full, paged list of past earthquakes (EventsListFragment). */
class EventsModalFragment : BottomSheetDialogFragment() {

    /**
     * Stays NO_ID until onCreateView picks an id.
     */
    private var containerId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply {
            if (containerId == View.NO_ID) containerId = savedInstanceState?.getInt(KEY_CONTAINER_ID, View.NO_ID) ?: View.NO_ID
            // A new id is generated only when neither this instance nor the saved state already
            // has one.
            if (containerId == View.NO_ID) containerId = View.generateViewId()
            id = containerId
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without the saved id, the restored sheet would generate a new one, and the restored
        // child fragment would have no container with its id.
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            // Adding the list again on restore would put a second copy over the restored one.
            childFragmentManager.beginTransaction().replace(view.id, EventsListFragment()).commit()
        }
    }

    private companion object {
        const val KEY_CONTAINER_ID = "events_container_id"
    }
}
