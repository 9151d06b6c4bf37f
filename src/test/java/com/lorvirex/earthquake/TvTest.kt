/*
 * Robolectric tests of the TV side of the app. The first test follows the leanback launcher entry
 * through onboarding to the TV menu, which opens the permission flow. The second walks that flow's
 * steps in order: location first, then battery, overlay and background location, which can each be
 * skipped. The third checks that the menu's test-alert button ends in a posted notification.
 * Robolectric records started activities and services instead of running them, so each test reads
 * the recorded intent and builds the next component from it by hand. The tests share state through
 * PreferenceStore flags, which each test starts from after AppTestSupport.reset().
 */
package com.lorvirex.earthquake

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.Button
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.main.MainTvActivity
import com.lorvirex.earthquake.usecases.menu.ui.MenuTvActivity
import com.lorvirex.earthquake.usecases.onboarding.OnboardTvActivity
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionRequestTvActivity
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TvTest {
    /**
     * This is a getter, not a stored value, so every use reads the application Robolectric holds
     * at that moment rather than one captured when the test class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() = AppTestSupport.reset()

    @Test
    fun theTvStartGoesThroughItsOnboardingToTheTvMenuWhichOpensTheTvPermissionFlow() {
        // This is the intent a TV launcher sends: MAIN with the LEANBACK_LAUNCHER category,
        // limited to this package. Resolving it therefore checks which activity the manifest
        // exposes on TV.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        // resolveActivity gives null when nothing matches, so a missing leanback entry fails here
        // with a NullPointerException rather than at the assertEquals.
        val entry = app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        assertEquals(MainTvActivity::class.java.name, entry)
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // any routing done in those callbacks has run before the next line.
        val main = Robolectric.buildActivity(MainTvActivity::class.java, launch).setup().get()
        val toOnboard = AppTestSupport.await { shadowOf(main).nextStartedActivity }
        assertEquals(OnboardTvActivity::class.java.name, toOnboard.component!!.className)
        // The default is false, so this passes only if the main activity has written the TV flag
        // as true by the time it routes to onboarding.
        assertTrue(PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false))

        val onboard = Robolectric.buildActivity(OnboardTvActivity::class.java, toOnboard).setup().get()
        onboard.findViewById<Button>(R.id.singleActionButton).performClick()
        val toMenu = AppTestSupport.await { shadowOf(onboard).nextStartedActivity }
        assertEquals(MenuTvActivity::class.java.name, toMenu.component!!.className)

        val menu = Robolectric.buildActivity(MenuTvActivity::class.java, toMenu).setup().get()
        // This is read without AppTestSupport.await, so the test requires the menu to have started
        // the permission flow by the end of setup(), with no queued work left to run.
        assertEquals(PermissionRequestTvActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun theTvPermissionFlowAsksForLocationThenLetsTheOtherStepsBeSkipped() {
        // The controller is kept, not just the activity, because the test later pauses and resumes
        // it to make the flow re-check the granted permission.
        val controller = Robolectric.buildActivity(PermissionRequestTvActivity::class.java).setup()
        val flow = controller.get()
        // In this flow the test uses relative_btn_pick_file as the skip button and
        // relative_btn_sign_in as the allow button.
        val skip = flow.findViewById<Button>(R.id.relative_btn_pick_file)
        val allow = flow.findViewById<Button>(R.id.relative_btn_sign_in)
        // Reads the tag of the fragment now in relative_content. The assertions compare it with a
        // Permission key, so each step's fragment must be tagged with its key. The !! fails the
        // test if no step is shown.
        fun shown() = flow.supportFragmentManager.findFragmentById(R.id.relative_content)!!.tag
        assertEquals(Permission.LOCATION.key, shown())
        allow.performClick()
        // Robolectric shows no system dialog and only records the request, so the test checks that
        // the first permission asked for is fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(flow).lastRequestedPermission.requestedPermissions[0])
        // Granting through the shadow delivers no result callback. Pausing and resuming makes the
        // activity see the grant on resume, and idling the main looper runs the work it posts,
        // after which the battery step must show.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller.pause().resume(); ShadowLooper.idleMainLooper()
        assertEquals(Permission.BATTERY.key, shown())
        // Each skip is followed by idling the looper, because the next step's fragment is only in
        // place once posted work has run.
        skip.performClick(); ShadowLooper.idleMainLooper()
        assertEquals(Permission.OVERLAY.key, shown())
        skip.performClick(); ShadowLooper.idleMainLooper()
        assertEquals(Permission.BACKGROUND_LOCATION.key, shown())
        skip.performClick(); ShadowLooper.idleMainLooper()
        // After the last step the activity finishes and records that first open is over. The
        // default true makes an unwritten key fail this check.
        assertTrue(flow.isFinishing)
        assertFalse(PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true))
    }

    @Test
    fun aTvTestAlertPostsItsNotification() {
        // This marks first run as done before the menu is built. The first test leaves the flag
        // unset, and there the menu's first started activity is the permission flow.
        PreferenceStore.putBoolean(PreferenceKey.FIRST_OPEN, false)
        val menu = Robolectric.buildActivity(MenuTvActivity::class.java).setup().get()
        menu.findViewById<Button>(R.id.positiveButton).performClick()
        val push = shadowOf(app).nextStartedService
        assertEquals(ApplicationCoreService::class.java.name, push.component!!.className)
        // The service is built from the captured intent and handed that intent with flags 0 and
        // startId 1, because Robolectric does not run started services itself.
        Robolectric.buildService(ApplicationCoreService::class.java, push).create().startCommand(0, 1)
        // The watch drill's own notification, not the service's "App status" one.
        val drill = app.getString(R.string.eqw_details_drill) + ": " + app.getString(AlertLevel.zoneStringRes(AlertLevel.Zone.WATCH))
        // The lambda gives null until a notification titled exactly as the drill string has been
        // posted. The service's other notifications never match, since they carry a different
        // title.
        AppTestSupport.await {
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == drill }
        }
    }
}
