/*
 * Shows a dialog with a toolbar whose navigation icon dismisses it, and gets a
 * WeatherAlertRepository from the ViewModelProvider of the host activity, so it is the same
 * instance the activity's other users get. onCreate sets a dialog style with no title.
 * onCreateView sets the binding, and onDestroyView clears it.
 */
package app.nativeads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.ActivityWithToolbarBinding
import androidx.fragment.app.DialogFragment
import app.res.StyleIds as Styles
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlertRepository

class DetailsFragment : DialogFragment() {
  private var _binding: ActivityWithToolbarBinding? = null
  private lateinit var viewModel: WeatherAlertRepository

  private fun setupViewModel() {
    viewModel = ViewModelProvider(requireActivity()).get(WeatherAlertRepository::class.java)
    binding.toolbar.setNavigationOnClickListener {
      when {
        // A tap that comes while the fragment is detached or being removed does nothing, so
        // dismiss is not called during teardown.
        isAdded && !isDetached && !isRemoving -> {
          dismiss()
        }

        else -> {}
      }
    }
  }

  /**
   * Valid only after onCreateView sets _binding and before onDestroyView clears it; otherwise this throws.
   */
  private val binding: ActivityWithToolbarBinding
    get() = _binding!!

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    _binding = ActivityWithToolbarBinding.inflate(inflater, container, false)
    // This must come after _binding is set, because setupViewModel reads binding.toolbar and the
    // getter throws while _binding is null.
    setupViewModel()
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropped here so the binding is not held after onDestroyView.
    _binding = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, Styles.dialogTheme)
  }

  companion object
}
