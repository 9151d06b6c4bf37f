/*
 * Robolectric tests for the permission walk-through, address search, manual location, the location
 * worker, the permission list, the quick guide and the safety tab. PlacesGeocoder answers lookups
 * from three fixed places that @Before reloads; tests pick them by index, so their order matters.
 * Helpers lay out RecyclerViews to read real rows, reset the location worker's static state, and
 * poll WorkManager, whose threads run outside the main looper.
 */
package com.lorvirex.earthquake

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.location.LocationStore
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.location.ManualLocationActivity
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionListActivity
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionRequestActivity
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.search.AddressSearchActivity
import com.lorvirex.earthquake.usecases.tutorial.QuickGuideActivity
import com.lorvirex.earthquake.util.Coordinate
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

/** The host's geocoding backend: answers names by their address line and places by nearness. */
@Implements(Geocoder::class)
class PlacesGeocoder {
    companion object {
        /**
         * Shared process-wide, so it is cleared and refilled before every test.
         */
        val places = mutableListOf<Address>()
        /**
         * Reporting the geocoder as present lets the app take its geocoding path at all.
         */
        @JvmStatic @Implementation fun isPresent() = true
    }
    /**
     * A case-insensitive substring match on the first address line: "ciudad de méxico" matches the
     * Zócalo and Coyoacán lines but not Monterrey.
     */
    @Implementation fun getFromLocationName(name: String, max: Int): List<Address> =
        places.filter { it.getAddressLine(0).contains(name, true) }.take(max)
    /**
     * Places are ranked by squared degree distance. From (19.36, -99.17), Coyoacán scores 0.0001 +
     * 0.0001 = 0.0002 and the Zócalo 0.00527 + 0.00135 ≈ 0.0066, so Coyoacán comes first.
     */
    @Implementation fun getFromLocation(lat: Double, lon: Double, max: Int): List<Address> =
        places.sortedBy { (it.latitude - lat) * (it.latitude - lat) + (it.longitude - lon) * (it.longitude - lon) }.take(max)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class PermissionsTest {
    /**
     * A getter, so each test reads its own Application rather than one held from a previous test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        AppTestSupport.reset()
        PlacesGeocoder.places.clear()
        // Index 0 is the Zócalo, 1 Coyoacán and 2 Monterrey; tests pick places by these indices.
        PlacesGeocoder.places += place("Zócalo, Ciudad de México", "Ciudad de México", 19.4326, -99.1332)
        PlacesGeocoder.places += place("Coyoacán, Ciudad de México", "Coyoacán", 19.35, -99.16)
        PlacesGeocoder.places += place("Macroplaza, Monterrey", "Monterrey", 25.67, -100.31)
    }

    private fun place(line: String, city: String, lat: Double, lon: Double) = Address(Locale.getDefault()).apply {
        setAddressLine(0, line); locality = city; latitude = lat; longitude = lon
    }

    /**
     * Builds a search result from a place's own coordinates, the same shape the search screen
     * returns in its extra.
     */
    private fun result(p: Address) = AddressSearchResult("chosen", p, Coordinate(p.latitude, p.longitude))

    /** The list's rows as laid out on a 1000 x 2000 screen. */
    private fun rows(list: RecyclerView): List<View> {
        // The idle lets pending adapter updates land before layout.
        ShadowLooper.idleMainLooper()
        // RecyclerView creates its child rows only during layout, so it is measured and laid out
        // at a fixed size. Only rows that fit in 2000 px are returned, not every adapter item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** A fresh process and install: the location client, the 1 s re-schedule guard and the work queue start anew. */
    private fun freshLocationProcess() {
        // Cancel and prune drop both queued work and finished history; get() blocks until each
        // finishes, so earlier WorkInfos cannot satisfy awaitLocationWork.
        WorkManager.getInstance(app).apply { cancelAllWork().result.get(); pruneWork().result.get() }
        // These static fields are located by name through reflection and reset, so the location
        // client initialises again and the re-schedule guard does not hold off the next run.
        listOf("app.location.LocationFetcher" to "initialized", "com.lorvirex.earthquake.provider.location.LocationUpdatesWorker" to "lastUpdateTime")
            .forEach { (cls, field) ->
                val f = Class.forName(cls).getDeclaredField(field).apply { isAccessible = true }
                // A boolean field is reset to false; any other field is given 0L, so it must be a
                // long.
                f.set(null, if (f.type == Boolean::class.javaPrimitiveType) false else 0L)
            }
    }

    /** Like AppTestSupport.await, with 20 s for WorkManager's own threads on a loaded machine. */
    private fun <T> awaitWork(value: () -> T?): T = (1..400).firstNotNullOfOrNull {
        // Up to 400 tries, 50 ms apart, gives 20 s. A null result sleeps and yields null, so
        // firstNotNullOfOrNull moves to the next try; the main looper is idled before each check.
        ShadowLooper.idleMainLooper(); value() ?: null.also { Thread.sleep(50) }
    } ?: throw AssertionError("nothing came within 20 s")

    private fun awaitLocationWork(): WorkInfo = awaitWork {
        // Only a finished run counts: succeeded, failed or cancelled.
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("LocationUpdatesWorker").get().firstOrNull { it.state.isFinished }
    }

    @Test
    fun menuOpensThePermissionFlowWhichWalksAFreshInstallToTheQuickGuide() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // A fresh install's menu starts the permission flow, but not at once, hence the wait.
        val toFlow = AppTestSupport.await { shadowOf(menu).nextStartedActivity }
        assertEquals(PermissionRequestActivity::class.java.name, toFlow.component!!.className)

        val controller = Robolectric.buildActivity(PermissionRequestActivity::class.java, toFlow).setup()
        val flow = controller.get()
        val primary = flow.findViewById<Button>(R.id.btn_pick_file)
        val secondary = flow.findViewById<Button>(R.id.btn_sign_in)
        // The shown page is identified by its fragment tag, which is the permission's key.
        fun shown() = flow.supportFragmentManager.findFragmentById(R.id.content)!!.tag
        assertEquals("RequiredPermissionsA.", shown())
        // The intro page has no secondary action.
        assertEquals(View.INVISIBLE, secondary.visibility)

        primary.performClick(); ShadowLooper.idleMainLooper()
        assertEquals(Permission.LOCATION.key, shown())
        // On the location page the secondary button offers address search instead.
        assertEquals(app.getString(R.string.searchAddressLabel), secondary.text)
        primary.performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(flow).lastRequestedPermission.requestedPermissions[0])

        // Granting while the flow is on screen changes nothing until it is resumed, because it
        // re-checks permissions on resume.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        controller.pause().resume(); ShadowLooper.idleMainLooper()
        assertEquals(Permission.BACKGROUND.key, shown())
        assertEquals(app.getString(R.string.skipLabel), secondary.text)
        // Skip passes over background location to the battery page.
        secondary.performClick(); ShadowLooper.idleMainLooper()
        assertEquals(Permission.BATTERY.key, shown())
        primary.performClick()
        // The primary action opens the system prompt to ignore battery optimisations.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(flow).nextStartedActivity.action)
        shadowOf(flow).clearNextStartedActivities()
        // The flow is paused as if that prompt were on top; the exemption is then granted behind
        // it.
        controller.pause()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // While paused, the flow notices the exemption and brings itself back to the front.
        val back = AppTestSupport.await { shadowOf(flow).nextStartedActivity }
        assertEquals(PermissionRequestActivity::class.java.name, back.component!!.className)
        controller.resume(); ShadowLooper.idleMainLooper()
        // With nothing left to ask, the flow opens the quick guide and finishes.
        assertEquals(QuickGuideActivity::class.java.name, shadowOf(flow).nextStartedActivity.component!!.className)
        assertTrue(flow.isFinishing)
    }

