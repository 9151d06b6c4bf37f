/*
 * Displays a paged list of EventRecord items from an activity-scoped EventsViewModel and switches
 * between loading, empty-state and list views. onCreateView inflates the binding and calls
 * setupView. setupView wires the filter button, an adapter whose item click opens an
 * EventDetailFragment carrying the event, and a scroll listener that asks the view model for more
 * events at the end of the list. It first renders from the view model's current values, then
 * observes events, loading and emptyState. onDestroyView removes those observers before dropping
 * the binding.
 */
package com.lorvirex.earthquake.usecases.events.ui

import adapter.EventsAdapter

import viewmodel.EventsViewModel

import dialogs.EventDetailFragment
import vm.EventsFilterFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvirex.earthquake.usecases.common.EventRecord

import com.lorvirex.earthquake.R.string as StringIds

import databinding.EventsListBinding

class EventsListFragment : Fragment() {
	/**
	 * Non-null only between onCreateView and onDestroyView; getBinding() throws outside that
	 * window.
	 */
	private var binding: EventsListBinding? = null
	private lateinit var eventsAdapter: EventsAdapter
	private lateinit var viewModel: EventsViewModel

	/**
	 * Ignores updates unless the fragment is resumed and not detached or being removed; only true
	 * switches to loading, while false or null changes nothing.
	 */
	private val loadingObserver = Observer<Boolean?> { isLoading ->
		if (isLoading == true && !isDetached && !isRemoving && isResumed) showLoading()
	}

	private val emptyStateObserver = Observer<Boolean?> { isEmpty ->
		if (isEmpty == true && !isDetached && !isRemoving && isResumed && isEmpty) showEmptyState()
	}

	/**
	 * For an empty list, the no-results toast appears only when emptyState is exactly false. For a
	 * non-empty list, 5000 or more entries first trigger the limit warning (5000 warns, 4999 does
	 * not), then the list is shown and submitted.
	 */
	private val eventsObserver = Observer<List<EventRecord>?> { list ->
		if (list == null || isDetached || isRemoving || !isResumed) return@Observer

		if (list.isEmpty()) {
			if (viewModel.emptyState.value == false) showNoResults()
		} else {
			if ((viewModel.events.value?.size ?: 0) >= 5000L) showLimitWarning()
			showResults()
			eventsAdapter.submitList(list)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		binding = EventsListBinding.inflate(inflater, container, false)
		setupView()

		return getBinding().root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// These observers are bound to the activity's lifecycle, so they outlive this view;
		// removing them before nulling binding keeps a later update from reaching getBinding() and
		// throwing.
		viewModel.events.removeObserver(eventsObserver)
		viewModel.loading.removeObserver(loadingObserver)
		viewModel.emptyState.removeObserver(emptyStateObserver)
		binding = null
	}

	private fun setupView() {
		// Scoped to the host activity, so every fragment there that requests EventsViewModel this
		// way shares one instance, and its state survives recreation of this view.
		viewModel = ViewModelProvider(requireActivity()).get(EventsViewModel::class.java)
		getBinding().filterButton.setOnClickListener(this::openFilter)

		eventsAdapter =
			EventsAdapter { event ->
				val bundle = bundleOf("com.lorvirex.earthquake.usecases.events.ui.modal.EVENT_EXTRA" to event)
				val modalFragment = EventDetailFragment().apply { arguments = bundle }
				modalFragment.show(parentFragmentManager, "EventsListD.Fragment")
			}

		getBinding().eventsRecyclerView.setAdapter(eventsAdapter)

		getBinding().eventsRecyclerView.addOnScrollListener(
			object : RecyclerView.OnScrollListener() {
				override fun onScrollStateChanged(
					recyclerView: RecyclerView,
					newState: Int,
				) {
					super.onScrollStateChanged(recyclerView, newState)
					// Example: with 20 items and position 19 as the last visible one, 19 + 1 ==
					// 20, so the next page is requested; the check runs on every scroll state
					// change.
					val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

					// Reached the end of the list: request the next page
					if (linearLayoutManager.findLastVisibleItemPosition() + 1 == linearLayoutManager.itemCount) {
						viewModel.loadEvents(true)
					}
				}
			},
		)

		if (!this::viewModel.isInitialized) {
			showLoading()
			return
		}

		// Renders from the current values before observing; later calls override earlier ones, so
		// loading true with a non-empty list ends with the list visible.
		if (viewModel.loading.value == true) showLoading()

		if (viewModel.emptyState.value == true) {
			showEmptyState()
		}

		if (viewModel.events.value != null) {
			if (viewModel.events.value!!.isEmpty()) {
				if (viewModel.emptyState.value == false) {
					showNoResults()
				}
			} else {
				if ((viewModel.events.value?.size ?: 0) >= 5000L) showLimitWarning()
				showResults()
				eventsAdapter.submitList(viewModel.events.value as? MutableList<EventRecord>)
			}
		}

		// Observers use the activity as lifecycle owner, which is why onDestroyView must remove
		// them explicitly.
		viewModel.events.observe(requireActivity(), eventsObserver)
		viewModel.loading.observe(requireActivity(), loadingObserver)
		viewModel.emptyState.observe(requireActivity(), emptyStateObserver)
	}

	private fun openFilter(view: View) {
		// Flushes queued transactions on the parent manager before the dialog's own transaction is
		// added.
		parentFragmentManager.executePendingTransactions()
		val fragment = EventsFilterFragment()
		fragment.show(parentFragmentManager, "EventsFilterFragment")
	}

	private fun getBinding() = binding!!

	private fun showLoading() {
		getBinding().emptyStateView.setVisibility(View.GONE)
		getBinding().loadingView.setVisibility(View.VISIBLE)
		getBinding().eventsRecyclerView.setVisibility(View.GONE)
	}

	private fun showEmptyState() {
		getBinding().emptyStateView.setVisibility(View.VISIBLE)
		getBinding().loadingView.setVisibility(View.GONE)
		getBinding().eventsRecyclerView.setVisibility(View.GONE)
	}

	/**
	 * Hides all three views, so only the toast tells the user why the list is gone.
	 */
	private fun showNoResults() {
		getBinding().emptyStateView.setVisibility(View.GONE)
		getBinding().loadingView.setVisibility(View.GONE)
		getBinding().eventsRecyclerView.setVisibility(View.GONE)
		Toast.makeText(requireContext(), "Sin resultados. Modifica el filtro.", Toast.LENGTH_LONG).show()
	}

	private fun showResults() {
		getBinding().emptyStateView.setVisibility(View.GONE)
		getBinding().loadingView.setVisibility(View.GONE)
		getBinding().eventsRecyclerView.setVisibility(View.VISIBLE)
	}

	private fun showLimitWarning() {
		// During onCreateView the fragment is not yet resumed, so a call from setupView skips the
		// toast.
		if (!isDetached && !isRemoving && isResumed) {
			Toast.makeText(
				requireContext(),
				requireContext().resources.getString(StringIds.eventsLimitWarning),
				Toast.LENGTH_LONG,
			).show()
		}
	}

	companion object
}
