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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply {
            id = savedInstanceState?.takeIf { it.containsKey(KEY_CONTAINER_ID) }?.getInt(KEY_CONTAINER_ID)
                ?: View.generateViewId()
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.let { outState.putInt(KEY_CONTAINER_ID, it.id) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(view.id, EventsListFragment()).commit()
        }
    }

    private companion object {
        const val KEY_CONTAINER_ID = "events_container_id"
    }
}
