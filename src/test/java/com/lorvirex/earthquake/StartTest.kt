/*
 * Checks the two ways a launch can go. With a network, a fresh install passes from MainActivity
 * through onboarding to the menu's home tab; with none, MainActivity shows an error dialog whose
 * button closes it. Each hop reads the intent the previous screen started and builds the next
 * screen from it.
 */
package com.lorvirex.earthquake

import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lorvirex.earthquake.usecases.main.MainActivity
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.onboarding.OnboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun reset() = AppTestSupport.reset()

    @Test
    fun freshInstallGoesThroughOnboardingToTheMenuHome() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no prior state, MainActivity's next screen is expected to be onboarding.
        val toOnboard = AppTestSupport.await { shadowOf(main).nextStartedActivity }
        assertEquals(OnboardActivity::class.java.name, toOnboard.component!!.className)

        val onboard = Robolectric.buildActivity(OnboardActivity::class.java, toOnboard).setup().get()
        onboard.findViewById<View>(R.id.pagerActionButton).performClick()
        val toMenu = AppTestSupport.await { shadowOf(onboard).nextStartedActivity }
        assertEquals(MenuActivity::class.java.name, toMenu.component!!.className)

        val menu = Robolectric.buildActivity(MenuActivity::class.java, toMenu).setup().get()
        // Idling lets the menu's fragment transaction commit before HomeFragment is looked up by
        // tag; the !! throws if it was never added.
        ShadowLooper.idleMainLooper()
        assertTrue(menu.supportFragmentManager.findFragmentByTag("HomeFragment")!!.isVisible)
    }

    @Test
    fun offlineStartShowsTheErrorDialogWhoseButtonClosesTheScreen() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network makes the device look offline to MainActivity.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The cast throws if the latest dialog is not an androidx AlertDialog or no dialog was
        // shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // isFinishing turns true once finish() has run, which the dialog's positive button
        // triggers.
        assertTrue(main.isFinishing)
    }
}