    @Test
    fun aChosenAddressInsideCoverageOpensTheManualLocationAndOneOutsideDoesNot() {
        // Not a first open, so the flow shows its secondary search action straight away.
        PreferenceStore.putBoolean(PreferenceKey.FIRST_OPEN, false)
        val flow = Robolectric.buildActivity(PermissionRequestActivity::class.java).setup().get()
        flow.findViewById<Button>(R.id.btn_sign_in).performClick()
        val toSearch = shadowOf(flow).nextStartedActivityForResult
        assertEquals(AddressSearchActivity::class.java.name, toSearch.intent.component!!.className)

        val search = Robolectric.buildActivity(AddressSearchActivity::class.java, toSearch.intent).setup().get()
        val field = search.findViewById<TextView>(R.id.search_view)
        field.text = "ciudad de méxico"
        // The editor action submits the typed text; the matching is case-insensitive, so lower
        // case works.
        field.onEditorAction(0)
        val list = search.findViewById<RecyclerView>(R.id.suggestions_list)
        // Two of the three places contain "ciudad de méxico", so two suggestions are expected.
        AppTestSupport.await { list.adapter!!.itemCount.takeIf { it == 2 } }
        // Row 1 is Coyoacán, following the geocoder's list order.
        val row = rows(list)[1]
        assertEquals("Coyoacán, Ciudad de México", row.findViewById<TextView>(android.R.id.title).text)
        row.performClick()
        // Picking a row returns RESULT_OK and closes the search.
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)

