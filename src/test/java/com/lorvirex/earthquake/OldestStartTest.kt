/*
 * Robolectric tests of the app's start-up paths: the splash screen's routing, sign-in from the
 * welcome screen, the AppMonitor service's notifications, alarms and restart, and the keep-alive
 * screen. Three shadows stand in for the device: HostPlayServices for the Play services signature
 * check, HostFusedLocation for fused location, and HostGeocoder for the geocoder. resetOldestHost
 * must run before each test, after AppTestSupport.reset. It resets SasslaApp's statics and the
 * geocoder's shared fields, and installs the Play services and Play Store packages that
 * HostPlayServices accepts. startedService and searchMainLocation drive started services and the
 * search screen step by step, because the host does not run them.
 */
package com.lorvirex.earthquake

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.location.LocationStore
import app.preferences.PreferenceStore
import com.google.android.gms.common.GoogleSignatureVerifier
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch

/**
 * The host has Play services and the Play Store (resetOldestHost installs them), signed with the host's Google key:
 * the library's availability check runs as on a device and takes that key for Google's.
 */
@Implements(GoogleSignatureVerifier::class, isInAndroidSdk = false)
class HostPlayServices {
    /**
     * resetOldestHost signs the installed Play services and Play Store packages with GOOGLE_KEY;
     * zzb then accepts a package only if its first signature equals it.
     */
    companion object {
        val GOOGLE_KEY = Signature(byteArrayOf(1, 2, 3, 4))

        @JvmStatic
        @Implementation
        fun zzb(info: PackageInfo, allowTestKeys: Boolean): Boolean = info.signatures?.firstOrNull() == GOOGLE_KEY
    }
}

/** The host's fused location answers with the location manager's last GPS fix. */
@Implements(LocationServices::class, isInAndroidSdk = false)
class HostFusedLocation {
    /**
     * The proxy implements only getLastLocation. It returns a finished Task holding the location
     * manager's last GPS fix, which is null when no fix was set. Every other method of the client
     * returns null.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                if (method.name == "getLastLocation")
                    // Reads the application's LocationManager, which is the one whose shadow tests
                    // give a fix through setLastKnownLocation.
                    Tasks.forResult(context.applicationContext.getSystemService(LocationManager::class.java).getLastKnownLocation(LocationManager.GPS_PROVIDER))
                else null
            } as FusedLocationProviderClient
    }
}

/** The host's geocoder: coordinates give the first place, a name the places of that name. */
@Implements(Geocoder::class)
class HostGeocoder {
    companion object {
        /**
         * Shared by every geocoder instance and cleared by resetOldestHost. A lookup by
         * coordinates ignores the coordinates and returns the first entries.
         */
        var places: List<Address> = emptyList()
        /** While set, a lookup by coordinates waits for it: a geocoder slow to answer. */
        var gate: CountDownLatch? = null
        /**
         * Volatile because the test thread polls this count while a lookup may be counting on
         * another thread.
         */
        @Volatile var lookups = 0
    }

    /**
     * Counts the lookup before blocking on the gate, so a test can see that a lookup began while
     * it is still held.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        lookups++
        gate?.await()
        // With three places and maxResults 1, only the first place is returned, whatever the
        // coordinates.
        return places.take(maxResults)
    }

    /**
     * Matches featureName exactly, so a name with different case or spacing finds nothing.
     */
    @Implementation
    fun getFromLocationName(name: String, maxResults: Int): List<Address> = places.filter { it.featureName == name }.take(maxResults)
}

/** The oldest version's process-wide state, as a fresh process of this test's application holds it. */
fun resetOldestHost(): Application {
    // The shadows read from this application, so the managers and packages set up below are the
    // ones the tests inspect.
    val app = RuntimeEnvironment.getApplication()
    // Starts with monitoring switched off, so monitoring runs only when a test turns it on.
    SasslaApp.setMonitoringEnabled(false)
    // SasslaApp keeps these managers in static fields; they are set from this application so the
    // tests' shadowOf calls see the same instances.
    SasslaApp.alarmManager = app.getSystemService(AlarmManager::class.java)
    SasslaApp.notificationManager = app.getSystemService(NotificationManager::class.java)
    // The geocoder's fields are static, so each test would otherwise see the places, gate and
    // count left by the one before.
    HostGeocoder.places = emptyList()
    HostGeocoder.gate = null
    HostGeocoder.lookups = 0
    // Installs both packages, each enabled and signed with GOOGLE_KEY, so the library's
    // availability check finds them as it would on a device.
    for (name in listOf("com.google.android.gms", "com.android.vending")) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            // versionCode is deprecated, and setting it needs the suppression.
            @Suppress("DEPRECATION")
            versionCode = 23_000_000
            signatures = arrayOf(HostPlayServices.GOOGLE_KEY)
            applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
        })
    }
    // Records the Play Store as both installer and initiating installer of the app itself.
    shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
    return app
}

