/*
 * Builds the sheet in code rather than from a layout: a vertical column with one button per
 * intensity. A tap passes that intensity to the hosting EventsAlertActivity and then closes the
 * sheet.
 */
package reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.events.ui.EventsAlertActivity

/** Felt-report sheet of the alert screen: one button per intensity; the pick is sent as a felt report. */
class AlertsReportCreationFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Buttons follow the declaration order of Intensity.values(), and IMPERCEPTIBLE is
            // left out, so only felt levels can be picked.
            Intensity.values().filter { it != Intensity.IMPERCEPTIBLE }.forEach { intensity ->
                addView(MaterialButton(context).apply {
                    text = intensity.serialName
                    setOnClickListener {
                        (activity as? EventsAlertActivity)?.submitIntensityReport(true, intensity)
                        dismiss()
                    }
                })
            }
        }
}
