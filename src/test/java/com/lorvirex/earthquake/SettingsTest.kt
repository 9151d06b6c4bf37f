/*
 * Robolectric tests that drive the settings screens, deep links, demo drills, the quick-settings
 * tile and the earthquake widget through their real activities, services and worker. They check
 * the outcome in the started intents, the stored preferences and the drawn views. Each test opens
 * a screen with the helpers below, which build the activity and drain the main looper, then clicks
 * through it and pops results from the shadows' queues of started activities and services. The
 * widget tests share one path: seed Firestore events, place a widget with the shadow
 * AppWidgetManager and apply a type in the configure screen. They then optionally turn premium on
 * through the test store, run the worker off the test thread and collect the widget's texts.
 * Test-store purchases are cleared in finally blocks so later tests start without them.
 */
package com.lorvirex.earthquake

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.Icon
import android.location.Address
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.service.quicksettings.Tile
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.location.LocationStore
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.firebase.firestore.FirebaseFirestore
import com.huawei.hms.iap.IapClient
import com.lorvirex.earthquake.provider.widgets.EarthquakeWidgetWorker
import com.lorvirex.earthquake.provider.widgets.EarthquakesWidgetProvider
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionListActivity
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionRequestActivity
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.settings.SettingsActivity
import com.lorvirex.earthquake.usecases.settings.detail.SettingsDetailActivity
import com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences.SwitchDetailActivity
import com.lorvirex.earthquake.usecases.tiles.MinorEarthquakesTileService
import com.lorvirex.earthquake.usecases.tutorial.EasDemoActivity
import com.lorvirex.earthquake.usecases.tutorial.EewDemoActivity
import com.lorvirex.earthquake.usecases.widgets.EarthquakesWidgetActivity
import com.lorvirex.earthquake.usecases.widgets.EarthquakesWidgetDetailActivity
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.notifications.model.InterruptionLevel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import premium.StoreProviderSession
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGeocoder::class])
class SettingsTest {
    /**
     * Runs before every test so each one starts from whatever state AppTestSupport.reset()
     * establishes, not from preferences or seeded data left by an earlier test.
     */
    @Before
    fun reset() = AppTestSupport.reset()

    /**
     * A getter, not a stored value, so each access returns the application Robolectric created for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The extra that tells a detail activity which page to show; tests pass it when opening a page
     * and assert it on intents that settings rows start.
     */
    private val typeExtra = "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA"

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards lets posted work, such as fragment commits, finish before the caller looks up the
     * page.
     */
    private fun <T : Activity> open(type: Class<T>, detail: String): T =
        Robolectric.buildActivity(type, Intent(app, type).putExtra(typeExtra, detail)).setup().get()
            .also { ShadowLooper.idleMainLooper() }

    /**
     * Casts whatever fills frame_content, so it fails with an exception if that container holds no
     * preference fragment.
     */
    private fun AppCompatActivity.page(): PreferenceFragmentCompat =
        supportFragmentManager.findFragmentById(R.id.frame_content) as PreferenceFragmentCompat

    /**
     * Depth-first walk that joins every TextView's text with spaces; other leaf views add empty
     * strings, so the result can hold extra spaces, which the contains checks tolerate. For
     * example, a container with texts "Valdivia" and "6.2" yields "Valdivia 6.2".
     */
    private fun texts(v: View): String = if (v is ViewGroup) (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else (v as? TextView)?.text?.toString() ?: ""

    /**
     * Pops one intent from the activity's queue of started activities, so successive calls return
     * successive intents and a call on an empty queue returns null.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /** The drill the alert engine was handed, if any: ApplicationCoreService started to create an EQW alert. */
    private fun drillSent() = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.action == "com.lorvirex.earthquake.CREATE_EQW_ALERT" }
        ?.getBooleanExtra("com.lorvirex.earthquake.usecases.eqw.IS_DRILL_EXTRA", false)

    @Test
    fun settingsTabListsTheSettingsWhoseRowsOpenTheirScreens() {
        // Setting selectedItemId goes through the bottom navigation's listener, and idling the
        // looper lets the settings fragment be attached.
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.settings
        ShadowLooper.idleMainLooper()
        val settings = menu.supportFragmentManager.findFragmentByTag("SettingsFragment")!!
        // single() requires the settings fragment to host exactly one child fragment, the
        // preference list.
        val list = settings.childFragmentManager.fragments.single() as PreferenceFragmentCompat
        list.findPreference<Preference>("eew")!!.performClick()
        val detail = started(menu)
        assertEquals(SettingsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("eew", detail.getStringExtra(typeExtra))
        // In the reset state the user is not premium, so this premium-only row starts
        // PremiumActivity instead of a detail page.
        list.findPreference<Preference>("always_on_enabled")!!.performClick()
        assertEquals(PremiumActivity::class.java.name, started(menu).component!!.className)
        // The support item starts a chooser, and the mail intent is read from the chooser's
        // EXTRA_INTENT.
        menu.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.supportMenuItem, 0)
        val mail = started(menu).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
    }

