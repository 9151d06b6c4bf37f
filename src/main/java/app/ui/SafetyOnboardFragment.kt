/*
 * Hosts a view inflated from ToolbarCardsBinding, keeping the binding only while the view exists
 * and calling setUpViews before the view is returned.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.ToolbarCardsBinding

class SafetyOnboardFragment : Fragment() {

    companion object

    private var binding: ToolbarCardsBinding? = null
    private val b get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ToolbarCardsBinding.inflate(inflater, container, false)

        setUpViews()

        return b.rootView
    }

    private fun setUpViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be released while the fragment
        // itself lives on.
        binding = null
    }
}
