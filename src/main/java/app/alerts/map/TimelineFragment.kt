/*
 * Shows the timeline from an activity-scoped TimelineViewModel in a swipe-to-refresh list. Two
 * LiveData observers move the loading flag into the refresh spinner and copy each delivered item
 * list into a list that the adapter reads directly. Coroutines start the loads for the first fill,
 * for swipe refresh and for the footer's load-more, and the floating button opens the events
 * filter dialog. The observers are attached on resume and detached when the view is destroyed,
 * which brackets the time the binding exists.
 */
package app.alerts.map

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import adapter.TimelineEventAdapter
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import com.lorvirex.earthquake.usecases.timeline.model.TimelineViewModel
import com.lorvirex.earthquake.usecases.timeline.ui.TimelineEventDetailActivity
import app.binding.RefreshListBinding
import vm.EventsFilterFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.lorvirex.earthquake.R

class TimelineFragment : Fragment() {

    private lateinit var viewModel: TimelineViewModel

    private lateinit var adapter: TimelineEventAdapter

    private var _binding: RefreshListBinding? = null

    /**
     * Shared with the adapter by reference; only onEventsChanged changes it, and it notifies the
     * adapter afterwards.
     */
    private val events = mutableListOf<TimelineEventType>()

    /**
     * Kept as fields so that the exact instances passed to observe can be removed later.
     */
    private val loadingObserver = Observer<Boolean> { isLoading ->
        updateRefreshing(isLoading)
    }

    private val eventsObserver = Observer<List<TimelineEventType>?> { events ->
        onEventsChanged(events)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RefreshListBinding.inflate(inflater, container, false)
        setupViews()
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers were attached with the activity as owner, so they outlive this view and must
        // be removed by hand here; otherwise they would keep touching a cleared binding.
        viewModel.loading.removeObserver(loadingObserver)
        viewModel.getTimelineItems().removeObserver(eventsObserver)
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Observing with the activity as owner keeps the view model shared with the rest of the
        // activity; every attach here needs the matching removal above.
        viewModel.loading.observe(requireActivity(), loadingObserver)
        // A repeated resume registers the same observer with the same owner, which LiveData
        // ignores. A newly added observer receives the current value, so the list refills when the
        // view returns.
        viewModel.getTimelineItems().observe(requireActivity(), eventsObserver)
    }

    /**
     * Valid only between view creation and the clearing of the binding; access outside that window
     * throws.
     */
    private val binding get() = _binding!!

    private fun setupViews() {
        // Scoped to the activity, so every fragment of that activity sees the same loading flag
        // and items.
        viewModel = ViewModelProvider(requireActivity()).get(TimelineViewModel::class.java)
        adapter = TimelineEventAdapter(
            events,
            { openEventDetail(it) },
            { loadMore() }
        )
        binding.recyclerView.adapter = adapter
        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.refreshIndicator))
        // The gesture shows the spinner itself, and the spinner stays until the loading observer
        // receives false.
        binding.swipeRefresh.setOnRefreshListener {
            onRefresh()
        }
        // Loads only when the shared view model has no items yet, so recreating the view reuses
        // the list already held by the activity-scoped model.
        if (viewModel.getTimelineItems().value.isNullOrEmpty()) reloadEvents()
        binding.fab.setOnClickListener {
            onFilterClicked(it)
        }
    }
    private fun openEventDetail(event: TimelineEventType) {
        val context = requireActivity()
        val intent = Intent(requireActivity(), TimelineEventDetailActivity::class.java)
        intent.putExtra("com.lorvirex.earthquake.usecases.timeline.ui.TIMELINE_EVENT_EXTRA", event)
        context.startActivity(intent)
    }

    private fun loadMore() {
        // lifecycleScope follows the fragment, not its view, so a load started here keeps running
        // after the view is destroyed; Main.immediate starts it at once when already on the main
        // thread.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            viewModel.loadTimeline(
                isRefresh = false,
                backlog = true,
                useCache = false,
            )
        }
    }
    private fun onRefresh() {
        reloadEvents()
    }

    private fun onFilterClicked(view: View) {
        (requireActivity() as? MenuActivity)?.setFilterVisible(true)
        // Runs the queued fragment transactions first, so the dialog is added after them.
        parentFragmentManager.executePendingTransactions()
        EventsFilterFragment().show(
            parentFragmentManager, "EventsFilterFragment"
        )
    }

    /**
     * Runs two loads in order on the main thread: the cached-only pass fills the list quickly,
     * then the network pass replaces it. Neither shows the loading flag.
     */
    private fun reloadEvents() {
        // Both swipe refresh and the first fill come here, so a refresh also goes through the
        // cached pass first.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            viewModel.loadTimeline(
                isRefresh = false,
                backlog = false,
                useCache = true,
            )
            viewModel.loadTimeline(
                isRefresh = false,
                backlog = false,
                useCache = false,
            )
        }
    }

    private fun updateRefreshing(isRefreshing: Boolean) {
        // The binding getter throws once the binding is cleared. These checks stop updates while
        // the fragment is leaving, and onDestroyView removes this observer before clearing the
        // binding.
        if (isDetached || isRemoving || !isAdded) return
        binding.swipeRefresh.isRefreshing = isRefreshing
    }

    private fun onEventsChanged(timelineEvents: List<TimelineEventType>?) {
        // A null list is ignored rather than clearing what is shown, and updates are skipped
        // unless the fragment is in a usable state.
        if (timelineEvents == null || isDetached || isRemoving || !isAdded) return
        // The adapter holds this same list object, so it is refilled in place instead of being
        // replaced.
        events.clear()
        events.addAll(timelineEvents)
        // Redraws every row without animation; for example, 3 rows replaced by 5 items rebinds all
        // 5.
        adapter.notifyDataSetChanged()
    }

    companion object
}
