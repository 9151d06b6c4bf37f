/*
 * Shows a bottom sheet that edits the shared view model's current filter object in place: data
 * source, minimum magnitude, date range, location and radius. onCreateView inflates the binding
 * and calls setupViews, which copies the filter's values into the toggles, labels and slider
 * before attaching listeners. Each listener writes straight into viewModel.filter.value rather
 * than replacing it. The done and apply buttons launch viewModel.refresh and dismiss, and reset
 * first swaps in a new TimelineFilter. The location arrives from AddressSearchActivity through
 * onActivityResult.
 */
package vm

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.SettingsBinding
import app.resources.ColorResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.time.DateFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.slider.Slider
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.search.AddressSearchActivity
import com.lorvirex.earthquake.usecases.timeline.model.TimelineFilter
import com.lorvirex.earthquake.usecases.timeline.model.TimelineViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventsFilterFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in setupViews from the activity-scoped provider, so the sheet shares one
     * TimelineViewModel with its host activity; any callback that runs before setupViews would
     * throw.
     */
    private lateinit var viewModel: TimelineViewModel

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding asserts it.
     */
    private var binding: SettingsBinding? = null

    companion object {
        /**
         * Read in applyFilter and passed to refresh; a missing argument or missing bundle both
         * give false.
         */
        private const val IS_FROM_MAP_VIEW_ARGUMENT =
            "com.lorvirex.earthquake.usecases.timeline.ui.modal.IS_FROM_MAP_VIEW_ARGUMENT"

        /**
         * Matched in onActivityResult to recognise the address search reply.
         */
        private const val ADDRESS_RESULT_REQUEST_CODE = 78900
    }

    private fun setupViews() {
        viewModel = ViewModelProvider(requireActivity()).get(TimelineViewModel::class.java)

        getBinding().run {
            firstButton.setOnClickListener(::onDoneClicked)
            secondButton.setOnClickListener(::onApplyClicked)
            optionFive.setOnClickListener(::onResetClicked)
            toggleGroupTwo.apply {
                // True only when a filter exists and its showAllSources is true; with no filter
                // the selected-sources button is checked.
                val showAll = viewModel.filter.value?.run { showAllSources } == true
                check(
                    if (showAll) {
                        ColorResourceIds.allSourcesButton
                    } else {
                        ColorResourceIds.selectedSourcesButton
                    }
                )
                // The listener is added after the initial check, so restoring the saved state is
                // not routed back into onSourceToggled.
                addOnButtonCheckedListener(::onSourceToggled)
            }
            // Thresholds run from highest down, so 4.5 selects the three button and 7.2 the seven
            // button; 0.0 or the -1.0 that the any button stores both select the any button.
            val magnitudeSelection = viewModel.filter.value?.run { minMagnitude } ?: 0.0
            toggleGroupOne.apply {
                check(
                    when {
                        magnitudeSelection >= 7.0 -> ColorResourceIds.magnitudeSevenButton
                        magnitudeSelection >= 5.0 -> ColorResourceIds.magnitudeFiveButton
                        magnitudeSelection >= 3.0 -> ColorResourceIds.magnitudeThreeButton
                        else -> ColorResourceIds.anyMagnitudeButton
                    }
                )
                addOnButtonCheckedListener(::onMagnitudeToggled)
            }
            // The label is only written when a range is stored; otherwise it keeps the layout's
            // text.
            viewModel.filter.value?.dateRangeInMills?.apply {
                sectionOneLabel.text = "${DateFormatter.formatDate(first, false)} - ${
                    DateFormatter.formatDate(second, false)
                }"
            }
            sectionOne.setOnClickListener(::onDateRangeClicked)

            sliderLabel.text =
                viewModel.filter.value?.coordinateName ?: getString(StringRes.defaultCoordinateName)
            sectionTwo.setOnClickListener(::onAddressSearchClicked)
            // Falls back to 20.0 km when there is no filter or no stored radius; the slider is set
            // before its listener is attached.
            val radius = viewModel.filter.value?.radiusFromCoordinateInKm ?: 20.0
            slider.value = radius.toFloat()
            sliderValue.text = getString(StringRes.radiusLabel, radius.toString())
            slider.addOnChangeListener(::onRadiusChanged)
        }
    }

    private fun onDoneClicked(view: View) = applyFilter()

    private fun onApplyClicked(view: View) = applyFilter()

    /**
     * Writes every change into the filter, whether or not it came from the user, and shows the raw
     * float text, e.g. 35.0.
     */
    private fun onRadiusChanged(slider: Slider, value: Float, fromUser: Boolean) {
        viewModel.filter.value?.run { radiusFromCoordinateInKm = value.toDouble() }
        getBinding().sliderValue.text = getString(StringRes.radiusLabel, value.toString())
    }

    private fun onResetClicked(view: View) {
        // Replaces the whole filter with a default instance, so every earlier edit is dropped;
        // this refresh always passes false, ignoring the map argument.
        viewModel.filter.value = TimelineFilter()
        // Runs on the activity's scope so the refresh outlives this sheet's dismissal;
        // Main.immediate starts it at once when already on the main thread.
        requireActivity().lifecycleScope.launch(Dispatchers.Main.immediate) {
            viewModel.refresh(false)
        }
        dismiss()
    }

    private fun onSourceToggled(
        group: MaterialButtonToggleGroup,
        checkedId: Int,
        isChecked: Boolean
    ) {
        // Toggle groups also report the button that became unchecked; only the newly checked one
        // is acted on, and unknown ids change nothing.
        if (!isChecked) return
        val showAllSources = when (checkedId) {
            ColorResourceIds.allSourcesButton -> true
            ColorResourceIds.selectedSourcesButton -> false
            else -> return
        }
        viewModel.filter.value?.run { this.showAllSources = showAllSources }
    }

    private fun onMagnitudeToggled(
        group: MaterialButtonToggleGroup,
        checkedId: Int,
        isChecked: Boolean
    ) {
        if (!isChecked) return
        val minMagnitude = when (checkedId) {
            ColorResourceIds.anyMagnitudeButton -> -1.0
            ColorResourceIds.magnitudeThreeButton -> 3.0
            ColorResourceIds.magnitudeFiveButton -> 5.0
            ColorResourceIds.magnitudeSevenButton -> 7.0
            else -> return
        }
        viewModel.filter.value?.run {
            this.minMagnitude = minMagnitude
            // Magnitude, date and location edits all set this flag; source and radius edits do
            // not.
            shouldHideTimeSensitiveUi = true
        }
    }

    private fun onDateRangeClicked(view: View) {
        // Earliest selectable date
        val constraintsBuilder =
            CalendarConstraints.Builder()
                .setValidator(
                    DateValidatorPointForward.from(
                        -7641265404000
                    )
                )
        val dateRange = viewModel.filter.value?.run { dateRangeInMills }
        // With no stored range the picker opens from the start of this month to today, both in UTC
        // milliseconds.
        val start = dateRange?.run { first } ?: MaterialDatePicker.thisMonthInUtcMilliseconds()
        val end = dateRange?.run { second } ?: MaterialDatePicker.todayInUtcMilliseconds()

        val dateRangePicker: MaterialDatePicker<Pair<Long, Long>> =
            MaterialDatePicker.Builder.dateRangePicker()
                .setSelection(Pair(start, end))
                .setCalendarConstraints(constraintsBuilder.build())
                .build()

        // Only the positive button writes back; cancelling the picker leaves the filter and label
        // unchanged.
        dateRangePicker.addOnPositiveButtonClickListener { onDateSelectionResult(it) }

        dateRangePicker.show(parentFragmentManager, "EventsFilterFragment")
    }

    /**
     * The picker was built with an androidx Pair of Longs, which is what this cast expects.
     */
    private fun onDateSelectionResult(selections: Any?) =
        onDateRangeSelected(selections as Pair<Long, Long>)

    private fun onDateRangeSelected(selectedDates: Pair<Long, Long>) {
        // Returns before touching the label when there is no filter.
        viewModel.filter.value ?: return

        viewModel.filter.value?.run {
            val first = selectedDates.first
            val second = selectedDates.second
            // Converts the androidx Pair from the picker to the Kotlin Pair the filter stores.
            dateRangeInMills = kotlin.Pair(first, second)
            shouldHideTimeSensitiveUi = true
        }

        getBinding().sectionOneLabel.text =
            "${DateFormatter.formatDate(selectedDates.first, false)} - ${
                DateFormatter.formatDate(selectedDates.second, false)
            }"
    }

    private fun onAddressSearchClicked(view: View) {
        startActivityForResult(
            Intent(requireContext(), AddressSearchActivity::class.java),
            ADDRESS_RESULT_REQUEST_CODE
        )
    }

    /**
     * Throws if called outside the view's lifetime, e.g. from a callback arriving after
     * onDestroyView.
     */
    private fun getBinding() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SettingsBinding.inflate(inflater, container, false)

        setupViews()

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun applyFilter() {
        // When there is no filter nothing is refreshed and the sheet stays open.
        viewModel.filter.value?.run {
            requireActivity().lifecycleScope.launch(Dispatchers.Main.immediate) {
                viewModel.refresh(
                    arguments?.getBoolean(IS_FROM_MAP_VIEW_ARGUMENT, false) ?: false
                )
            }
            dismiss()
        }
    }

    override fun onPause() {
        (requireActivity() as? MenuActivity)?.setFilterSheetShown(false)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            ADDRESS_RESULT_REQUEST_CODE -> {
                val result =
                    data?.extras?.getParcelable<AddressSearchResult>(
                        "com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA"
                    )
                // The result can arrive after the view is gone or while the fragment is leaving;
                // checking binding first keeps getBinding from throwing.
                if (
                    result != null &&
                    binding != null &&
                    !isRemoving &&
                    !isDetached &&
                    isAdded
                ) {
                    viewModel.filter.value?.coordinate = result.location
                    // Uses the first address line when present, otherwise the default coordinate
                    // name.
                    val name = result.address.getAddressLine(0)
                        ?: getString(StringRes.defaultCoordinateName)
                    viewModel.filter.value?.coordinateName = name
                    viewModel.filter.value?.shouldHideTimeSensitiveUi = true
                    getBinding().sliderLabel.text = name
                }
            }
        }
    }
}
