/*
 * Shows a toolbar with an account and a support menu entry, and hosts the preference list in the
 * container below it. The binding is created in onCreateView and cleared in onDestroyView, so the
 * menu setup and the child transaction must run between those two points.
 */
package com.lorvirex.earthquake.usecases.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.FragmentToolbarBinding
import app.resources.ColorResourceIds
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity

class SettingsFragment : Fragment() {

    private var _binding: FragmentToolbarBinding? = null

    // This property is only valid between onCreateView and onDestroyView
    private val binding get() = _binding!!

    private fun setUpMenu() {
        binding.toolbar.inflateMenu(com.lorvirex.earthquake.R.menu.menu_settings_toolbar)
        binding.toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        val isHandled = when (item.itemId) {
            ColorResourceIds.ID_ACCOUNT_MENU_ITEM -> {
                MenuActivity.openAccount(requireActivity(), childFragmentManager)
                true
            }

            ColorResourceIds.ID_SUPPORT_MENU_ITEM -> {
                MenuActivity.sendSupportEmail(requireActivity())
                true
            }

            else -> false
        }
        return isHandled
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentToolbarBinding.inflate(inflater, container, false)
        setUpMenu()
        // The settings list fills the container under the toolbar.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, SettingsPreferencesScreen())
                .commit()
        }
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the destroyed view is not kept alive; binding throws until
        // the next onCreateView.
        _binding = null
    }

    companion object
}
