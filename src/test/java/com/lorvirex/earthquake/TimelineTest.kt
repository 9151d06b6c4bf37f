/*
 * Exercises the menu's timeline and settings tabs, the event detail screen and its report sheets
 * against Firestore documents seeded by two helpers: quake writes earthquake records and eqw
 * writes early-warning log entries. Tests open a tab, force the RecyclerView to lay out every row,
 * and compare each row's first text. Map tests read the Mapbox annotation manager and the loaded
 * map style by reflection. Times are epoch seconds computed once per test instance, so seeded
 * events fall into Today, Yesterday or Older.
 */
package com.lorvirex.earthquake

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.RemoteConfigDefaults
import app.time.DateFormatter
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.search.AddressSearchActivity
import com.lorvirex.earthquake.usecases.timeline.ui.TimelineEventDetailActivity
import com.lorvirex.earthquake.util.Coordinate
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class TimelineTest {
    @Before
    fun reset() = AppTestSupport.reset()

    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Seconds, matching the timestamp field the helpers write. The midpoint (now + today) / 2
     * always lies within today: a day start of 1000 and a now of 5000 give 3000.
     */
    private val now = System.currentTimeMillis() / 1000
    private val today = DateFormatter.dayStartInMillis(0) / 1000
    /**
     * Used by the tests as the start of yesterday; (today + yesterday) / 2 lands inside yesterday
     * and yesterday - 86400 a day before it.
     */
    private val yesterday = DateFormatter.dayStartInMillis(1) / 1000

    /** A magnitude record shown at [shownSec]: SSN records are stored 6 hours behind what the list shows. */
    private fun quake(id: String, shownSec: Long, magnitude: Double, source: String = "SSN", lat: Double = 17.0) {
        // An SSN record shown at 100000 is stored at 78400; other sources are stored unchanged.
        // The geohash uses precision 10 on the same point, and locality is the id, which is how
        // markers and detail headlines are matched.
        db.collection("EarthquakeRecords").document("Mixed").collection("Events").document(id).set(mapOf(
            "coordinate" to mapOf("latitude" to lat, "longitude" to -99.0), "date" to "", "source_id" to source,
            "timestamp" to if (source == "SSN") shownSec - 21600 else shownSec,
            "locality" to id, "magnitude" to magnitude, "depth" to 10.0,
            "geohash" to GeoFireUtils.getGeoHashForLocation(GeoLocation(lat, -99.0), 10)))
    }

    private fun eqw(id: String, sec: Long, intensity: String = "MODERADO FUERTE", epicenter: String = "Acapulco") {
        // The defaults make a moderate-strong warning centred on Acapulco.
        db.collection("SASSLARealTimeAPI").document("Events").collection("Log").document(id).set(mapOf(
            "epicenter" to epicenter, "date" to "", "timestamp" to sec, "epicenter-intensity" to intensity))
    }

    private fun openTimeline(): MenuActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // Selecting the bottom tab switches fragments, and idling runs that switch before the menu
        // is returned.
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.timeline
        ShadowLooper.idleMainLooper()
        return menu
    }

    /** The rows' first texts, top to bottom, as the list shows them. */
    private fun rows(menu: MenuActivity): List<String> {
        val list = menu.findViewById<RecyclerView>(R.id.recyclerView)
        // An exact 480 by 20000 pixel size makes the RecyclerView bind a child for every row
        // rather than only those fitting a screen, so all rows are returned; repeating measure and
        // layout also picks up data that arrived since the last call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 20000)
        return (0 until list.childCount).map { firstText(list.getChildAt(it)) }
    }

    private fun row(menu: MenuActivity, text: String): View {
        // Called only for its layout side effect; first() throws if no row shows the text.
        rows(menu)
        val list = menu.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { firstText(it) == text }
    }

    /** Opens the detail screen the way a tap on the list row showing [text] does. */
    private fun openDetail(menu: MenuActivity, text: String): TimelineEventDetailActivity {
        // Waits until the row exists before tapping, then checks the started intent and builds the
        // detail screen from it.
        AppTestSupport.await { rows(menu).takeIf { text in it } }
        row(menu, text).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(TimelineEventDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TimelineEventDetailActivity::class.java, intent).setup().get()
    }

    /** Stand-in state read by reflection: it keeps it in internal members. */
    private fun Any.member(name: String): Any? {
        // Walks up the superclasses because the field may be declared in a parent; null comes back
        // both when no field matches and when the field holds null.
        var type: Class<*>? = javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) }
            type = type.superclass
        }
        return null
    }

    private fun pointManager(menu: MenuActivity) =
        (menu.findViewById<MapView>(R.id.mapView).annotations.member("managers") as List<*>).last { it is PointAnnotationManager }!!

    /** The event markers on the timeline map, by locality. */
    private fun markers(menu: MenuActivity): Map<String, PointAnnotation> =
        (pointManager(menu).member("annotations") as List<*>).map { it as PointAnnotation }.mapNotNull { p ->
            p.data?.asString?.let { d -> Regex("\"locality\":\"([^\"]*)").find(d)?.groupValues?.get(1) }?.let { it to p }
        }.toMap()

    /**
     * Null until the map has a style with a URI, so awaiting it waits for the style to load.
     */
    private fun styleUri(menu: MenuActivity): String? =
        menu.findViewById<MapView>(R.id.mapView).mapboxMap.member("style")?.member("styleUri") as String?

    private fun report(uid: String, id: String) =
        db.collection("Users").document(uid).collection("IntensityReports").document(id).get().result

    /**
     * Depth-first; visibility is checked only on TextViews, and the ViewGroup branch skips
     * children that yield an empty string.
     */
    private fun firstText(v: View): String = when {
        v is TextView && v.visibility == View.VISIBLE && v.text.isNotBlank() -> v.text.toString()
        v is ViewGroup -> (0 until v.childCount).map { firstText(v.getChildAt(it)) }.firstOrNull { it.isNotEmpty() } ?: ""
        else -> ""
    }

    /** The Settings tab's warning card: the latest strong warning first, the latest of all second. */
    @Test
    fun settingsCardShowsTheLatestStrongWarningAndTheLatestWarning() {
        // The strong warning is two hours old and a weaker one a minute old, so "latest" and
        // "latest strong" differ.
        eqw("strong", now - 7200, "FUERTE", "Iguala")
        eqw("latest", now - 60, "MODERADO", "Acapulco")
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.settings
        // Waits on the second region line, null-safe because the view may not exist yet; the card
        // shows the epicenter expanded into a longer region name, which the assertions compare in
        // full.
        val latest = AppTestSupport.await { menu.findViewById<TextView>(R.id.pref_eew_region_2)?.text?.takeIf { it.startsWith("Acapulco") } }
        assertEquals("Acapulco de Juárez, Guerrero Costa Central", latest.toString())
        assertEquals("Iguala de la Independencia, Guerrero Zona Norte", menu.findViewById<TextView>(R.id.pref_eew_region).text.toString())
    }

    @Test
    fun timelineTabListsSeededEventsNewestFirstUnderDayHeadersAndLoadsMore() {
        // One seeded record falls in each of Today, Yesterday and Older; the USGS record at 4.0 is
        // absent from the expected rows.
        quake("Today quake", (now + today) / 2, 5.2)
        quake("Other source", (now + today) / 2, 4.0, source = "USGS")
        quake("Yesterday quake", (today + yesterday) / 2, 3.1)
        quake("Old quake", yesterday - 86400, 6.0)
        // EQW events come five to a page: the sixth waits for "Load more".
        for (i in 1..6) eqw("w$i", yesterday - 86400 * (1 + i))

        val menu = openTimeline()
        val shown = AppTestSupport.await { rows(menu).takeIf { it.size > 4 } }
        // Headers precede their groups. The warnings come after 6.0 because w1, at yesterday -
        // 172800, is already a day older than the Old quake.
        assertEquals(listOf("Today", "5.2", "Yesterday", "3.1", "Older", "6.0", "\uD83D\uDCE2  Guerrero Costa Central",
            "\uD83D\uDCE2  Guerrero Costa Central", "\uD83D\uDCE2  Guerrero Costa Central", "\uD83D\uDCE2  Guerrero Costa Central",
            "\uD83D\uDCE2  Guerrero Costa Central", "Load more"), shown)

        menu.findViewById<View>(R.id.loadMore).performClick()
        // Thirteen rows: the twelve shown before plus the sixth warning, with Load more still at
        // the end.
        assertEquals(13, AppTestSupport.await { rows(menu).takeIf { it.size > 12 } }.size)
    }

    @Test
    fun filterNarrowsTheListAndTheMapWhoseMarkerCardOpensTheDetail() {
        // The weak record is a minute older, so both fall under Today.
        quake("Strong", (now + today) / 2, 6.0)
        quake("Weak", (now + today) / 2 - 60, 3.1)
        val menu = openTimeline()
        AppTestSupport.await { rows(menu).takeIf { "3.1" in it } }

        menu.findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = ShadowDialog.getLatestDialog()
        // Drawn as on a device: a radius slider whose range leaves out the filter's 20 km throws here.
        sheet.window!!.decorView.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)))
        sheet.findViewById<View>(R.id.magnitudeFiveButton).performClick()
        sheet.findViewById<View>(R.id.settingsSecondButton).performClick()
        // Magnitude five is chosen and the second sheet button applies it; the list must then drop
        // 3.1 and keep 6.0.
        AppTestSupport.await { rows(menu).takeIf { "3.1" !in it && "6.0" in it } }

        menu.findViewById<View>(R.id.toggleSecondButton).performClick()
        // The map view shows the same filter, so only the strong event has a marker.
        val marker = AppTestSupport.await { markers(menu).takeIf { it.isNotEmpty() } }
        assertEquals(setOf("Strong"), marker.keys)

        (pointManager(menu).member("clickListeners") as List<*>).forEach { (it as OnPointAnnotationClickListener).onAnnotationClick(marker["Strong"]!!) }
        val mapView = menu.findViewById<MapView>(R.id.mapView)
        mapView.getChildAt(mapView.childCount - 1).performClick()
        assertEquals(TimelineEventDetailActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun addressFilterKeepsTheEventsWithinTheRadiusOfThePlaceFound() {
        // At latitude 17.05 the first record is near the chosen place at 17.0, while 19.0 puts the
        // second far outside.
        quake("Inside", (now + today) / 2, 4.0, lat = 17.05)
        quake("Outside", (now + today) / 2 - 60, 4.5, lat = 19.0)
        val menu = openTimeline()
        AppTestSupport.await { rows(menu).takeIf { "4.0" in it && "4.5" in it } }

        menu.findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = ShadowDialog.getLatestDialog()
        // The second section opens the address search; receiveResult then hands back a chosen
        // place as if the user had picked it.
        sheet.findViewById<View>(R.id.settingsSectionTwo).performClick()
        val search = shadowOf(menu).nextStartedActivity
        assertEquals(AddressSearchActivity::class.java.name, search.component!!.className)
        val place = AddressSearchResult("p", Address(Locale.US).apply { setAddressLine(0, "Chilpancingo") }, Coordinate(17.0, -99.0))
        shadowOf(menu).receiveResult(search, Activity.RESULT_OK,
            Intent().putExtra("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA", place))
        // The sheet's label takes the place's first address line.
        assertEquals("Chilpancingo", sheet.findViewById<TextView>(R.id.settingsSliderLabel).text.toString())
        sheet.findViewById<View>(R.id.settingsSecondButton).performClick()
        // 20 km around the place by default: the record 5 km away stays, the one 220 km away goes.
        AppTestSupport.await { rows(menu).takeIf { "4.5" !in it && "4.0" in it } }
    }

    @Test
    fun detailOfANearRecentEventSavesAFeltReportWithTheFormsIntensity() {
        val uid = FirebaseAuth.getInstance().run { signInAnonymously(); currentUser!!.uid }
        // MainActivity loads the remote-config defaults (the form template) before the Menu opens.
        var configured = false
        // Completes the remote-config load before the menu opens, so the report form has its
        // template.
        RemoteConfigHelper.execute { configured = true }
        AppTestSupport.await { configured.takeIf { it } }
        quake("Near", (now + today) / 2, 5.2)
        val detail = openDetail(openTimeline(), "5.2")

        detail.findViewById<View>(R.id.firstActionButton).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = ShadowDialog.getLatestDialog()
        // The secondary button is pressed before and after picking the option, moving into the
        // form and then finishing it.
        sheet.findViewById<View>(R.id.dialogSecondaryButton).performClick()
        // The template's one question: "Strong: hard to stand, objects fell" weighs 3, which is FUERTE.
        sheet.findViewById<ViewGroup>(R.id.buttonRow).getChildAt(3).performClick()
        sheet.findViewById<View>(R.id.dialogSecondaryButton).performClick()

        // The saved report is looked up under the event's id and must record the event as felt.
        val saved = AppTestSupport.await { report(uid, "Near").takeIf { it.exists() } }
        assertEquals("FUERTE", saved.get("max-intensity"))
        assertEquals(true, saved.get("felt"))
    }

    @Test
    fun aFormSectionWhoseShowCriteriaRejectTheEventIsLeftOutAndTheSheetAsksTheNextOne() {
        FirebaseAuth.getInstance().signInAnonymously()
        quake("Near", (now + today) / 2, 5.2)
        val detail = openDetail(openTimeline(), "5.2")
        // The first of three sections shows only within 0 km of a quake up to 9.0; the user is about 270 km away.
        fun section(id: String, criteria: String) = """{"id":"$id","weighing":1.0,"display_name":"$id",$criteria"questions":[
            {"id":"q$id","display_name":"Question $id","options":[{"id":"o$id","weight":1.0,"display_name":"Yes"}]}]}"""
        val template = """{"id":"intensity_report","timestamp":0,"sections":[${section("near", """"show_criteria":{"min_distance_per_magnitude":{"9.0":0},"min_distance_per_intensity":{}},""")},
            ${section("second", "")},${section("third", "")}]}"""
        // The custom template replaces only the form-template entry in the defaults.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults + (UiStringKey.INTENSITY_REPORT_FORM_TEMPLATE.key to template))
        try {
            detail.findViewById<View>(R.id.firstActionButton).performClick()
            ShadowLooper.idleMainLooper()
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<View>(R.id.dialogSecondaryButton).performClick()
            ShadowLooper.idleMainLooper()
            // The sheet is still open and shows the second section's question, so the first
            // section was skipped.
            assertTrue(sheet.isShowing)
            assertEquals("Question second", sheet.findViewById<TextView>(R.id.bodyText).text.toString())
        } finally {
            // Restores the plain defaults even on failure, so later tests see the normal template.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults)
        }
    }

    @Test
    fun noReportIsTakenForAnEventOlderThanFourDaysOrTooFarAway() {
        val uid = FirebaseAuth.getInstance().run { signInAnonymously(); currentUser!!.uid }
        // The user is at the default place (Mexico City), about 270 km from both.
        quake("Old", now - 5 * 86400, 5.2)
        quake("Far", (now + today) / 2, 3.1)
        val menu = openTimeline()
        for ((text, id) in listOf("5.2" to "Old", "3.1" to "Far")) {
            val detail = openDetail(menu, text)
            // The headline shows the locality upper-cased, confirming that the intended event
            // opened.
            assertEquals(id.uppercase(), detail.findViewById<TextView>(R.id.headlineText).text.toString())
            // Both action buttons are tried, so neither may start a report for these events.
            detail.findViewById<View>(R.id.secondActionButton).performClick()
            detail.findViewById<View>(R.id.firstActionButton).performClick()
            // About 200 ms of idling and sleeping gives any report write or sheet time to appear
            // before the checks that none did.
            repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
            assertEquals(false, report(uid, id).exists())
            assertNull(detail.supportFragmentManager.findFragmentByTag("AlertsReportCreationF."))
        }
    }

    @Test
    fun mapLayerSheetKeepsTheChosenStyleAndTheMapLoadsIt() {
        val menu = openTimeline()
        menu.findViewById<View>(R.id.toggleSecondButton).performClick()
        // Waits for the first style to load, so the later change is seen as a switch.
        AppTestSupport.await { styleUri(menu) }

        // The second map button opens the layer sheet; its second toggle selects satellite.
        menu.findViewById<View>(R.id.mapSecondFab).performClick()
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.toggleSecondButton).performClick()

        // The choice is kept in preferences, and the map then loads a satellite style URI.
        assertEquals(PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key, PreferenceStore.getString(PreferenceKey.EVENTS_MAP_LAYER_STYLE))
        AppTestSupport.await { styleUri(menu)?.takeIf { it.contains("satellite-v9") } }
    }
}
