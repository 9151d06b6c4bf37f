/*
 * A Robolectric test of the weather alerts listing in the settings tab. seed() writes two alert
 * documents to Firestore, each over a one-degree square around the user location that the test
 * stores in PreferenceStore. The test then opens the settings tab, follows the weather alerts row
 * into the DetailsFragment list, checks the row's level and the list's newest-first order, and
 * opens the newest alert's detail activity. frames() advances the main looper's clock so that
 * layout and posted work happen between checks. texts() flattens a view tree into its TextView
 * strings for the assertions.
 */
package com.lorvirex.earthquake

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.nativeads.DetailsFragment
import com.google.firebase.firestore.FirebaseFirestore
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.weather.ui.WeatherTimelineAlertDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The qualifiers give a screen 2000dp tall. RecyclerView creates views only for rows that fit on
 * screen, so the extra height lets getChildAt reach every row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class WeatherTest {
    @Before
    fun reset() = AppTestSupport.reset()

    /** A weather alert document as the server writes it, over a square around (19, -99). */
    private fun seed(title: String, minutesAgo: Long) {
        // These are the corners of a square reaching half a degree each way from (19, -99), so the
        // stored user location lies in its middle.
        val square = listOf(18.5 to -99.5, 18.5 to -98.5, 19.5 to -98.5, 19.5 to -99.5).map { (lat, lng) -> mapOf("latitude" to lat, "longitude" to lng) }
        // The document id is the title, so seeding the same title twice overwrites the first
        // document. origin_timestamp_in_mills is minutesAgo in the past: for 120 minutes that is
        // 7,200,000 ms before now. The time to live of 86,400 seconds, one day, covers both seeded
        // ages.
        FirebaseFirestore.getInstance().collection("WeatherAlerts").document(title).set(mapOf(
            "area" to square, "title" to title, "summary" to "$title, take shelter", "level" to "high_risk",
            "source_display_name" to "Weather service", "map_zoom_level" to 8.0, "source" to "generic",
            "time_policy" to mapOf("never_expires" to false, "origin_date" to null, "time_to_live_in_sec" to 86_400L,
                "origin_timestamp_in_mills" to System.currentTimeMillis() - minutesAgo * 60_000)))
    }

    /**
     * The walk is depth-first in child order, so index 0 of the result is the first TextView of
     * the subtree in layout order. Views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets the main looper's clock run on so frames are drawn and laid out. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    @Test
    fun settingsWeatherRowListsSeededAlertsNewestFirstAndOpensTheirDetail() {
        // The stored coordinates match the center of the seeded squares. The legacy flag is set
        // alongside them before any activity starts.
        PreferenceStore.putBoolean(PreferenceKey.LEGACY_LOCATION_UPDATED, true)
        PreferenceStore.putDouble(PreferenceKey.USER_LATITUDE, 19.0)
        PreferenceStore.putDouble(PreferenceKey.USER_LONGITUDE, -99.0)
        // The older alert is written first, so a newest-first list cannot come from insertion
        // order alone.
        seed("Older storm", 120)
        seed("Newer flood", 10)

        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.settings
        // frames() runs inside each poll, so the looper keeps moving while the test waits for the
        // settings screen to lay out the card.
        val row = AppTestSupport.await { frames(); menu.findViewById<View>(R.id.weather_alerts_card) }
        (row.parent as View).performClick()
        val list = AppTestSupport.await {
            frames()
            val details = menu.supportFragmentManager.fragments.filterIsInstance<DetailsFragment>().firstOrNull()
            // Two seeded alerts give three items. The lookup stays null until the adapter reports
            // that count, and the assertions read the alerts at rows 0 and 1.
            details?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { it.adapter?.itemCount == 3 }
        }
        frames()
        // Both seeds use the level high_risk, so the row's indicator must show that level's
        // string.
        assertEquals(menu.getString(R.string.weather_level_high_risk), row.findViewById<TextView>(R.id.weather_alerts_indicator_alert_level).text.toString())
        assertEquals("Newer flood", texts(list.getChildAt(0))[0])
        assertEquals("Older storm", texts(list.getChildAt(1))[0])

        list.getChildAt(0).performClick()
        val toDetail = AppTestSupport.await {
            // nextStartedActivity gives null once no recorded intent is left, which ends the
            // sequence. Other started activities are drained and skipped until one targets the
            // detail screen.
            generateSequence { shadowOf(menu).nextStartedActivity }.firstOrNull { it.component?.className == WeatherTimelineAlertDetailActivity::class.java.name }
        }
        val detail = Robolectric.buildActivity(WeatherTimelineAlertDetailActivity::class.java, toDetail).setup().get()
        // These three strings are the seeded title, summary and source_display_name, which the
        // detail screen must show somewhere in its window.
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Newer flood", "Newer flood, take shelter", "Weather service")))
    }
}