    /** Without location permission the location row asks for it; with it the row opens the main location, replaced by searching. */
    @Test
    fun appStateAndLocationRowsOpenThePermissionScreensThenTheMainLocation() {
        // The saved place is what the selection screen must show before it is replaced.
        LocationStore.save("19.43", "-99.13", "Ciudad de México", "Centro", app)
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        val menu = controller.get()
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.settings
        ShadowLooper.idleMainLooper()
        // Drains any activities started while the tab appeared, so each later started() call sees
        // only the intent caused by the click before it.
        while (started(menu) != null) Unit
        // android.R.id.button1 is an AlertDialog's positive button; pressing it should lead to the
        // permission list.
        menu.findViewById<View>(android.R.id.button1).performClick()
        assertEquals(PermissionListActivity::class.java.name, started(menu).component!!.className)
        val list = menu.supportFragmentManager.findFragmentByTag("SettingsFragment")!!.childFragmentManager.fragments.single() as PreferenceFragmentCompat
        list.findPreference<Preference>("app_location")!!.performClick()
        // Without location permission the row starts the permission request screen.
        assertEquals(PermissionRequestActivity::class.java.name, started(menu).component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Pausing and resuming lets the screen pick up the newly granted permission before the row
        // is clicked again.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        list.findPreference<Preference>("app_location")!!.performClick()
        val toSelection = started(menu)
        assertEquals(MainLocationSelectionActivity::class.java.name, toSelection.component!!.className)
        // Built from the started intent so the selection screen gets the same extras the app sent.
        val selection = Robolectric.buildActivity(MainLocationSelectionActivity::class.java, toSelection).setup().get()
        assertEquals("Ciudad de México", selection.findViewById<TextView>(R.id.MainLocationSelectionCityTextView).text.toString())
        // HostGeocoder is the shadow installed by @Config, and this list is the address it returns
        // to the search.
        HostGeocoder.places = listOf(Address(Locale.US).apply {
            featureName = "Oaxaca"; locality = "Oaxaca de Juárez"; latitude = 17.06; longitude = -96.72; setAddressLine(0, "Centro, Oaxaca")
        })
        // The checks after saving require the stored address and coordinates to come from the
        // geocoder entry above, not from the place saved at the start.
        searchMainLocation(app, selection, "Oaxaca", 1)(0)
        selection.findViewById<View>(R.id.MainLocationSelectionSaveButton).performClick()
        assertEquals("Oaxaca de Juárez", LocationStore.getAddress()[0])
        assertEquals(17.06, LocationStore.getLastLocation()[0], 0.0001)
    }

    /** The picker returns a 5 s clip: too short for the alert sound (9.5–65 s), kept for minor earthquakes (0.5–6 s). */
    @Test
    fun customSoundIsKeptOnlyWithinItsSlotsLengthLimits() {
        // The file's bytes are never parsed, because the duration comes from the shadow metadata
        // registered below.
        val clip = File(app.filesDir, "clip.ogg").apply { writeBytes(ByteArray(64)) }
        val uri = Uri.fromFile(clip)
        // Maps any file descriptor to the data source "clip", so the metadata registered next is
        // found whichever descriptor the code opens for the URI.
        DataSource.setFileDescriptorTransform { _, _ -> "clip" }
        // 5000 ms is the duration every duration read of the picked clip will report.
        ShadowMediaMetadataRetriever.addMetadata("clip", MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        // Opens the slot's detail page, picks the custom-sound entry in its list dialog and
        // answers the document picker with the clip's URI.
        fun pick(slot: PreferenceKey): Activity {
            val screen = open(SettingsDetailActivity::class.java, slot.key)
            val choice = screen.page().findPreference<ListPreference>(slot.key)!!
            choice.performClick()
            ShadowLooper.idleMainLooper()
            // findIndexOfValue returns -1 when the custom value is absent, so the item click would
            // then not select the custom sound.
            val custom = choice.findIndexOfValue("com.lorvirex.earthquake.CUSTOM_ALERT_SOUND")
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, custom, custom.toLong())
            ShadowLooper.idleMainLooper()
            // The custom entry must start an ACTION_OPEN_DOCUMENT picker for a result; the shadow
            // records it so a result can be delivered.
            val picker = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            // Delivers the picker's result to the screen as if the user had chosen the clip.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
            return screen
        }
        pick(PreferenceKey.ALERT_SOUND_SELECTION)
        assertEquals(app.getString(R.string.soundSelectionRejected), ShadowToast.getTextOfLatestToast())
        // The empty default means this passes only when no URI was stored for the alert slot.
        assertEquals("", PreferenceStore.getString(PreferenceKey.ALERT_SOUND_SELECTION_URI, ""))
        val minor = pick(PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION)
        assertEquals(uri.toString(), PreferenceStore.getString(PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION_URI, ""))
        // single() also shows that only the accepted URI received a persisted read permission.
        assertEquals(uri, minor.contentResolver.persistedUriPermissions.single().uri)
    }

    @Test
    fun switchPageWritesItsPreference() {
        // Opens the switch page for the non-critical alerts key and clicks its switch row.
        val page = open(SwitchDetailActivity::class.java, PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key).page()
        page.findPreference<Preference>(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key)!!.performClick()
        // Reading with a default of true passes only if a stored false exists, so the click must
        // have written the value.
        assertFalse(PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, true))
    }

