/*
 * Shows a swipe-to-refresh list of weather alerts taken from an activity-scoped
 * WeatherAlertRepository, and opens a detail screen when an alert is tapped. onCreateView inflates
 * the binding, then initViews wires up the adapter, the refresh gesture and the first load.
 * onStart subscribes to the loading and alert LiveData: one observer drives the spinner and the
 * other refills the list the adapter shares. onDestroyView unsubscribes both observers and drops
 * the binding.
 */
package com.lorvirex.earthquake.usecases.weather.ui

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
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlert
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlertRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.resources.StringResourceIds
import app.binding.SwipeRecyclerBinding
import weather.WeatherAlertAdapter

class WeatherTimelineFragment : Fragment() {

    /**
     * Comes from the activity's ViewModelProvider, so this instance and its data outlive this
     * fragment's view.
     */
    private lateinit var viewModel: WeatherAlertRepository
    private lateinit var adapter: WeatherAlertAdapter
    /**
     * Holds a value only between onCreateView and onDestroyView, and every binding!! here relies
     * on that window.
     */
    private var binding: SwipeRecyclerBinding? = null
    /**
     * The adapter is handed this same list instance, so updates must change it in place.
     */
    private val alerts = mutableListOf<WeatherAlert>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SwipeRecyclerBinding.inflate(inflater, container, false)
        initViews()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers are registered with the activity as owner, so they would outlive this view
        // unless they are removed here.
        viewModel.getLoadingLiveData().removeObserver(refreshObserver)
        viewModel.getAlertsLiveData().removeObserver(alertsObserver)
        binding = null
    }

    override fun onStart() {
        super.onStart()
        viewModel.getLoadingLiveData().observe(requireActivity(), refreshObserver)
        viewModel.getAlertsLiveData().observe(requireActivity(), alertsObserver)
    }

    private val refreshObserver = Observer<Boolean> { status ->
        updateRefreshing(status)
    }

    private val alertsObserver = Observer<List<WeatherAlert>> { alerts ->
        updateAlerts(alerts)
    }

    private fun initViews() {
        viewModel = ViewModelProvider(requireActivity()).get(WeatherAlertRepository::class.java)
        adapter = WeatherAlertAdapter(alerts) { alert ->
            openAlertDetail(alert)
        }
        binding!!.recyclerView.adapter = adapter
        binding!!.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(requireActivity(), StringResourceIds.swipeRefreshColor))
        binding!!.swipeRefresh.setOnRefreshListener {
            loadAlerts()
        }

        // Loads only when the shared model holds no alerts yet, so a recreated view reuses data
        // that was already fetched.
        if (viewModel.getAlertsLiveData().value.isNullOrEmpty()) {
            loadAlerts()
        }
    }

    private fun updateRefreshing(status: Boolean) {
        // Ignores deliveries that arrive while the fragment is leaving or is no longer attached.
        if (isRemoving || isDetached || !isAdded) return
        binding!!.swipeRefresh.isRefreshing = status
    }

    private fun updateAlerts(alerts: List<WeatherAlert>?) {
        if (alerts == null || isRemoving || isDetached || !isAdded) return
        alerts.size
        this.alerts.clear()
        this.alerts.addAll(alerts)
        adapter.notifyDataSetChanged()
    }

    private fun loadAlerts() {
        // Both refresh calls run in order inside one coroutine on the fragment's lifecycle scope;
        // Main.immediate starts it without a dispatch hop when already on the main thread.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            viewModel.refresh(false, true)
            viewModel.refresh(false, false)
        }
    }

    private fun openAlertDetail(alert: WeatherAlert) {
        val intent = Intent(requireActivity(), WeatherTimelineAlertDetailActivity::class.java)
        intent.putExtra("com.lorvirex.earthquake.usecases.weather.ui.WEATHER_ALERT_EXTRA", alert)
        requireActivity().startActivity(intent)
    }

    companion object
}
