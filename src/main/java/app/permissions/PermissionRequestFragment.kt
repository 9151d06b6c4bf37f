/*
 * Shows one permission-request step: a title, a body text and a Lottie animation, chosen by the
 * Permission value passed in the fragment arguments. onCreateView inflates the binding and then
 * calls bindPermission, which reads the argument, logs the tutorial step and fills the views. Most
 * texts come from RemoteConfigHelper, while the final ALL_SET step uses bundled string resources.
 * For BACKGROUND_BEHAVIOR, three helper methods pick the title, description and animation by
 * device brand and, for Huawei and Honor, by API level. The binding is held only while the view
 * exists.
 */
package app.permissions

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.binding.LottieStateBinding
import device.DeviceBrand
import com.lorvirex.earthquake.R.string as StringRes
import app.resources.StyleResourceIds
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey

import analytics.AnalyticsTracker

import com.airbnb.lottie.LottieDrawable
import com.lorvirex.earthquake.usecases.common.Permission

class PermissionRequestFragment : Fragment() {
    /**
     * Non-null only from onCreateView until onDestroyView; it is cleared there so the fragment
     * keeps no reference to the destroyed views.
     */
    private var binding: LottieStateBinding? = null

    /**
     * Asserts that the binding exists; calling it outside the view lifecycle throws a
     * NullPointerException.
     */
    private fun getBinding() = binding!!

    // Brands without dedicated instructions fall back to the Oppo texts.
    private fun getBackgroundBehaviorDescription() =
        when {
            DeviceBrand.isXiaomi() -> {
                RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_XIAOMI_DESCRIPTION)
            }