    @Test
    fun premiumSwitchOpensPremiumAndStaysOffForANonPremiumUser() {
        // Three switches that a non-premium user cannot turn on.
        for (key in listOf(PreferenceKey.POP_UP_ALERTS_ENABLED, PreferenceKey.CALLOUTS_ENABLED, PreferenceKey.ALWAYS_ON_ENABLED)) {
            val screen = open(SwitchDetailActivity::class.java, key.key)
            // isShown is true only when the switch and all its ancestors are visible.
            assertTrue(screen.findViewById<View>(androidx.preference.R.id.switchWidget).isShown)
            screen.page().findPreference<Preference>(key.key)!!.performClick()
            val premium = started(screen)
            assertEquals(PremiumActivity::class.java.name, premium.component!!.className)
            // The "source" extra tells the premium screen which switch sent the user there.
            assertEquals(key.key, premium.getStringExtra("source"))
            // Default false passes when nothing was stored or false was stored, so the click did
            // not turn the switch on.
            assertFalse(PreferenceStore.getBoolean(key, false))
        }
    }

    @Test
    fun deepLinkOpensItsSettingsPage() {
        // A two_state link path ends with the preference key, which must arrive as the type extra
        // of SwitchDetailActivity.
        val link = Uri.parse("https://" + app.getString(R.string.DEEP_LINK_HOST) + "/app/settings/two_state/callouts_enabled")
        val host = Robolectric.buildActivity(SettingsActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        val page = started(host)
        assertEquals(SwitchDetailActivity::class.java.name, page.component!!.className)
        assertEquals("callouts_enabled", page.getStringExtra(typeExtra))

        // The notifications page (by its deep link) and the accessibility page open, and a switch row opens that switch's page.
        val notifications = Uri.parse("https://" + app.getString(R.string.DEEP_LINK_HOST) + "/app/settings/detail/notifications")
        // SettingsActivity forwards the notifications link; the intent it starts is built into the
        // detail page below.
        val toNotifications = started(Robolectric.buildActivity(SettingsActivity::class.java, Intent(Intent.ACTION_VIEW, notifications)).setup().get())
        // Each pair is a detail page and the key of the switch its first row should open.
        for ((screen, key) in listOf(Robolectric.buildActivity(SettingsDetailActivity::class.java, toNotifications).setup().get() to PreferenceKey.TEST_NOTIFICATIONS_ENABLED,
                open(SettingsDetailActivity::class.java, "accessibility") to PreferenceKey.LIGHT_ALERT_ENABLED)) {
            // Idling lets the RecyclerView lay out its rows; otherwise the view holder lookup
            // returns null.
            ShadowLooper.idleMainLooper()
            screen.page().listView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals(key.key, started(screen).getStringExtra(typeExtra))
        }
    }

    @Test
    fun demosSendAWarningDrillOnceConfirmedAndACriticalTestNotification() {
        // The early-warning demo hosts its preference fragment in fragmentContainerFragment.
        val demo = Robolectric.buildActivity(EewDemoActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val page = demo.supportFragmentManager.findFragmentById(R.id.fragmentContainerFragment) as PreferenceFragmentCompat
        // The test-alert row only opens a confirmation dialog, so no alert service has started yet
        // and drillSent() returns null.
        page.findPreference<Preference>("com.lorvirex.earthquake.TEST_CRITICAL_ALERT")!!.performClick()
        assertEquals(null, drillSent())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button's work is posted, so the looper is idled before looking for the
        // started service.
        ShadowLooper.idleMainLooper()
        // The service must have been started with IS_DRILL_EXTRA set to true.
        assertEquals(true, drillSent())

        // The emergency-alert demo sends its test without a confirmation dialog.
        val eas = Robolectric.buildActivity(EasDemoActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        (eas.supportFragmentManager.findFragmentById(R.id.toolbarContainerFragment) as PreferenceFragmentCompat)
            .findPreference<Preference>("com.lorvirex.earthquake.TEST_CRITICAL_ALERT")!!.performClick()
        // Takes the next started service; drillSent() above already consumed the services before
        // and including the drill.
        val notice = shadowOf(app).nextStartedService
        assertEquals("com.lorvirex.earthquake.CREATE_EAS_ALERT", notice.action)
        val data = notice.getParcelableExtra<CloudMessageType.Notification>("com.lorvirex.earthquake.usecases.eqw.NOTIFICATION_DATA_EXTRA")!!
        // The notification carried in the extra must request a critical interruption.
        assertEquals(InterruptionLevel.CRITICAL_NOTIFICATION, data.interruptionLevel)
    }

    @Test
    fun minorEarthquakesTileTogglesItsPreferenceAndIcon() {
        // create() runs the tile service's onCreate without binding it.
        val tile = Robolectric.buildService(MinorEarthquakesTileService::class.java).create().get()
        // With no stored preference the tile starts active.
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        // The first click turns the preference off and redraws the tile as inactive with the off
        // icon.
        tile.onClick()
        assertFalse(PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, true))
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        assertEquals(R.drawable.latest_icon_minor_quakes_off, tile.qsTile.icon.resId)
        tile.onClick()
        // Default false passes only if the second click stored true again.
        assertTrue(PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, false))
    }

    @Test
    fun widgetConfigureScreenStoresTheChosenType() {
        // createWidget inflates the layout for a new widget of this provider and returns its id.
        val id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EarthquakesWidgetProvider::class.java, R.layout.widget_earthquakes_premium)
        val configure = Robolectric.buildActivity(EarthquakesWidgetActivity::class.java,
            Intent(app, EarthquakesWidgetActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        ShadowLooper.idleMainLooper()
        configure.findViewById<View>(R.id.radio_nearest).performClick()
        configure.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_apply, 0)
        // The type is stored under a key built from the widget id; the "--" default tells an unset
        // key apart from a stored one.
        assertEquals(PreferenceKey.EARTHQUAKE_WIDGET_NEAREST_PREFERENCE.key, PreferenceStore.getString("widget_preference_id_$id", "--"))
    }

    /** Runs the widget worker as the host does and gives the texts that widget [id] then shows. */
    private fun runWidgetWorker(id: Int): String {
        // Hand-built parameters: fresh id, empty input, no tags, run attempt 0, fresh
        // single-thread executors and progress and foreground updaters whose futures are never
        // set.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            Executors.newSingleThreadExecutor(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        // doWork runs on its own thread inside runBlocking, so the test thread stays free to poll
        // for the result.
        val run = Executors.newSingleThreadExecutor().submit<Any> { runBlocking { EarthquakeWidgetWorker(app, params).doWork() } }
        // run.get() rethrows any failure of the worker, wrapped in an ExecutionException, once the
        // task is done.
        AppTestSupport.await { if (run.isDone) run.get() else null }
        // Idles the main looper so views posted by the worker are applied before the widget's
        // texts are read.
        ShadowLooper.idleMainLooper()
        return texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id))
    }

    @Test
    fun nearestWidgetShowsTheNewestQuakeOfAGeohashWindowFullerThanItsLimit() {
        // The saved location is the centre around which the nearest widget searches.
        LocationStore.save("19.43", "-99.13", "Ciudad de México", "Centro", app)
        val events = FirebaseFirestore.getInstance().collection("EarthquakeRecords").document("Mixed").collection("Events")
        // Geohashes of 10 characters at the saved longitude, matching what the seeded events
        // carry.
        fun geohash(latitude: Double) = GeoFireUtils.getGeoHashForLocation(GeoLocation(latitude, -99.13), 10)
        fun seed(name: String, latitude: Double, timestamp: Long) = events.document("$name$timestamp").set(mapOf(
            "source_id" to "SSN", "date" to "2026-12-14", "timestamp" to timestamp, "locality" to name, "magnitude" to 4.0,
            "coordinate" to mapOf("latitude" to latitude, "longitude" to -99.13), "geohash" to geohash(latitude)))
        // The older quakes stand before the newest one in geohash order, in the same window.
        val (before, after) = listOf(19.43, 19.431).sortedBy { geohash(it) }
        // 1000 older events at one point, with timestamps 1_700_000_001 to 1_700_001_000, and
        // document ids made unique by their timestamp.
        for (i in 1..1000) seed("Antiguo", before, 1_700_000_000L + i)
        // One newer event at the point whose geohash sorts last, so the widget must show it
        // despite the 1000 rows that come before it in geohash order.
        seed("Reciente", after, 1_765_000_000L)
        val id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EarthquakesWidgetProvider::class.java, R.layout.widget_earthquakes_premium)
        val configure = Robolectric.buildActivity(EarthquakesWidgetActivity::class.java,
            Intent(app, EarthquakesWidgetActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        configure.findViewById<View>(R.id.radio_nearest).performClick()
        configure.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_apply, 0)
        // A test store holding one valid subscription record, so the premium check can succeed.
        IapClient.setTestStore(emptyList(), listOf("""{"kind":2,"productId":"sassla_premium_monthly_01_2023","subIsvalid":true}"""))
        try {
            // ensurePremium starts the store check; the await that follows polls until
            // isPremiumActive() reports true.
            StoreProviderSession.ensurePremium(configure) {}
            AppTestSupport.await { StoreProviderSession.isPremiumActive().takeIf { it } }
            assertTrue(runWidgetWorker(id).contains("Reciente"))
        } finally {
            // Clears the test store even when an assertion fails, so later tests see no purchase.
            IapClient.setTestStore(emptyList(), emptyList())
        }
    }

    /** The host places a widget and the user configures it; the worker then draws the premium prompt, or, once premium, the seeded event. */
    @Test
    fun widgetWorkerShowsThePremiumPromptOrTheLargestSeededEarthquake() {
        val events = FirebaseFirestore.getInstance().collection("EarthquakeRecords").document("Mixed").collection("Events")
        // Two events with the same time and coordinates that differ only in magnitude, 4.1 and
        // 6.2.
        for ((name, magnitude) in listOf("Arica" to 4.1, "Valdivia" to 6.2)) events.document(name).set(mapOf(
            "source_id" to "SSN", "date" to "2026-12-14", "timestamp" to 1_765_000_000L, "locality" to name,
            "magnitude" to magnitude, "coordinate" to mapOf("latitude" to -30.0, "longitude" to -71.0)))
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(EarthquakesWidgetProvider::class.java, R.layout.widget_earthquakes_premium)
        val configure = Robolectric.buildActivity(EarthquakesWidgetActivity::class.java,
            Intent(app, EarthquakesWidgetActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        // Applied without picking a radio button, so the configure screen's default type is
        // stored.
        configure.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_apply, 0)
        // RESULT_OK is the result a widget host checks to keep the newly configured widget.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).resultCode)

        // Before any purchase the worker draws the premium prompt.
        assertTrue(runWidgetWorker(id).contains("Premium"))

        IapClient.setTestStore(emptyList(), listOf("""{"kind":2,"productId":"sassla_premium_monthly_01_2023","subIsvalid":true}"""))
        try {
            StoreProviderSession.ensurePremium(configure) {}
            AppTestSupport.await { StoreProviderSession.isPremiumActive().takeIf { it } }
            // Once premium, the widget shows Valdivia, the 6.2 event, not the 4.1 one.
            assertTrue(runWidgetWorker(id).contains("Valdivia"))
            // Clicking the widget's container starts an activity through the application, so the
            // intent is read from the application's queue.
            widgets.getViewFor(id).findViewById<View>(R.id.widgetContainerLayout).performClick()
            val opened = shadowOf(app).nextStartedActivity
            // The detail screen built from that intent must name the event the widget showed.
            val detail = Robolectric.buildActivity(EarthquakesWidgetDetailActivity::class.java, opened).setup().get()
            assertEquals("Valdivia", detail.findViewById<TextView>(R.id.localityView).text.toString())
        } finally {
            IapClient.setTestStore(emptyList(), emptyList())
        }
    }
}
