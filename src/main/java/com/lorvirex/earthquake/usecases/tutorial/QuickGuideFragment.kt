/*
 * Renders one quick-guide step from its fragment arguments and, on the warning steps, lets the
 * user trigger a sample earthquake alert. onCreateView inflates the binding and calls
 * updateContent, which picks the texts and image for the step, shows or hides the tappable content
 * area and attaches its click handler. Tapping that area on EQW or EQN calls showAlert with
 * WARNING or WATCH. Zones at WARNING level or above go through a confirmation dialog before
 * onConfirmAlert dispatches, and lower zones dispatch at once. The alert paths report to
 * AnalyticsTracker.
 */
package com.lorvirex.earthquake.usecases.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.binding.EmptyStateBinding
import analytics.AnalyticsTracker
import app.alertmanager.EqwAlertManager
import app.notification.NotificationDispatcher
import app.res.StyleIds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.usecases.tutorial.QuickGuideActivity.QuickGuideStep
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey

class QuickGuideFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; outside that window the binding getter
     * throws NullPointerException.
     */
    private var _binding: EmptyStateBinding? = null
    private val binding: EmptyStateBinding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this._binding = EmptyStateBinding.inflate(inflater, container, false)
        updateContent()
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here so the fragment instance does not keep the destroyed view hierarchy alive
        // while it outlives its view.
        this._binding = null
    }

    private fun updateContent() {
        // Without the step argument, the method returns before touching any view and leaves the
        // inflated layout unchanged.
        val step = this.arguments?.getParcelable<QuickGuideStep>(
            "com.lorvirex.earthquake.usecases.tutorial.ACTIVITY_STEP_KEY_EXTRA"
        ) ?: return

        when (step) {
            QuickGuideStep.LEARN -> {
                this.binding.summaryText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_LEARN_TITLE)
                this.binding.titleText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_LEARN_DESCRIPTION)
                binding.iconImage.setImageResource(
                    DrawableResourceIds.LEARN_IMAGE
                )
                // Gone views take no taps, so the listener attached next cannot fire while the
                // area stays hidden on this step.
                this.binding.contentLayout.visibility = View.GONE
                this.binding.contentLayout.setOnClickListener { view -> onLearnClick(view) }
            }

            QuickGuideStep.EQW -> {
                this.binding.summaryText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_EQW_TITLE)
                this.binding.titleText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_EQW_DESCRIPTION)
                binding.iconImage.setImageResource(
                    DrawableResourceIds.EQW_IMAGE
                )
                // Visible only on the two steps that offer a demo alert.
                this.binding.contentLayout.visibility = View.VISIBLE
                this.binding.contentLayout.setOnClickListener { view -> onEqwClick(this, view) }
            }

            QuickGuideStep.EQN -> {
                this.binding.summaryText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_EQN_TITLE)
                this.binding.titleText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_EQN_DESCRIPTION)
                binding.iconImage.setImageResource(
                    DrawableResourceIds.EQN_IMAGE
                )
                this.binding.contentLayout.visibility = View.VISIBLE
                this.binding.contentLayout.setOnClickListener { view -> onEqnClick(this, view) }
            }

            QuickGuideStep.ALL_SET -> {
                this.binding.summaryText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_ALL_SET_TITLE)
                this.binding.titleText.text =
                    RemoteConfigHelper.getString(UiStringKey.QUICK_GUIDE_ALL_SET_DESCRIPTION)
                binding.iconImage.setImageResource(
                    DrawableResourceIds.ALL_SET_IMAGE
                )
                this.binding.contentLayout.visibility = View.GONE
                this.binding.contentLayout.setOnClickListener { view -> onAllSetClick(view) }
                // Logged whenever this step's view is built, so showing ALL_SET again reports
                // completion again.
                AnalyticsTracker.trackTutorialState(complete = true)
            }
        }
    }

    /**
     * Chooses the path by comparing levels: for WARNING itself the test is false, so a dialog asks
     * first, and any zone whose level is lower than WARNING's is sent straight away.
     */
    private fun showAlert(zone: AlertLevel.Zone) {
        zone.toString()
        when (zone.level < AlertLevel.Zone.WARNING.level) {
            false -> {
                val theme: Int = StyleIds.DIALOG_STYLE
                MaterialAlertDialogBuilder(
                    this.requireContext(),
                    theme,
                ).setTitle(
                    this@QuickGuideFragment.requireContext().getString(StringRes.CONFIRM_TITLE)
                ).setMessage(
                    /* message = */
                    this@QuickGuideFragment.requireContext().getString(StringRes.CONFIRM_MESSAGE)
                ).setIcon(
                    /* icon = */
                    ContextCompat.getDrawable(
                        this@QuickGuideFragment.requireContext(),
                        DrawableResourceIds.ALERT_ICON
                    )
                ).setCancelable(
                    /* cancelable = */
                    true
                ).setNegativeButton(
                    /* text = */
                    this@QuickGuideFragment.requireContext().getString(StringRes.CANCEL),
                    /* listener = */
                    null
                ).setPositiveButton(
                    /* text = */
                    this@QuickGuideFragment.requireContext().getString(StringRes.CONFIRM),
                    { _, _ -> onConfirmAlert(zone) }
                ).show()
                // Logged with executed false as soon as the dialog opens, before the user decides;
                // onConfirmAlert logs the executed event if the user confirms.
                AnalyticsTracker.trackTutorialAlertDemo(
                    step = "eqw",
                    executed = false,
                )
            }

            true -> {
                // Same wrapping as onConfirmAlert, but with no dialog, and logged under step
                // "eqn".
                val message = EqwAlertManager.buildZoneAlert(zone)
                val notification = CloudMessageData(
                    messageType = CloudMessageType.Eqw(message.data, true),
                    timePolicy = message.timePolicy,
                    id = null,
                )
                NotificationDispatcher.dispatch(notification)
                AnalyticsTracker.trackTutorialAlertDemo(
                    step = "eqn",
                    executed = true,
                )
            }
        }
    }

    companion object {
        private fun onLearnClick(view: View) {
        }

        private fun onEqwClick(fragment: QuickGuideFragment, view: View) {
            // Passes WARNING, which always takes showAlert's dialog branch, since its level is not
            // below itself.
            fragment.showAlert(AlertLevel.Zone.WARNING)
        }

        private fun onEqnClick(fragment: QuickGuideFragment, view: View) {
            fragment.showAlert(AlertLevel.Zone.WATCH)
        }

        private fun onAllSetClick(view: View) {
        }

        /**
         * Runs from the positive button with the zone captured when the dialog was built. It
         * builds the zone message, wraps its data and time policy in an Eqw CloudMessageData with
         * no id, and posts it.
         */
        private fun onConfirmAlert(zone: AlertLevel.Zone) {
            val message = EqwAlertManager.buildZoneAlert(zone)
            val notification = CloudMessageData(
                messageType = CloudMessageType.Eqw(message.data, true),
                timePolicy = message.timePolicy,
                id = null,
            )
            NotificationDispatcher.dispatch(notification)
            AnalyticsTracker.trackTutorialAlertDemo(
                step = "eqw",
                executed = true,
            )
        }
    }
}
