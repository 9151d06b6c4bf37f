/*
 * Shows a three-button toggle group for choosing the events map layer style. setupLayerToggle
 * first checks the button matching the style saved in PreferenceStore, then listens for new
 * choices. Each choice is saved back to PreferenceStore and pushed to the activity-scoped
 * TimelineViewModel. When the sheet is destroyed, it clears the hosting MenuActivity's focused
 * flag.
 */
package vm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lorvirex.earthquake.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.timeline.model.TimelineViewModel
import app.binding.ToggleGroupBinding
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore

/**
 * This bottom sheet renders the layer selector used to toggle the different
 * map layers. It also persists
 * the users' selection for future use.
 */
class MapLayerSheet : BottomSheetDialogFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. safeBinding throws if it is read
     * outside that window.
     */
    private var binding: ToggleGroupBinding? = null
    private val safeBinding get() = binding!!
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with anything else that asks
     * that activity for a TimelineViewModel; assigned in setupLayerToggle before the listener can
     * use it.
     */
    private lateinit var viewModel: TimelineViewModel

    private fun setupLayerToggle() {
        viewModel = ViewModelProvider(requireActivity()).get(TimelineViewModel::class.java)
        // A missing or unrecognised saved value falls back to the first button. The initial check
        // is made before the listener is added, so restoring the selection writes nothing back.
        when (PreferenceStore.getString(PreferenceKey.EVENTS_MAP_LAYER_STYLE)) {
            PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT.key -> {
                safeBinding.toggleGroup.check(R.id.toggleFirstButton)
            }
            PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key -> {
                safeBinding.toggleGroup.check(R.id.toggleSecondButton)
            }
            PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID.key -> {
                safeBinding.toggleGroup.check(R.id.toggleThirdButton)
            }
            else -> {
                safeBinding.toggleGroup.check(R.id.toggleFirstButton)
            }
        }

        safeBinding.toggleGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                // Only checks are handled and uncheck events are ignored. Each choice is written
                // to the preference first, so the next time the sheet opens, it starts on that
                // style.
                when (checkedId) {
                    R.id.toggleFirstButton -> {
                        PreferenceStore.putString(
                            PreferenceKey.EVENTS_MAP_LAYER_STYLE,
                            PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT.key
                        )
                        viewModel.setMapLayerStyle(PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT)
                    }
                    R.id.toggleSecondButton -> {
                        PreferenceStore.putString(
                            PreferenceKey.EVENTS_MAP_LAYER_STYLE,
                            PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key
                        )
                        viewModel.setMapLayerStyle(PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE)
                    }
                    R.id.toggleThirdButton -> {
                        PreferenceStore.putString(
                            PreferenceKey.EVENTS_MAP_LAYER_STYLE,
                            PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID.key
                        )
                        viewModel.setMapLayerStyle(PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ToggleGroupBinding.inflate(inflater, container, false)

        setupLayerToggle()
        return safeBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        // Clears the flag only when the host is a MenuActivity; under another host the safe cast
        // gives null and nothing changes.
        val parent = requireActivity() as? MenuActivity
        parent?.focused = false
        super.onDestroy()
    }

    companion object
}
