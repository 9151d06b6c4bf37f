/*
 * Turns a fixed list of three title and description pairs into pager pages. Each page is a plain
 * SetupPageFragment built by of, so its texts live in its arguments, and the page count always
 * equals the list size.
 */
package common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The oldest premium screen's feature pages: the premium-only settings its screens check. */
class PremiumPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val pages = listOf(
        "Pantalla de alerta con mapa" to "Elige cómo se muestra la alerta crítica, también con el mapa del sismo.",
        "Ciudades adicionales" to "Recibe la intensidad estimada en otras ciudades que guardes.",
        "Alertas en redes sociales" to "Publica la alerta en tus redes sociales vinculadas.",
    )

    override fun getCount(): Int = pages.size

    /**
     * A position outside 0 to 2 throws from the list lookup.
     */
    override fun getItem(position: Int): Fragment = SetupPageFragment.of(pages[position].first, pages[position].second)
}
