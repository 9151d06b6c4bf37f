/*
 * Supplies three fixed intro pages to a pager. Each entry is a factory, so getItem returns a new
 * fragment on every call, as FragmentStatePagerAdapter expects when it rebuilds pages.
 */
package common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The welcome screen's pages (oldest version): what the app does, before log-in or sign-up. */
class WelcomePagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val pages: List<() -> Fragment> = listOf({ WelcomeFragment() }, { IntroFragment() }, { AlertLevelsIntroFragment() })

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = pages[position]()
}
