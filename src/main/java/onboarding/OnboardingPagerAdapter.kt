/*
 * Supplies five onboarding pages, giving each position a new OnboardingPageFragment whose page
 * index equals that position.
 */
package onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OnboardingPagerAdapter(fragmentManager: FragmentManager) :
  FragmentPagerAdapter(fragmentManager) {
  override fun getCount(): Int {
    return 5
  }

  override fun getItem(position: Int): Fragment {
    val fragment = OnboardingPageFragment()
    fragment.setPageIndex(position)
    return fragment
  }
}
