/*
 * Shows a toolbar screen that shares timeline and weather-alert view models with its host activity
 * and loads their data only when it is missing. On view creation it inflates the binding, wires
 * the toolbar menu, then fetches the activity-scoped models. Refreshes are launched on the main
 * dispatcher in the fragment's lifecycle scope.
 */
package app.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.ToolbarFragmentBinding
import app.resources.ColorResourceIds
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlertRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timeline.TimelineViewModel

class WeatherFragment : Fragment() {

    private lateinit var viewModel: TimelineViewModel
    private lateinit var weatherViewModel: WeatherAlertRepository

    /**
     * Non-null only from onCreateView until onDestroyView; setupMenu runs after it is assigned.
     */
    private var binding: ToolbarFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ToolbarFragmentBinding.inflate(inflater, container, false)
        setupMenu()
        initViewModels()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the destroyed view is not kept by the fragment.
        binding = null
    }

    private fun refreshViewModel() {
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Calls refresh with true, then false, from one coroutine.
            viewModel.refresh(true)
            viewModel.refresh(false)
        }
    }

    private fun loadWeatherData() {
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            weatherViewModel.refresh(false, true)
            weatherViewModel.refresh(false, false)
        }
    }

    private fun initViewModels() {
        viewModel = ViewModelProvider(requireActivity()).get(TimelineViewModel::class.java)
        weatherViewModel = ViewModelProvider(requireActivity()).get(WeatherAlertRepository::class.java)

        // Refreshes if either epicenter or timeline data is unset; both branches act the same.
        if (viewModel.epicenterLiveData.value == null) {
            refreshViewModel()
        } else if (viewModel.timelineLiveData.value == null) {
            refreshViewModel()
        }

        // Loads alerts when the value is null or an empty list.
        if (weatherViewModel.getAlertsLiveData().value == null || weatherViewModel.getAlertsLiveData().value!!.isEmpty()) {
            loadWeatherData()
        }
    }

    private fun setupMenu() {
        binding!!.toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                ColorResourceIds.accountMenuItem -> {
                    MenuActivity.openAccount(requireActivity(), childFragmentManager)
                    true
                }
                ColorResourceIds.supportMenuItem -> {
                    MenuActivity.sendSupportEmail(requireActivity())
                    true
                }
                else -> false
            }
        }
    }

    companion object
}
