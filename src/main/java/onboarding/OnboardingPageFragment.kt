/*
 * Shows one onboarding page: an icon and two texts from remote configuration, chosen by a page
 * index. The index is set from outside through setPageIndex before the view exists. It is kept in
 * the saved state across recreation and read when onCreateView inflates the binding and calls
 * bindPage. The binding exists only between onCreateView and onDestroyView, and each time the view
 * is built bindPage also reports the index to analytics.
 */
package onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.AnalyticsTracker
import androidx.fragment.app.Fragment
import app.binding.IconTextBinding
import app.resources.DrawableResourceIds
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey

class OnboardingPageFragment : Fragment() {
  /**
   * Non-null view of _binding; it throws if used before onCreateView or after onDestroyView.
   */
  private val binding get() = _binding!!
  private var _binding: IconTextBinding? = null
  private var context: Context? = null
  private var pageIndex = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Only a restored bundle overrides the index. On first creation the value from setPageIndex
    // stays, and the default argument keeps it if the key is absent.
    savedInstanceState?.let { pageIndex = it.getInt(KEY_PAGE_INDEX, pageIndex) }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Pairs with the restore in onCreate under the same key.
    outState.putInt(KEY_PAGE_INDEX, pageIndex)
  }

  private fun bindPage() {
    // Indices 0 to 4 match the adapter's five pages. Any other value leaves the layout's own image
    // and texts, but the index is still reported below.
    when (pageIndex) {
      0 -> {
        binding.iconImage.setImageResource(DrawableResourceIds.onboardItemOne)
        binding.subtitleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_ONE_TITLE)
        binding.titleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_ONE_DESCRIPTION)
      }
      1 -> {
        binding.iconImage.setImageResource(DrawableResourceIds.onboardItemTwo)
        binding.subtitleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_TWO_TITLE)
        binding.titleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_TWO_DESCRIPTION)
      }
      2 -> {
        binding.iconImage.setImageResource(DrawableResourceIds.onboardItemThree)
        binding.subtitleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_THREE_TITLE)
        binding.titleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_THREE_DESCRIPTION)
      }
      3 -> {
        binding.iconImage.setImageResource(DrawableResourceIds.onboardItemFour)
        binding.subtitleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_FOUR_TITLE)
        binding.titleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_FOUR_DESCRIPTION)
      }
      4 -> {
        binding.iconImage.setImageResource(DrawableResourceIds.onboardItemFive)
        binding.subtitleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_FIVE_TITLE)
        binding.titleText.text = RemoteConfigHelper.instance.getString(UiStringKey.ONBOARD_ITEM_FIVE_DESCRIPTION)
      }
    }
    // Runs on every view build, so a page whose view is destroyed and rebuilt is reported again
    // with the same index.
    AnalyticsTracker.instance.trackTutorialScroll(pageIndex)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // Not attached here, because the fragment manager adds the returned root to the container
    // itself.
    _binding = IconTextBinding.inflate(inflater, container, false)
    bindPage()
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the binding so the destroyed view hierarchy is not held; binding throws from here
    // until the next onCreateView.
    _binding = null
  }

  /**
   * Must be called before onCreateView, which is the only place bindPage reads it. The value is
   * kept in the saved instance state, so an instance the system recreates keeps its index.
   */
  fun setPageIndex(pageIndex: Int) {
    this.pageIndex = pageIndex
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    this.context = context
  }

  private companion object {
    const val KEY_PAGE_INDEX = "page_index"
  }
}