/** The next service that [app] was asked to start as [service], skipping the others. */
fun startedService(app: Application, service: Class<*>): Intent =
    AppTestSupport.await { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == service.name } }

/**
 * Searches [name] from the main-location screen [selection] as a user does and waits for [count] places; the
 * returned pick hands the place at an index back to the screen.
 */
fun searchMainLocation(app: Application, selection: Activity, name: String, count: Int): (Int) -> Unit {
    // Clicking the card starts the search screen for a result. The captured intent is used both to
    // build that screen and to route its result back.
    selection.findViewById<View>(R.id.MainLocationSelectionCardView).performClick()
    val toSearch = shadowOf(selection).nextStartedActivityForResult
    val search = Robolectric.buildActivity(SearchLocationActivity::class.java, toSearch.intent).setup().get()
    val field = search.findViewById<EditText>(R.id.SerachLocationEditText)
    field.setText(name)
    // Pressing Enter sends the search to AddressFetcherIntentService. The host does not run
    // started services, so the next line builds it from its start intent and runs onStartCommand.
    field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    Robolectric.buildService(AddressFetcherIntentService::class.java, startedService(app, AddressFetcherIntentService::class.java)).create().startCommand(0, 1)
    val list = search.findViewById<ListView>(R.id.SearchLocationListView)
    // Waits until the list's adapter holds exactly count places. A search that yields another
    // number never gets past this wait.
    AppTestSupport.await { list.adapter.takeIf { it.count == count } }
    // The returned pick clicks the row at index, then delivers the search screen's result code and
    // intent to the selection screen as its activity result.
    return { index ->
        list.performItemClick(null, index, index.toLong())
        shadowOf(selection).receiveResult(toSearch.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    }
}

/**
 * Every test in the class runs with HostPlayServices, so the Play services check passes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostPlayServices::class])
class OldestStartTest {
    private lateinit var app: Application

    /**
     * AppTestSupport.reset runs first, then resetOldestHost sets this application's process-wide
     * state on top.
     */
    @Before
    fun reset() {
        AppTestSupport.reset()
        app = resetOldestHost()
    }

    @Test
    fun splashWithASavedManualLocationOpensTheMenuWhenSignedInElseTheWelcome() {
        // The saved manual location and the signed-in user are the two conditions the splash
        // screen checks here.
        PreferenceStore.putBoolean("main_location_manually", true)
        LocationStore.save("19.43", "-99.13", "Ciudad de México", "Centro", app)
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("splash@example.com", "secret1")
        FirebaseAuth.getInstance().signInWithEmailAndPassword("splash@example.com", "secret1")
        val toMenu = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Signed in with a saved place, the splash screen goes straight to the menu.
        assertEquals(MenuActivity::class.java.name, shadowOf(toMenu).nextStartedActivity.component!!.className)
        // Monitoring started, the location check and the EBS refresh armed.
        startedService(app, AppMonitor::class.java)
        // Each scheduled alarm's PendingIntent is read back as the intent it fires. Both receivers
        // must be among the targets, and other alarms may be scheduled as well.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        val targets = alarms.map { shadowOf(it.operation).savedIntent.component!!.className }
        assertTrue(targets.containsAll(listOf(LocationCheckerReceiver::class.java.name, EBSRegistrationRefresherReceiver::class.java.name)))

        // Signed out, with the same saved place, the splash screen opens the welcome screen
        // instead.
        FirebaseAuth.getInstance().signOut()
        val toWelcome = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(toWelcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun welcomeLogInSignsInWithEmailAndPasswordAndOpensTheMenu() {
        val auth = FirebaseAuth.getInstance()
        // The account exists but nobody is signed in, so the welcome screen shows.
        auth.createUserWithEmailAndPassword("welcome@example.com", "secret1")
        auth.signOut()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<MaterialButton>(R.id.WelcomeLoginButton).performClick()
        val toSignIn = shadowOf(welcome).nextStartedActivityForResult

        val signIn = Robolectric.buildActivity(SignInActivity::class.java, toSignIn.intent).setup().get()
        val email = signIn.findViewById<android.widget.EditText>(R.id.emailInput)
        val password = signIn.findViewById<android.widget.EditText>(R.id.passwordInput)
        email.setText("welcome@example.com")
        password.setText("wrong")
        signIn.findViewById<MaterialButton>(R.id.signInButton).performClick()
        // Sign-in finishes on a callback, and idling the main looper lets the failure toast appear
        // before the asserts.
        ShadowLooper.idleMainLooper()
        assertFalse(signIn.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al iniciar sesión"))

        password.setText("secret1")
        signIn.findViewById<MaterialButton>(R.id.signInButton).performClick()
        // The successful sign-in completes asynchronously, so the test waits until the activity
        // finishes.
        AppTestSupport.await { signIn.takeIf { it.isFinishing } }
        assertEquals(SignInActivity.RESULT_SIGNED_IN, shadowOf(signIn).resultCode)
        assertEquals("welcome@example.com", auth.currentUser!!.email)

        // The welcome screen reacts to the sign-in result alone and opens the menu; the result
        // carries no data.
        shadowOf(welcome).receiveResult(toSignIn.intent, shadowOf(signIn).resultCode, null)
        assertEquals(MenuActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun monitorPostsItsNotificationsArmsItsAlarmAndTheStartReceiverRestartsIt() {
        // No location permission is granted here, so the monitor takes its missing-permission
        // path.
        val controller = Robolectric.buildService(AppMonitor::class.java).create().startCommand(0, 1)
        val monitor = controller.get()
        val alarm = AppTestSupport.await { shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm }
        // No location permission: the monitor asks for attention.
        val missing = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .first { it.channelId == "sassla-missing-permissions-channel" }
        assertEquals("SASSLA no funciona correctamente", missing.extras.getString("android.title"))
        assertEquals("Se requiere atención", shadowOf(monitor).lastForegroundNotification.extras.getString("android.title"))
        assertEquals(AppStartReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // 14 × 60,000 ms is 840,000 ms, so the restart alarm is due more than fourteen minutes
        // from now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 14 * 60_000)

        // Destroyed, the monitor asks the start receiver to bring it back.
        shadowOf(app).clearStartedServices()
        controller.destroy()
        // The last broadcast is addressed by component to AppStartReceiver, and that receiver then
        // starts AppMonitor again.
        assertEquals(AppStartReceiver::class.java.name, shadowOf(app).broadcastIntents.last().component!!.className)
        startedService(app, AppMonitor::class.java)
    }

    @Test
    fun keepAliveScreenStoresSimpleModeAndTheMonitorStops() {
        // Grants all three location permissions, background included, so the monitor does not take
        // its missing-permission path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Only created, with no start command, and its foreground notification is still read on
        // the next line.
        val controller = Robolectric.buildService(AppMonitor::class.java).create()
        val monitor = controller.get()
        // The monitor's notification opens the keep-alive screen.
        val open = shadowOf(shadowOf(monitor).lastForegroundNotification.contentIntent).savedIntent
        val screen = Robolectric.buildActivity(KeepAliveActivity::class.java, open).setup().get()
        screen.findViewById<android.view.View>(R.id.KeepAliveActivitySimpleModeCardView).performClick()
        // The default is true, so false can only come from the simple-mode click storing it.
        assertFalse(PreferenceStore.getBoolean("always_monitoring_mode_enabled", true))
        assertTrue(screen.findViewById<android.widget.RadioButton>(R.id.KeepAliveActivitySimpleModeRadioButton).isChecked)
        // Choosing simple mode makes the monitor stop itself; destroy then ends its life cycle.
        assertTrue(shadowOf(monitor).isStoppedBySelf)
        controller.destroy()
    }
}
