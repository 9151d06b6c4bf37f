/*
 * Main screen hosting a bottom navigation bar that swaps tab fragments into one container and
 * opens the premium, account, onboarding, permission and alert-detail screens. The companion holds
 * navigation helpers that take an Activity, plus the item-selection handler. The activity keeps
 * weak references to ad clients and tells them whether the screen is active whenever visible or
 * focused changes. onCreate inflates the layout, shows the starting tab, updates the home badge
 * and may open the donation or permission screens. onResume requests ads, checks for updates and
 * registers for early-warning alerts, onPause undoes the registration, and onAlert opens alert
 * details.
 */
package com.lorvirex.earthquake.usecases.menu.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.nativead.NativeAdView
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.Alert
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.usecases.common.AppState
import com.lorvirex.earthquake.usecases.eqw.EqwDetailsActivity
import com.lorvirex.earthquake.usecases.onboarding.OnboardActivity
import com.lorvirex.earthquake.usecases.permissions.ui.PermissionRequestActivity
import com.lorvirex.earthquake.usecases.premium.DonationActivity
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.settings.SettingsFragment
import com.lorvirex.earthquake.usecases.user.ui.AccountActivity
import account.LoginTypeFragment
import ads.AdClient
import app.alertmanager.EqwAlertManager
import app.alerts.AlertClient
import premium.StoreProviderSession
import app.binding.BottomNavBinding
import home.HomeFragment
import app.weather.WeatherFragment
import insets.EdgeToEdgeHelper
import logging.ErrorLogger
import login.LoginState
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import com.lorvirex.earthquake.R.id as IdRes
import com.lorvirex.earthquake.R.string as StringRes
import app.ui.SafetyFragment
import app.ui.SafetyOnboardFragment
import app.update.AppUpdateChecker
import state.AppStateManager
import app.alerts.map.TimelineHostFragment
import java.lang.ref.WeakReference
import listeners.BackPressListener
import listeners.ReselectListener

