/*
 * Shows the timeline list or the timeline map in one child frame, picked by a two-button toggle
 * group. onCreateView inflates the binding, then setupViewModel shows the list first and wires the
 * toggle, and every switch goes through showTimelineFragment.
 */
package app.alerts.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.binding.ToggleButtonsBinding
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.usecases.timeline.model.TimelineViewModel

/**
 * Hosts the timeline list and the timeline map, switched by a toggle group.
 */
class TimelineHostFragment : Fragment() {

  private var _binding: ToggleButtonsBinding? = null

  /**
   * Throws if read before onCreateView or after onDestroyView has cleared the backing field.
   */
  private val binding get() = _binding!!

  private lateinit var timelineViewModel: TimelineViewModel

  private fun setupViewModel() {
    val activity = requireActivity()

    timelineViewModel = ViewModelProvider(activity)[TimelineViewModel::class.java]

    showTimelineFragment("TimelineFragment")

    // Only the newly checked button acts, so the uncheck event fired for the other button changes
    // nothing.
    binding.toggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
      if (isChecked) {
        if(checkedId == R.id.toggleFirstButton){
          showTimelineFragment("TimelineFragment")
        }else if(checkedId == R.id.toggleSecondButton){
          showTimelineFragment("TimelineMapFragment")
        }
      }
    }
  }

  private fun showTimelineFragment(tag: String) {
    // Skips the swap when the fragment is detached, being removed or past saved state, where a
    // commit could throw.
    if (!isAdded || isStateSaved || isRemoving) return

    val fragment = when (tag) {
      "TimelineFragment" -> {
        // Reuses a child already held under this tag; any tag other than the two known ones gives
        // null and nothing changes.
        childFragmentManager.findFragmentByTag(tag) ?: TimelineFragment()
      }
      "TimelineMapFragment" -> {
        childFragmentManager.findFragmentByTag(tag) ?: MapFragment()
      }
      else -> null
    }

    if (fragment == null) return

    childFragmentManager.commit {
      replace(R.id.toggleContentFrame, fragment, tag)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    _binding = ToggleButtonsBinding.inflate(inflater, container, false)

    setupViewModel()

    return binding.rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  companion object
}
