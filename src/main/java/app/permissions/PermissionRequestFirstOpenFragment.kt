/*
 * A fragment that inflates a TitleSubtitleBinding layout, logs a screen view each time its view is
 * created and returns the root view without setting any text; the binding exists only between
 * onCreateView and onDestroyView.
 */
package app.permissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.binding.TitleSubtitleBinding

import analytics.AnalyticsTracker

class PermissionRequestFirstOpenFragment : Fragment() {
    private var binding: TitleSubtitleBinding? = null

    /**
     * Throws if called before onCreateView or after onDestroyView, because binding is null then.
     */
    private fun getBinding() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TitleSubtitleBinding.inflate(inflater, container, false)
        AnalyticsTracker.trackScreen("PermissionRequestFirstOpenFragment")

        return getBinding().rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

}
