/*
 * Shows a list of event alerts from a view model scoped to the activity. It switches between
 * loading, error, list and blank views as the view model's loading, error and alert values change.
 * onCreateView inflates the binding, then initUi gets the view model, wires the adapter and scroll
 * listener, applies the current values once, and registers observers with the activity as owner.
 * Because those observers outlive the fragment's view, onDestroyView removes them before clearing
 * the binding. Tapping an alert opens EventsAlertActivity with that alert as an extra.
 */
package com.lorvirex.earthquake.usecases.events.ui

import adapter.AlertsAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvirex.earthquake.usecases.common.EventAlert
import databinding.AlertsListBinding
import viewmodel.AlertsViewModel

class AlertsListFragment : Fragment() {
    private lateinit var viewModel: AlertsViewModel
    private lateinit var alertsAdapter: AlertsAdapter
    private var _binding: AlertsListBinding? = null
    /**
     * Throws if read before onCreateView sets _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private val loadingObserver = Observer<Boolean?> { isLoading ->
        if (isLoading != null && isLoading && !isRemoving && !isDetached && isAdded) {
            showLoadingState()
        }
    }

    private val errorObserver = Observer<Boolean?> { isError ->
        if (isError != null && isError && !isRemoving && !isDetached && isAdded) {
            if (isError) showErrorState()
        }
    }

    private val alertsObserver = Observer<List<EventAlert>?> { alerts ->
        alerts ?: return@Observer

        if (!isRemoving && !isDetached && isAdded) {
            // An empty list clears the views only when error is explicitly false. If error is true
            // or null, the current view stays, so an error view is not hidden.
            if (alerts.isEmpty()) {
                if (viewModel.error.value == false) {
                    hideAllStates()
                }
            } else {
                showAlertsState()
                alertsAdapter.submitList(alerts)
            }
        }
    }

    private fun hideAllStates() {
        binding.apply {
            errorState.visibility = View.GONE
            loadingState.visibility = View.GONE
            alertsList.visibility = View.GONE
        }
    }

    private fun showLoadingState() {
        binding.apply {
            errorState.visibility = View.GONE
            loadingState.visibility = View.VISIBLE
            alertsList.visibility = View.GONE
        }
    }

    private fun showErrorState() {
        binding.apply {
            errorState.visibility = View.VISIBLE
            loadingState.visibility = View.GONE
            alertsList.visibility = View.GONE
        }
    }

    private fun showAlertsState() {
        binding.apply {
            errorState.visibility = View.GONE
            loadingState.visibility = View.GONE
            alertsList.visibility = View.VISIBLE
        }
    }

    private fun initUi() {
        val lifecycleOwner = requireActivity()
        // Scoping to the activity lets the view model and its data survive when this fragment's
        // view is recreated.
        viewModel = ViewModelProvider(lifecycleOwner)[AlertsViewModel::class.java]

        alertsAdapter = AlertsAdapter { event ->
            val intent = Intent(requireContext(), EventsAlertActivity::class.java)
            intent.putExtra("com.lorvirex.earthquake.usecases.events.ui.ALERT_EXTRA", event)
            requireContext().startActivity(intent)
        }

        binding.alertsList.adapter = alertsAdapter

        binding.alertsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val llm = recyclerView.layoutManager as LinearLayoutManager

                // Request the next page once the last item has been reached
                if ((llm.findLastVisibleItemPosition() + 1) == llm.itemCount) {
                    viewModel.loadMore(true)
                }
            }
        })

        if (!::viewModel.isInitialized) {
            showLoadingState()
            return
        }

        // Checks run as loading, then error, then alerts, so a later match overrides an earlier
        // one. A non-empty list shows the list even when error is true.
        if (viewModel.loading.value == true) {
            showLoadingState()
        }
        if (viewModel.error.value == true) {
            showErrorState()
        }
        viewModel.alerts.value?.let { alerts ->
            if (alerts.isEmpty()) {
                if (viewModel.error.value == false) {
                    hideAllStates()
                }
            } else {
                showAlertsState()
                alertsAdapter.submitList(alerts as? MutableList<EventAlert>)
            }
        }

        // Observers are tied to the activity's lifecycle, not the view's, so they stay registered
        // until onDestroyView removes them.
        viewModel.alerts.observe(lifecycleOwner, alertsObserver)
        viewModel.loading.observe(lifecycleOwner, loadingObserver)
        viewModel.error.observe(lifecycleOwner, errorObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without removal, the old observers would keep firing after the binding is cleared, and
        // each new onCreateView would register them again.
        viewModel.alerts.removeObserver(alertsObserver)
        viewModel.loading.removeObserver(loadingObserver)
        viewModel.error.removeObserver(errorObserver)
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before initUi, which reads binding.alertsList and the state
        // views.
        _binding = AlertsListBinding.inflate(inflater, container, false)
        initUi()
        return binding.root
    }

    companion object
}