class MenuActivity :
    AppCompatActivity(),
    AlertClient {

    /**
     * Assigned in onCreate before setupNavigation and updateBadge use it; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: BottomNavBinding

    // Native ad view, destroyed in onDestroy
    var nativeAdView: NativeAdView? = null

    /**
     * Java callers see the setter as setScreenVisible; every assignment notifies clients again,
     * even when the value has not changed.
     */
    var visible = false
        @JvmName("setScreenVisible") set(value) {
            field = value
            notifyVisibilityChanged()
        }

    /**
     * Works together with visible: the screen counts as active while either flag is true.
     */
    var focused = false
        set(value) {
            field = value
            notifyVisibilityChanged()
        }

    /** Whether the timeline's filter sheet is open over this screen */
    private var filterSheetShown = false
    /**
     * When set, this handler takes over the Back press completely.
     */
    private var backHandler: BackPressListener? = null
    /**
     * Called when the already selected bottom tab is tapped again.
     */
    private var reselectHandler: ReselectListener? = null

    /**
     * Both this and setFilterSheetShown write the same flag.
     */
    fun setFilterVisible(shown: Boolean) {
        filterSheetShown = shown
    }

    fun setFilterSheetShown(shown: Boolean) {
        filterSheetShown = shown
    }

    /** Weakly held clients that are told when the screen becomes active or inactive */
    private val clientRefs = mutableListOf<WeakReference<AdClient>>()

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, MenuActivity::class.java))

        fun openAccount(
            activity: Activity,
            fragmentManager: FragmentManager
        ) {
            // A logged-in user gets the login-type dialog; otherwise AccountActivity opens with
            // request code 1, which onActivityResult handles.
            if (LoginState.isLoggedIn()) {
                // Queued fragment transactions are run first, so the dialog is added after them.
                fragmentManager.executePendingTransactions()
                val loginDialog = LoginTypeFragment()
                loginDialog.show(fragmentManager, "LoginTypeFragment")
            } else {
                activity.startActivityForResult(Intent(activity, AccountActivity::class.java), 1)
            }
        }

        fun sendSupportEmail(activity: Activity) {
            try {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with
                // recipient, subject and body prefilled.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("app@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Soporte Alertas - Android GMS v7")
                intent.putExtra(Intent.EXTRA_TEXT, "Escribe tu mensaje:")

                activity.startActivity(
                    Intent.createChooser(
                        intent,
                        activity.resources.getString(StringRes.chooseEmailApp)))
            } catch (e: Exception) {
                // Failure to start the chooser is logged and otherwise ignored.
                e.toString()
                ErrorLogger.log(e)
            }
        }

        private fun onNavItemSelected(
            activity: MenuActivity,
            item: MenuItem
        ): Boolean {
            // Returning true marks the tapped item as selected; false keeps the previous tab
            // highlighted, which the premium entry uses because it opens a separate screen.
            when (item.itemId) {
                IdRes.home -> {
                    activity.showFragment("HomeFragment")
                    return true
                }
                IdRes.timeline -> {
                    activity.showFragment("TimelineContainer")
                    return true
                }
                IdRes.safety -> {
                    // SafetyContainer is chosen only when the user is not logged in and
                    // SAFETY_ENABLED is true; every other combination shows the onboarding
                    // container.
                    activity.showFragment(
                        if (!LoginState.isLoggedIn() &&
                            PreferenceStore.getBoolean(PreferenceKey.SAFETY_ENABLED, false)
                        ) {
                            "SafetyContainer"
                        } else {
                            "SafetyOnboardContainer"
                        })
                    return true
                }
                IdRes.settings -> {
                    activity.showFragment("SettingsFragment")
                    return true
                }
                IdRes.premium -> {
                    val intent = Intent(activity, PremiumActivity::class.java)
                    intent.putExtra("source", "BottomNavigationPremium")
                    activity.startActivity(intent)
                    return false
                }
                else -> {
                    return false
                }
            }
        }

        // A reference is stale once its client has been garbage-collected.
        private fun isStale(reference: WeakReference<*>) = reference.get() == null

        private fun doNothing() {}
    }

    private fun setupNavigation() {
        showFragment(
            intent.extras?.getString("com.lorvirex.earthquake.usecases.menu.ui.EXTRA_DEFAULT_FRAGMENT_TAG")
                ?: "HomeFragment")
        // Falls back to the home item when the intent carries no extras.
        val defaultButtonTag =
            intent.extras?.getInt("com.lorvirex.earthquake.usecases.menu.ui.EXTRA_DEFAULT_MENU_ITEM_ID")
                ?: IdRes.home
        // The selection is set before the listener is attached, so it does not trigger
        // onNavItemSelected and the fragment shown above is not replaced a second time.
        binding.bottomNavigation.setSelectedItemId(defaultButtonTag)
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            onNavItemSelected(this, item)
        }
        // Reselection is forwarded to whichever handler the current tab registered, if any.
        binding.bottomNavigation.setOnItemReselectedListener { reselectHandler?.onReselected() }
    }

    private fun notifyClients(isActive: Boolean) {
        // Safe cleanup: removes cleared references and notifies remaining clients
        clientRefs.removeAll { isStale(it) }

        for (reference in clientRefs) {
            // A client cleared between the prune and this read is skipped by the safe call.
            val client = reference.get()
            client?.onVisibilityChanged(isActive)
        }
    }

    private fun notifyVisibilityChanged() {
        // Example: visible false and focused true notifies true; only both false notifies false.
        if (!visible && !focused) {
            notifyClients(false)
        } else {
            notifyClients(true)
        }
    }

    private fun showFragment(itemId: String) {
        // Nothing is shown once the activity is closing or destroyed.
        if (isDestroyed || isFinishing) return

        // An existing fragment with the tag is reused instead of creating a new one; an unknown
        // tag yields null and returns without a transaction.
        val fragment = when (itemId) {
            "HomeFragment" -> supportFragmentManager.findFragmentByTag(itemId) ?: HomeFragment()
            "SettingsFragment" -> supportFragmentManager.findFragmentByTag(itemId) ?: WeatherFragment()
            "SafetyOnboardContainer" -> supportFragmentManager.findFragmentByTag(itemId) ?: SafetyOnboardFragment()
            "SafetyContainer" -> supportFragmentManager.findFragmentByTag(itemId) ?: SafetyFragment()
            "TimelineContainer" -> supportFragmentManager.findFragmentByTag(itemId) ?: TimelineHostFragment()
            else -> {
                null
            }
        } ?: return

        @SuppressLint("CommitTransaction")
        val transaction = supportFragmentManager.beginTransaction()
        // The tag is stored with the fragment, so a later findFragmentByTag call with the same
        // name finds it.
        transaction.replace(IdRes.fragmentContainer, fragment, itemId)
        transaction.commit()
    }

    private fun requestAds() {
        // The callback passed to the premium check does nothing here.
        StoreProviderSession.ensurePremium(this) { doNothing() }
    }

    private fun updateBadge(openIntent: Boolean) {
        // OK hides and clears the home badge; TIP and CRITICAL show it with the number 1.
        when (AppStateManager.currentState(this)) {
            AppState.OK -> {
                val homeBadge = binding.bottomNavigation.getOrCreateBadge(IdRes.home)
                homeBadge.isVisible = false
                homeBadge.clearNumber()
            }
            AppState.TIP -> {
                val homeBadge = binding.bottomNavigation.getOrCreateBadge(IdRes.home)
                homeBadge.number = 1
                homeBadge.isVisible = true
            }
            AppState.CRITICAL -> {
                val homeBadge = binding.bottomNavigation.getOrCreateBadge(IdRes.home)
                homeBadge.number = 1
                homeBadge.isVisible = true
                // Only onCreate passes true, so the permission screen opens when the activity is
                // created and not on every resume.
                if (openIntent) startActivity(Intent(this, PermissionRequestActivity::class.java))
            }
        }
    }

    fun addClient(newClient: AdClient) {
        newClient.toString()

        // Safe cleanup: removes cleared references
        clientRefs.removeAll { reference -> reference.get() == null }

        // Clients are compared with ==, so adding one already present leaves a single entry.
        for (clientRef in clientRefs) {
            val client = clientRef.get()
            if (client == newClient) {
                return
            }
        }

        clientRefs.add(WeakReference(newClient))
    }

    fun removeClient(client: AdClient) {
        // Removes the given client together with cleared references
        client.toString()
        // Also drops every cleared reference in the same pass.
        clientRefs.removeAll { reference -> reference.get() == client || reference.get() == null }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Code 1 is the AccountActivity request from openAccount; on RESULT_OK, location
            // updates restart and onboarding opens while this screen closes.
            1 -> {
                if (resultCode == RESULT_OK) {
                    ApplicationCore.startLocationUpdates(false)

                    // Start onboarding process
                    startActivity(Intent(this, OnboardActivity::class.java))
                    finish()
                }
            }
            // Request code 2 restarts location updates whatever the result code.
            2 -> ApplicationCore.startLocationUpdates(false)
        }
    }

    fun setBackHandler(handler: BackPressListener?) { backHandler = handler }

    fun setReselectHandler(handler: ReselectListener?) { reselectHandler = handler }

    override fun onBackPressed() {
        // A registered handler consumes Back and super is skipped, so the default behaviour, such
        // as finishing the activity, does not run.
        backHandler?.let { it.onBackPressed(); return }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BottomNavBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.configure(window, false)

        setupNavigation()

        // Passing true lets a CRITICAL state open the permission screen on creation.
        updateBadge(true)

        // The donation screen opens when premium is not active and the Remote Config flag is on.
        if (!StoreProviderSession.isPremiumActive() && RemoteConfigHelper.getBoolean(UiStringKey.DONATION_POPUP_ENABLED)) startActivity(Intent(this, DonationActivity::class.java))

        EqwAlertManager.showCurrentAlert(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Release the native ad view
        nativeAdView?.destroy()

        // The store session client is released together with the ad view.
        StoreProviderSession.releaseClient()
    }

    /**
     * Unregistering here pairs with registration in onResume, so this activity stays registered
     * only while it is resumed.
     */
    override fun onPause() {
        super.onPause()
        // Stop listening
        EqwAlertManager.unregisterClient(this)
    }

    override fun onResume() {
        super.onResume()
        // Ads are requested and the badge refreshed on each resume, with false so the permission
        // screen does not open again.
        requestAds()
        AppUpdateChecker.checkForUpdate()
        updateBadge(false)

        // Start listening
        EqwAlertManager.registerClient(this)
    }

    override fun onAlert(alert: Alert) {
        alert.toString()

        if (!isFinishing && !isDestroyed) {
            // Details open only for alerts whose zone level is below the WARNING level; alerts at
            // or above that level open nothing here.
            if (AlertLevel.zoneOf(alert.data).level < AlertLevel.Zone.WARNING.level) {
                startActivity(Intent(this, EqwDetailsActivity::class.java))
            }
        }
    }

}