        // Earlier starts are dropped, so the next pop is the reaction to this result.
        shadowOf(flow).clearNextStartedActivities()
        shadowOf(flow).receiveResult(toSearch.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        val toManual = shadowOf(flow).nextStartedActivity
        assertEquals(ManualLocationActivity::class.java.name, toManual.component!!.className)
        val chosen = toManual.getParcelableExtra<AddressSearchResult>("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA")!!
        // The manual-location screen receives the chosen place unchanged in the same extra.
        assertEquals("Coyoacán", chosen.address.locality)

        // Monterrey is sent straight in as a result to test the coverage check, without going
        // through the search screen.
        val outside = Intent().putExtra("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA", result(PlacesGeocoder.places[2]))
        shadowOf(flow).receiveResult(toSearch.intent, Activity.RESULT_OK, outside)
        // A place outside coverage starts nothing.
        assertNull(shadowOf(flow).nextStartedActivity)
    }

    @Test
    fun anEmptyFieldAndASearchWithNoResultShowTheEmptyState() {
        val search = Robolectric.buildActivity(AddressSearchActivity::class.java).setup().get()
        val field = search.findViewById<TextView>(R.id.search_view)
        val list = search.findViewById<RecyclerView>(R.id.suggestions_list)
        field.text = "monterrey"
        field.onEditorAction(0)
        // "monterrey" matches only the Macroplaza line.
        AppTestSupport.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        field.text = ""
        // Clearing the field empties the list without submitting.
        AppTestSupport.await { list.adapter!!.itemCount.takeIf { it == 0 } }
        field.text = "atlantis"
        field.onEditorAction(0)
        // "atlantis" matches nothing, so there is no count change to wait for; the test sleeps,
        // then idles, before checking.
        Thread.sleep(500); ShadowLooper.idleMainLooper()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.search_empty).visibility)
    }

    @Test
    fun aPannedManualLocationIsStoredAsManualAndTheWorkerLeavesIt() {
        // The worker's statics and queue are reset so its run below starts from nothing.
        freshLocationProcess()
        val intent = Intent(app, ManualLocationActivity::class.java)
            .putExtra("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA", result(PlacesGeocoder.places[0]))
        val manual = Robolectric.buildActivity(ManualLocationActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        // The deprecated map accessor is used so the test can move the camera directly.
        val map = manual.findViewById<MapView>(R.id.overlayMapView).getMapboxMapDeprecated()
        // The first move-end fires at the place's own position, before the camera moves.
        manual.onMoveEnd(MoveGestureDetector())
        map.setCamera(CameraOptions.Builder().center(Point.fromLngLat(-99.17, 19.36)).build())
        // After the camera moves to (19.36, -99.17), reverse geocoding ranks Coyoacán nearest, so
        // the subtitle becomes Coyoacán.
        manual.onMoveEnd(MoveGestureDetector())
        val subtitle = manual.findViewById<TextView>(R.id.overlaySubtitleText)
        AppTestSupport.await { subtitle.text.takeIf { it == "Coyoacán" } }
        // Confirming stores the place as manual and closes the screen.
        manual.findViewById<View>(R.id.overlayButton).performClick()
        assertTrue(manual.isFinishing)
        assertTrue(PreferenceStore.getBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY, false))
        assertEquals("Coyoacán", LocationStore.getAddress()[0])

        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // Permission is granted, so the worker runs, yet a manual location must survive its run.
        ApplicationCore.startLocationUpdates(false)
        awaitLocationWork()
        assertEquals("Coyoacán", LocationStore.getAddress()[0])
        // 19.35 is Coyoacán's own latitude, not the 19.36 the camera was panned to, so the stored
        // location is the geocoded place.
        assertEquals(19.35, LocationStore.getLastLocation()[0], 1e-6)
    }

    @Test
    fun theLocationWorkerStoresAFixFromTheLocationManager() {
        freshLocationProcess()
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        ApplicationCore.startLocationUpdates(false)
        // The fix can only be delivered after the worker has registered a GPS listener, so the
        // test waits for one.
        awaitWork { manager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).firstOrNull() }
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.43; longitude = -99.13 })
        assertEquals(WorkInfo.State.SUCCEEDED, awaitLocationWork().state)
        // (19.43, -99.13) ranks the Zócalo nearest, and its locality is stored as the address.
        assertEquals("Ciudad de México", LocationStore.getAddress()[0])
        assertEquals(19.43, LocationStore.getLastLocation()[0], 1e-6)
    }

    @Test
    fun thePermissionListShowsEachMissingPermissionWithItsGrantButton() {
        // Waits until remote config has supplied the location title, since the list's row titles
        // come from it.
        AppTestSupport.await { RemoteConfigHelper.execute { }.getString("permission_location_title").takeIf { it.isNotEmpty() } }
        val controller = Robolectric.buildActivity(PermissionListActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recycler_view)
        fun titles() = rows(list).map { it.findViewById<TextView>(android.R.id.title).text.toString() }
        val location = RemoteConfigHelper.getString(UiStringKey.PERMISSION_LOCATION_TITLE)
        // The missing location permission is listed first.
        assertEquals(location, titles()[0])
        rows(list)[0].findViewById<Button>(R.id.primary_action_button).performClick()
        // The row's grant button requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions[0])
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // Pause and resume make the list re-check permissions.
        controller.pause().resume()
        assertTrue(titles().isNotEmpty())
        // Other missing permissions remain, but the granted location row is gone.
        assertFalse(location in titles())
    }

    @Test
    fun theQuickGuideSendsItsDemoAlertsAndEndsOnPremium() {
        val guide = Robolectric.buildActivity(QuickGuideActivity::class.java).setup().get()
        val next = guide.findViewById<Button>(R.id.btn_pick_file)
        // The current page's button1 is looked up on each call, because the page under
        // R.id.content changes with every next.
        val content = { guide.supportFragmentManager.findFragmentById(R.id.content)!!.requireView().findViewById<View>(android.R.id.button1) }
        next.performClick(); ShadowLooper.idleMainLooper()
        // The demo alert on the second page asks for confirmation in a dialog first.
        content().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming sends a service intent with the alert action.
        assertEquals("com.lorvirex.earthquake.CREATE_EQW_ALERT", shadowOf(app).nextStartedService.action)
        next.performClick(); ShadowLooper.idleMainLooper()
        content().performClick()
        val watch = shadowOf(app).nextStartedService
        // The third page's demo starts the core service.
        assertEquals(ApplicationCoreService::class.java.name, watch.component!!.className)
        next.performClick(); ShadowLooper.idleMainLooper()
        // The last next marks the first open done and goes to premium.
        next.performClick()
        assertFalse(PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true))
        assertEquals(PremiumActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSafetyTabShowsItsOnboarding() {
        PreferenceStore.putBoolean(PreferenceKey.FIRST_OPEN, false)
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.safety
        ShadowLooper.idleMainLooper()
        // Selecting the safety tab shows the onboarding container.
        assertTrue(menu.supportFragmentManager.findFragmentByTag("SafetyOnboardContainer")!!.isVisible)
    }
}
