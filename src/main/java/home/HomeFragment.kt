/*
 * Hosts the home preference screen as a child fragment under a toolbar, using a view binding that
 * is held only while the view exists.
 */
package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.FragmentToolbarBinding
import com.lorvirex.earthquake.usecases.home.HomePreferencesScreen

/** The Menu's Home tab: a toolbar over the home preference cards. */
class HomeFragment : Fragment() {
    private var _binding: FragmentToolbarBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentToolbarBinding.inflate(inflater, container, false)
        _binding = binding
        // On recreation the child fragment manager restores the screen itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, HomePreferencesScreen())
                .commit()
        }
        return binding.getRootView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here and the old views are
        // not held.
        _binding = null
    }
}
