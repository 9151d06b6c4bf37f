/*
 * Shows one earthquake record, passed in as a Parcelable argument, in a bottom sheet as a plain
 * TextView built in code. Each non-null field of the record becomes one line, always in the same
 * order.
 */
package dialogs

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvirex.earthquake.usecases.common.EventRecord

/** Sheet with the details of one past earthquake, handed in under [EVENT_EXTRA]. */
class EventDetailFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // API 33 added the typed getParcelable, and older releases only have the untyped,
        // deprecated form, so both branches read the same argument.
        val event = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable(EVENT_EXTRA, EventRecord::class.java)
        } else {
            @Suppress("DEPRECATION") arguments?.getParcelable(EVENT_EXTRA)
        }
        // This is 16 dp in pixels, so a density of 2.625 gives 42.
        val padding = (16 * resources.displayMetrics.density).toInt()
        return TextView(requireContext()).apply {
            setPadding(padding, padding, padding, padding)
            text = event?.run {
                // Null fields are dropped, so a record with only locality and date shows two
                // lines. Magnitude 4.56 with no type gives "M 4.6 ", and depth 10.4 gives "10 km".
                // With no argument the text is empty.
                listOfNotNull(
                    locality,
                    magnitude?.let { "M %.1f %s".format(it, magnitudeType ?: "") },
                    depth?.let { "%.0f km".format(it) },
                    date,
                    sourceId,
                ).joinToString("\n")
            } ?: ""
        }
    }

    companion object {
        const val EVENT_EXTRA = "com.lorvirex.earthquake.usecases.events.ui.modal.EVENT_EXTRA"
    }
}
