/*
 * The TV version of the permission step screen. It reads the same Permission argument, logs the
 * tutorial step and writes a title into valueText and a description into labelText of an
 * InfoRowBinding row. Unlike the phone screen, it shows no animation and takes every text from
 * bundled string resources. Only LOCATION, BACKGROUND_LOCATION, BATTERY, OVERLAY and ALL_SET set
 * any text; the other values leave the row as inflated.
 */
package app.permissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.binding.InfoRowBinding
import com.lorvirex.earthquake.R.string as StringRes

import analytics.AnalyticsTracker

import com.lorvirex.earthquake.usecases.common.Permission

class PermissionRequestTvFragment : Fragment() {
    private var binding: InfoRowBinding? = null

    /**
     * Throws unless called between onCreateView and onDestroyView.
     */
    private fun getBinding() = binding!!

    private fun bindPermission() {
        // Returns early, without tracking, when the arguments are missing or hold no Permission
        // under this key.
        val permission = arguments?.getParcelable<Permission>("com.lorvirex.earthquake.usecases.permissions.ACTIVITY_PERMISSION_KEY_EXTRA")
            ?: return

        AnalyticsTracker.trackTutorialStep("PermissionRequestTvFragment", permission)

        when (permission) {
            Permission.AUTO_RESET -> {
            }

            Permission.FULL_SCREEN_NOTIFICATIONS -> {
            }

            Permission.NOTIFICATIONS -> {
            }

            Permission.LOCATION -> {
                // The title goes into valueText and the description into labelText, the same
                // pairing in every branch that sets text.
                getBinding().valueText.text = requireContext().resources.getString(StringRes.permission_location_title)
                getBinding().labelText.text = requireContext().resources.getString(StringRes.permission_location_description)
            }

            Permission.BACKGROUND_LOCATION -> {
                getBinding().valueText.text = requireContext().resources.getString(StringRes.permission_background_location_title)
                getBinding().labelText.text = requireContext().resources.getString(StringRes.permission_background_location_description)
            }

            Permission.BATTERY -> {
                getBinding().valueText.text = requireContext().resources.getString(StringRes.permission_battery_title)
                getBinding().labelText.text = requireContext().resources.getString(StringRes.permission_battery_description)
            }

            Permission.BACKGROUND -> {
            }

            Permission.BACKGROUND_BEHAVIOR -> {
            }

            Permission.EXACT_ALARMS -> {
            }

            Permission.ALL_SET -> {
                getBinding().valueText.text = requireContext().resources.getString(StringRes.permission_all_set_title)
                getBinding().labelText.text = requireContext().resources.getString(StringRes.permission_all_set_description)
            }

            Permission.OVERLAY -> {
                getBinding().valueText.text = requireContext().resources.getString(StringRes.permission_overlay_title)
                getBinding().labelText.text = requireContext().resources.getString(StringRes.permission_overlay_description)
            }

            // Both values share one empty branch, so like the other empty branches they leave the
            // row unchanged.
            Permission.DND, Permission.XIAOMI_PERMISSIONS -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = InfoRowBinding.inflate(inflater, container, false)

        // Runs right after inflation, because getBinding() would throw before binding is assigned.
        bindPermission()

        return getBinding().rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object
}
