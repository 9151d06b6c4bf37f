/*
 * Robolectric tests for the premium tab, the subscriber dashboard and the donation screen. Each
 * test first loads the remote-config defaults and a test store offering two plans. store chooses
 * which purchases are owned, and @After empties the store. A purchase attempt from the test store
 * ends in an error toast, so the user stays unpaid; only an owned, valid subscription activates
 * premium.
 */
package com.lorvirex.earthquake

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.RemoteConfigDefaults
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ProductInfo
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.premium.DonationActivity
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.premium.PremiumDashboardActivity
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import premium.StoreProviderSession
import remoteconfig.UiStringKey

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * The yearly plan's id, used both in the catalogue and in an owned purchase.
     */
    private val yearly = "sassla_premium_yearly_01_2023"

    /** The store's two plans; whether the user owns one is each test's own call. */
    private fun store(vararg owned: String) = IapClient.setTestStore(
        listOf(yearly to 29_990_000L, "sassla_premium_monthly_01_2023" to 3_990_000L).map { (id, micros) ->
            ProductInfo().apply { productId = id; microsPrice = micros; price = "${micros / 10_000 / 100.0} USD"; currency = "USD" }
        }, owned.toList())

    @Before
    fun reset() {
        AppTestSupport.reset()
        // Config defaults are process-wide, so every test resets them first.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults) // as MainActivity does on start
        // Both plans are listed and nothing is owned.
        store()
    }

    @After
    fun unpaid() = IapClient.setTestStore(emptyList(), emptyList())

    private fun started(from: Activity, type: Class<*>): Intent = AppTestSupport.await {
        // Pops queued starts and skips those of other types; a wanted start that was already
        // popped is not found again.
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    }

    private fun premiumTab(menu: MenuActivity): PremiumActivity {
        // Selecting the premium tab makes the menu start PremiumActivity, which the test then
        // builds from that intent.
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.premium
        return Robolectric.buildActivity(PremiumActivity::class.java, started(menu, PremiumActivity::class.java)).setup().get()
    }

    /**
     * The toast text comes from resources, so it matches whatever the app's resources say.
     */
    private val errorToast get() = RuntimeEnvironment.getApplication().getString(R.string.PREMIUM_ERROR_TOAST)

    @Test
    fun premiumTabShowsThePlansAndItsPurchaseLeavesTheUserUnpaid() {
        // Always-on starts enabled, so the test can see that a failed purchase turns it off.
        PreferenceStore.putBoolean(PreferenceKey.ALWAYS_ON_ENABLED, true)
        val premium = premiumTab(Robolectric.buildActivity(MenuActivity::class.java).setup().get())
        // 29,990,000 micros / 10,000 = 2999 by integer division, then / 100.0 = 29.99, so the
        // yearly plan shows "29.99 USD".
        AppTestSupport.await { premium.findViewById<TextView>(R.id.detail_10).text.takeIf { it.endsWith("29.99 USD") } }
        assertTrue(premium.findViewById<ViewGroup>(android.R.id.list).childCount > 0)

        // button1 starts the purchase, which the test store answers with an error.
        premium.findViewById<View>(android.R.id.button1).performClick()
        AppTestSupport.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == errorToast } }
        assertFalse(StoreProviderSession.isPremiumActive())
        assertFalse(PreferenceStore.getBoolean(PreferenceKey.ALWAYS_ON_ENABLED, false))
        // None of the queued starts may lead to the dashboard.
        assertTrue(generateSequence { shadowOf(premium).nextStartedActivity }.none { it.component?.className == PremiumDashboardActivity::class.java.name })
    }

    @Test
    fun aSubscriberIsSentFromThePremiumTabToTheDashboard() {
        // The yearly plan is owned and flagged valid.
        store("""{"kind":2,"productId":"$yearly","subIsvalid":true}""")
        // Set before the menu starts, which is when it is read.
        System.setProperty("ping.host", "127.0.0.1")
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // Premium becomes active only after the menu has checked the store, hence the wait.
        AppTestSupport.await { StoreProviderSession.isPremiumActive().takeIf { it } }
        val premium = premiumTab(menu)
        val dashboard = Robolectric.buildActivity(PremiumDashboardActivity::class.java,
            started(premium, PremiumDashboardActivity::class.java)).setup().get()
        // A subscriber's premium tab forwards to the dashboard and closes itself.
        assertTrue(premium.isFinishing)
        assertEquals(FirebaseRemoteConfig.getInstance().getString(UiStringKey.PREMIUM_DASHBOARD_TITLE.key),
            dashboard.findViewById<TextView>(android.R.id.title).text.toString())
        assertTrue(dashboard.findViewById<ViewGroup>(android.R.id.list).childCount > 0)
        // For a subscriber, always-on ends up enabled.
        assertTrue(PreferenceStore.getBoolean(PreferenceKey.ALWAYS_ON_ENABLED, false))
    }

    @Test
    fun donationScreenOpensFromTheMenuWhenTheRemoteFlagIsOnAndItsPurchaseLeavesTheUserUnpaid() {
        // The donation flag is added over the defaults, so the menu offers the donation screen.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults + (UiStringKey.DONATION_POPUP_ENABLED.key to true))
        try {
            val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
            val donation = Robolectric.buildActivity(DonationActivity::class.java, started(menu, DonationActivity::class.java)).setup().get()
            // The click repeats on each try until the error toast appears, since the screen may
            // not accept a purchase before its plans load.
            AppTestSupport.await {
                donation.findViewById<View>(android.R.id.button2).performClick()
                ShadowToast.getTextOfLatestToast()?.takeIf { it == errorToast }
            }
            assertFalse(StoreProviderSession.isPremiumActive())
            // button1 closes the screen.
            donation.findViewById<View>(android.R.id.button1).performClick()
            assertTrue(donation.isFinishing)
        } finally {
            // The plain defaults come back even if an assert fails, so the flag stays off for
            // later tests.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults)
        }
    }
}