            DeviceBrand.isOppo() -> {
                RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_DESCRIPTION)
            }

            DeviceBrand.isHuawei() || DeviceBrand.isHonor() -> {
                // Huawei and Honor devices on API 24 (N) or newer get the Huawei text, and older
                // versions get the legacy text. Example: an Honor phone on API 23 gets the
                // HUAWEI_LEGACY description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_DESCRIPTION)
                } else {
                    RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_LEGACY_DESCRIPTION)
                }
            }

            else -> {
                RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_DESCRIPTION)
            }
        }

    /**
     * Uses the same brand and API-level branches as the title and description. Only Huawei or
     * Honor on API 24+ gets a distinct animation; every other case returns
     * background_behavior_animation.
     */
    private fun getBackgroundBehaviorAnimationRes() =
        when {
            DeviceBrand.isXiaomi() -> {
                StyleResourceIds.background_behavior_animation
            }

            DeviceBrand.isOppo() -> {
                StyleResourceIds.background_behavior_animation
            }

            DeviceBrand.isHuawei() || DeviceBrand.isHonor() -> {
                // Below N the legacy texts are paired with the generic animation. For example, a
                // Huawei device on API 23 shows the legacy title and description over
                // background_behavior_animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StyleResourceIds.huawei_background_behavior_animation
                } else {
                    StyleResourceIds.background_behavior_animation
                }
            }

            else -> {
                StyleResourceIds.background_behavior_animation
            }
        }

    /**
     * Mirrors the description's branches, so the title and body always come from the same brand
     * group, including the Oppo texts for unlisted brands.
     */
    private fun getBackgroundBehaviorTitle() =
        when {
            DeviceBrand.isXiaomi() -> {
                RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_XIAOMI_TITLE)
            }

            DeviceBrand.isOppo() -> {
                RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_TITLE)
            }

            DeviceBrand.isHuawei() || DeviceBrand.isHonor() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_TITLE)
                } else {
                    RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_LEGACY_TITLE)
                }
            }

            else -> {
                RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_TITLE)
            }
        }

    /**
     * Reads the Permission from the arguments and fills the title, body and animation for it. It
     * must run after the binding is inflated.
     */
    private fun bindPermission() {
        // With no arguments, or no Permission under this key, the method returns early: nothing is
        // tracked and the views keep their inflated content.
        val permission = arguments?.getParcelable<Permission>("com.lorvirex.earthquake.usecases.permissions.ACTIVITY_PERMISSION_KEY_EXTRA")
            ?: return

        // Logged before any view is filled, so every bound step is tracked, including AUTO_RESET,
        // which changes no view.
        AnalyticsTracker.trackTutorialStep("PermissionRequestFragment", permission)

        when (permission) {
            // No view is changed for this step, so the layout's inflated defaults remain.
            Permission.AUTO_RESET -> {
            }

            Permission.FULL_SCREEN_NOTIFICATIONS -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_FULLSCREEN_NOTIFICATIONS_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_FULLSCREEN_NOTIFICATIONS_DESCRIPTION)
                // setPadding takes pixels. Most steps clear the padding to 0, while OVERLAY,
                // EXACT_ALARMS and XIAOMI_PERMISSIONS inset the animation by 30, 40 and 20 px.
                getBinding().animationView.setPadding(0, 0, 0, 0)
                // INFINITE makes the animation loop endlessly once it plays; ALL_SET is the only
                // step that sets another count.
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.notifications_animation)
            }

            Permission.NOTIFICATIONS -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_NOTIFICATIONS_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_NOTIFICATIONS_DESCRIPTION)
                getBinding().animationView.setPadding(0, 0, 0, 0)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.notifications_animation)
            }

            // LOCATION and BACKGROUND_LOCATION share location_animation and differ only in their
            // texts.
            Permission.LOCATION -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_LOCATION_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_LOCATION_DESCRIPTION)
                getBinding().animationView.setPadding(0, 0, 0, 0)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.location_animation)
            }

            Permission.BACKGROUND_LOCATION -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_LOCATION_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_LOCATION_DESCRIPTION)
                getBinding().animationView.setPadding(0, 0, 0, 0)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.location_animation)
            }

            Permission.BATTERY -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_BATTERY_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_BATTERY_DESCRIPTION)
                getBinding().animationView.setPadding(0, 0, 0, 0)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.battery_animation)
            }

            Permission.OVERLAY -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_OVERLAY_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_OVERLAY_DESCRIPTION)
                getBinding().animationView.setPadding(30, 30, 30, 30)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.overlay_animation)
            }

            Permission.EXACT_ALARMS -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_EXACT_ALARMS_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_EXACT_ALARMS_DESCRIPTION)
                getBinding().animationView.setPadding(40, 40, 40, 40)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.exact_alarms_animation)
            }

            Permission.BACKGROUND -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_BACKGROUND_DESCRIPTION)
                getBinding().animationView.setPadding(0, 0, 0, 0)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.background_animation)
            }

            // Title, body and animation are delegated to the brand helpers above, all resolved at
            // bind time from DeviceBrand and the running API level.
            Permission.BACKGROUND_BEHAVIOR -> {
                getBinding().titleText.text = getBackgroundBehaviorTitle()
                getBinding().bodyText.text = getBackgroundBehaviorDescription()
                getBinding().animationView.setPadding(0, 0, 0, 0)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(getBackgroundBehaviorAnimationRes())
            }

            Permission.DND -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_DND_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_DND_DESCRIPTION)
                getBinding().animationView.setPadding(0, 0, 0, 0)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.dnd_animation)
            }

            Permission.XIAOMI_PERMISSIONS -> {
                getBinding().titleText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_XIAOMI_PERMISSIONS_TITLE)
                getBinding().bodyText.text = RemoteConfigHelper.getString(UiStringKey.PERMISSION_XIAOMI_PERMISSIONS_DESCRIPTION)
                getBinding().animationView.setPadding(20, 20, 20, 20)
                getBinding().animationView.repeatCount = LottieDrawable.INFINITE
                getBinding().animationView.setAnimation(StyleResourceIds.xiaomi_permissions_animation)
            }

            // The last step reads bundled string resources instead of remote config.
            // requireContext works here because onCreateView runs while the fragment is attached.
            Permission.ALL_SET -> {
                getBinding().titleText.text = requireContext().resources.getString(StringRes.permission_all_set_title)
                getBinding().bodyText.text = requireContext().resources.getString(StringRes.permission_all_set_description)
                getBinding().animationView.setPadding(0, 0, 0, 0)
                // A repeat count of 0 plays the completion animation once and then stops, unlike
                // the looping steps.
                getBinding().animationView.repeatCount = 0
                getBinding().animationView.setAnimation(StyleResourceIds.all_set_animation)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LottieStateBinding.inflate(inflater, container, false)

        // Called after inflation because every branch writes through getBinding(), which would
        // throw while binding is still null.
        bindPermission()

        return getBinding().rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object
}
