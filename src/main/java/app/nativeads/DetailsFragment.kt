package app.nativeads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.ToolbarFragmentBinding2
import app.resources.Styles
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlertRepository

class DetailsFragment : androidx.fragment.app.k_2() {
  private var _binding: ToolbarFragmentBinding2? = null
  private lateinit var viewModel: WeatherAlertRepository

  private fun setupViewModel() {
    viewModel = ViewModelProvider(y1()).get(WeatherAlertRepository::class.java)
    binding.toolbar.setNavigationOnClickListener {
      when {
        j0() && !k0() && !p0() -> {
          V1()
        }

        else -> {}
      }
    }
  }

  /**
   * Valid only after C0 sets _binding and before F0 clears it; otherwise this throws.
   */
  private val binding: ToolbarFragmentBinding2
    get() = _binding!!

  override fun C0(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // setupViewModel reads binding, so _binding must be assigned before that call.
    _binding = ToolbarFragmentBinding2.inflate(inflater, container, false)
    setupViewModel()
    return binding.root
  }

  override fun F0() {
    super.F0()
    // Dropped here so the binding is not held after F0.
    _binding = null
  }

  override fun y0(savedInstanceState: Bundle?) {
    super.y0(savedInstanceState)
    g2(1, Styles.dialogTheme)
  }

  companion object
}
