/*
 * Walks the user through a fixed series of permission screens, one fragment at a time: a
 * first-open intro, then location, notifications, background location and battery optimization.
 * When every step is granted or skipped, it moves on to the quick guide or the menu.
 * refreshPermissionFlow picks the next screen on every resume. The primary button requests
 * whatever currentPermission holds, and the secondary button either skips that step or opens
 * address search. A request for background or battery access starts a polling job that brings the
 * activity back once the system setting is granted.
 */
package com.lorvirex.earthquake.usecases.permissions.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.alertmanager.RegionLookup
import app.binding.ButtonPairPortraitBinding
import app.permissions.PermissionRequestFirstOpenFragment
import app.permissions.PermissionRequestFragment
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import analytics.AnalyticsTracker
import com.google.android.material.snackbar.Snackbar
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.location.ManualLocationActivity
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.search.AddressSearchActivity
import com.lorvirex.earthquake.usecases.tutorial.QuickGuideActivity
import device.DeviceBrand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class PermissionRequestActivity : AppCompatActivity() {

    /**
     * Steps the user skipped; refreshPermissionFlow stops offering a step once its permission is
     * in here. Only onSkipClicked adds to it, and only membership is checked, so duplicates change
     * nothing.
     */
    private val handledPermissions = mutableListOf<Permission>()
    /**
     * Set by fragmentFor whenever a permission step is chosen and left unchanged for the intro
     * screen; it drives both buttons.
     */
    private var currentPermission: Permission? = null
    /**
     * Snapshot of currentPermission taken at request time. The polling job reads it, relaunchSelf
     * clears it, and onStop keeps the job alive while it is non-null.
     */
    private var lastRequested: Permission? = null
    /**
     * Once true, refreshPermissionFlow skips the intro even while the FIRST_OPEN preference is
     * still true.
     */
    private var forceRequest = false
    /**
     * Set after the runtime dialog is denied, so later taps open the notification settings instead
     * of the dialog.
     */
    private var notificationsDenied = false
    private var locationDenied = false
    private var watchJob: Job? = null
    /**
     * True between onResume and onPause; relaunchSelf only restarts the activity when this is
     * false.
     */
    private var resumed = false

    private lateinit var binding: ButtonPairPortraitBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentPermission = null
        notificationsDenied = false
        locationDenied = false
        binding = ButtonPairPortraitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Content is drawn behind the system bars, so applyWindowInsets has to pad the root view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setupWindowInsets()

        binding.btnPickFile.setOnClickListener {
            onPrimaryClicked()
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Location may have been granted through the dialog or settings while the activity was
        // paused; updates start only when location is the current step.
        if (
            currentPermission == Permission.LOCATION &&
            DeviceBrand.hasLocationPermission(false, this)
        ) {
            AnalyticsTracker.trackLocationMethod(false)
            ApplicationCore.startLocationUpdates(false)
        }

        ApplicationCore.startCoreService()
        // Runs on every resume, so returning from a settings screen advances to the next missing
        // step.
        refreshPermissionFlow()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onStop() {
        super.onStop()
        resumed = false
        // While a request is outstanding, the user is usually in a settings screen, so polling
        // must keep running; otherwise it is stopped.
        if (lastRequested == null) {
            watchJob?.cancel()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results that arrive after the activity has started closing are ignored.
        if (isDestroyed || isFinishing) return

        when (requestCode) {
            REQ_NOTIFICATIONS -> {
                // An empty result array takes the else branch.
                if (grantResults.isNotEmpty() && grantResults.first() != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.trackPermissionResult(Permission.NOTIFICATIONS, false, false)
                    notificationsDenied = true
                    // A denial sends the user straight to notification settings and sets the flag,
                    // so the next tap also goes to settings.
                    DeviceBrand.openNotificationSettings(this)
                } else {
                    AnalyticsTracker.trackPermissionResult(Permission.NOTIFICATIONS, true, false)
                }
            }

            REQ_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults.first() != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.trackPermissionResult(Permission.LOCATION, false, false)
                    locationDenied = true
                    DeviceBrand.openLocationSettings(this)
                } else {
                    AnalyticsTracker.trackPermissionResult(Permission.LOCATION, true, false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful address search is handled. A location outside coverage shows a
        // snackbar and stays here; one inside coverage opens ManualLocationActivity with the same
        // result under the same extra key.
        if (requestCode == REQ_ADDRESS_SEARCH && resultCode == RESULT_OK) {
            val result = data?.extras?.getParcelable<AddressSearchResult>(
                "com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA"
            )
            if (result != null) {
                val inside = RegionLookup.isInsideCoverage(this, result.location)
                if (!inside) {
                    Snackbar.make(binding.root, getString(StringRes.outsideCoverageMessage), Snackbar.LENGTH_LONG).show()
                    return
                }
                val intent = Intent(this, ManualLocationActivity::class.java)
                    .putExtra("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA", result)
                startActivity(intent)
            }
        }
    }

    private fun refreshPermissionFlow() {
        binding.btnPickFile.text = resources.getString(StringRes.startLabel)
        // Steps are checked in a fixed order: intro, location, notifications, background, battery.
        // Each shows its fragment and returns, so only the first step still needed is shown. For
        // example, with location granted, notifications skipped and background missing, the
        // background screen is shown.
        if (PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true) && !forceRequest) {
            showFragment(fragmentFor(null), "RequiredPermissionsA.")
            updateSecondaryButton()
            return
        }

        // Past the intro, the primary button changes from the start label to the allow label.
        binding.btnPickFile.text = resources.getString(StringRes.allowLabel)

        if (!DeviceBrand.hasLocationPermission(false, this) &&
            Permission.LOCATION !in handledPermissions
        ) {
            showFragment(fragmentFor(Permission.LOCATION), Permission.LOCATION.key)
            updateSecondaryButton()
            return
        }

        if (!DeviceBrand.hasNotificationPermission(this, true) &&
            Permission.NOTIFICATIONS !in handledPermissions
        ) {
            showFragment(fragmentFor(Permission.NOTIFICATIONS), Permission.NOTIFICATIONS.key)
            updateSecondaryButton()
            return
        }
        // Background and battery report a granted result to analytics each time the flow passes
        // them while they are already granted.
        if (!DeviceBrand.isBackgroundLocationGranted()) {
            if (Permission.BACKGROUND !in handledPermissions) {
                showFragment(fragmentFor(Permission.BACKGROUND), Permission.BACKGROUND.key)
                updateSecondaryButton()
                return
            }
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND, true)
        }

        if (!DeviceBrand.isBatteryOptimizationIgnored(this)) {
            if (Permission.BATTERY !in handledPermissions) {
                showFragment(fragmentFor(Permission.BATTERY), Permission.BATTERY.key)
                updateSecondaryButton()
                return
            }
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.BATTERY, true)
        }

        // While FIRST_OPEN is still true, the quick guide opens; otherwise the menu is brought to
        // the front if it is already in the task. finish removes this screen from the back stack.
        if (PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true)) {
            startActivity(Intent(this, QuickGuideActivity::class.java))
        } else {
            val menuIntent = Intent(this, MenuActivity::class.java)
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(menuIntent)
        }
        finish()
    }

    private fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyWindowInsets(view, insets)
        }
    }

    /**
     * Pads the root to the top and bottom system bar sizes, keeps the existing side padding, and
     * consumes the insets so child views receive none.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val bottomPadding = systemBars.bottom
        val topPadding = systemBars.top
        view.setPadding(view.paddingLeft,topPadding,view.paddingRight,bottomPadding)
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Reuses a fragment already registered under the tag, so a repeated replace does not build a
     * second copy. A null permission means the intro and leaves currentPermission unchanged.
     */
    private fun fragmentFor(permission: Permission?): Fragment {
        if (permission == null) {
            return supportFragmentManager.findFragmentByTag("RequiredPermissionsA.") ?: PermissionRequestFirstOpenFragment()
        }
        currentPermission = permission
        val fragment = supportFragmentManager.findFragmentByTag(permission.key)
        if (fragment != null) {
            return fragment
        }
        val requestFragment = PermissionRequestFragment()
        // A new step fragment gets its permission as a parcelable argument.
        val args = Bundle().apply {
            putParcelable("com.lorvirex.earthquake.usecases.permissions.ACTIVITY_PERMISSION_KEY_EXTRA", permission)
        }
        requestFragment.arguments = args
        return requestFragment
    }

    private fun onPrimaryClicked() {
        requestCurrentPermission()
    }

    private fun onSkipClicked() {
        // The skip listener is attached only for steps other than location, while
        // currentPermission has been set by fragmentFor.
        val permission = currentPermission!!
        // The step is marked handled and the flow refreshes, so the next missing permission is
        // shown.
        handledPermissions.add(permission)
        refreshPermissionFlow()
    }

    private fun openAddressSearch() {
        val intent = Intent(this, AddressSearchActivity::class.java)
        startActivityForResult(intent, REQ_ADDRESS_SEARCH)
    }

    /**
     * The secondary button is hidden on the intro, offers address search on the location step, and
     * offers skip on every other step.
     */
    private fun updateSecondaryButton() {
        when (currentPermission) {
            null -> binding.btnSignIn.visibility = View.INVISIBLE
            Permission.LOCATION -> {
                binding.btnSignIn.visibility = View.VISIBLE
                binding.btnSignIn.text = resources.getString(StringRes.searchAddressLabel)
                binding.btnSignIn.setOnClickListener { openAddressSearch() }
            }
            else -> {
                binding.btnSignIn.visibility = View.VISIBLE
                binding.btnSignIn.text = resources.getString(StringRes.skipLabel)
                binding.btnSignIn.setOnClickListener { onSkipClicked() }
            }
        }
    }

    private fun requestCurrentPermission() {
        // Recorded before the watcher is launched, so the job polls for the permission being
        // requested now.
        lastRequested = currentPermission
        lifecycleScope.launch { awaitPermissionChange() }
        when (currentPermission) {
            Permission.NOTIFICATIONS ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (notificationsDenied) {
                        DeviceBrand.openNotificationSettings(this)
                    } else {
                        if (DeviceBrand.hasNotificationPermission(this, false)) {
                            DeviceBrand.openNotificationSettings(this)
                        } else {
                            DeviceBrand.requestNotificationPermissionForResult(this, REQ_NOTIFICATIONS)
                        }
                    }
                } else {
                    DeviceBrand.openNotificationSettings(this)
                }
            Permission.LOCATION ->
                if (locationDenied) {
                    DeviceBrand.openLocationSettings(this)
                } else {
                    DeviceBrand.requestLocationPermissionForResult(this, REQ_LOCATION)
                }
            Permission.BACKGROUND -> DeviceBrand.openBackgroundSettings(this)
            Permission.BATTERY -> DeviceBrand.requestBatteryOptimization(this, true)
            // The primary button on the intro sets forceRequest and calls onResume directly. This
            // reruns the flow past the intro, restarts the core service and sets resumed to true.
            null -> {
                forceRequest = true
                onResume()
            }
            else -> Unit
        }
    }

    /**
     * Cancels the previous watcher and waits for it to end, so only one job polls at a time.
     */
    private suspend fun awaitPermissionChange() {
        watchJob?.let {
            it.cancelAndJoin()
            watchJob = null
        }
        // Polls for up to a minute until the setting opened outside the app is granted.
        watchJob = lifecycleScope.launch(Dispatchers.IO) {
            // Checks every 500 ms for up to 60 000 ms, about 120 checks. For any lastRequested
            // value other than battery or background, the job returns at once. After relaunchSelf
            // clears lastRequested, the next pass ends the loop the same way.
            withTimeout(60_000) {
                while (isActive &&
                    !this@PermissionRequestActivity.isDestroyed &&
                    !this@PermissionRequestActivity.isFinishing
                ) {
                    when (lastRequested) {
                        Permission.BATTERY -> {
                            if (DeviceBrand.isBatteryOptimizationIgnored(
                                    this@PermissionRequestActivity
                                )
                            ) {
                                relaunchSelf()
                            }
                        }
                        Permission.BACKGROUND -> {
                            if (DeviceBrand.isBackgroundLocationGranted()) {
                                relaunchSelf()
                            }
                        }
                        else -> return@withTimeout
                    }
                    delay(500)
                }
            }
        }
    }

    /**
     * Clearing lastRequested stops the watcher and lets onStop cancel it. The activity is started
     * again only when it is not in the foreground; CLEAR_TOP removes any activities above an
     * existing instance in the task.
     */
    private fun relaunchSelf() {
        lastRequested = null
        if (!resumed) {
            val intent = Intent(this, PermissionRequestActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    /**
     * The transaction is skipped once the activity is closing. The tag is the one fragmentFor
     * later uses to find this fragment again.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        if (!isDestroyed && !isFinishing) {
            supportFragmentManager.beginTransaction()
                .replace(ColorResourceIds.content, fragment, tag)
                .commit()
        }
    }

    companion object {
        /**
         * Request codes that tell the permission and address-search callbacks apart.
         */
        private const val REQ_NOTIFICATIONS = 103740
        private const val REQ_LOCATION = 103741
        private const val REQ_ADDRESS_SEARCH = 40001
    }
}
