/*
 * Walks the user through a fixed sequence of permission and system-settings steps, one fragment at
 * a time, until every step is satisfied or skipped. Each onResume runs advancePermissionFlow,
 * which picks the first unmet step, shows its fragment and rewires the secondary button to match.
 * The request button then either fires a runtime request or opens a settings screen. Returning
 * from that screen triggers onResume again, which re-checks the flow. The permission field, the
 * three denial flags and grantedPermissions hold the state these methods share.
 */
package com.lorvirex.earthquake.usecases.permissions

import app.preferences.PreferenceStore
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.location.ManualLocationActivity
import com.lorvirex.earthquake.usecases.search.AddressSearchActivity
import databinding.PermissionRequestBinding
import app.permissions.PermissionRequestFragment as PermissionFragment
import geo.CoordinateParser
import com.lorvirex.earthquake.R.id as ViewIds
import com.lorvirex.earthquake.R.string as StringIds
import app.preferences.PreferenceKey
import theme.NightModeChecker

class PermissionRequestActivity : AppCompatActivity() {
    private lateinit var binding: PermissionRequestBinding

    /**
     * Step whose fragment is on screen, set only by getPermissionFragment. While null,
     * updateActionButton and requestCurrentPermission do nothing, and onResume skips the
     * location-state update.
     */
    private var permission: Permission? = null

    private var requiredPermission = false

    // Set once a runtime request came back without a grant; the next tap then opens the settings instead
    private var notificationsGranted = false
    private var locationGranted = false
    private var backgroundLocationGranted = false
    /**
     * Steps the user skipped with the secondary button; this list is the only place steps are
     * added. advancePermissionFlow passes over any step listed here even though it is still unmet.
     * A non-empty list at the end makes the activity finish without showing ALL_SET. The list
     * lives only as long as this activity instance.
     */
    private var grantedPermissions = ArrayList<Permission>()

    /**
     * Must run after getPermissionFragment has set permission for the new step. Every branch sets
     * its own click listener, so a handler from the previous step never stays attached.
     */
    private fun updateActionButton() {
        permission?.let { perm ->
            when (perm) {
                // Location has no skip button. Its secondary button opens the address search
                // instead, and the result is handled in onActivityResult under
                // ADDRESS_SEARCH_REQUEST_CODE.
                Permission.LOCATION -> {
                    binding.secondaryButton.run {
                        visibility = View.VISIBLE
                        text = this@PermissionRequestActivity.resources.getString(StringIds.enterAddressManually)
                        setOnClickListener {
                            startActivityForResult(
                                Intent(this@PermissionRequestActivity, AddressSearchActivity::class.java),
                                ADDRESS_SEARCH_REQUEST_CODE
                            )
                        }
                    }
                }
                Permission.ALL_SET -> {
                    binding.secondaryButton.run {
                        visibility = View.GONE
                        // An empty listener replaces whatever handler the previous step set,
                        // because the view stays the same object.
                        setOnClickListener { /* No-op */ }
                    }
                }
                else -> {
                    binding.secondaryButton.run {
                        visibility = View.VISIBLE
                        text = this@PermissionRequestActivity.resources.getString(StringIds.skip)
                        setOnClickListener {
                            // Skipping marks the step as passed and moves on at once, without
                            // waiting for the next resume. For example, skipping BATTERY lets the
                            // flow go straight to the full-screen notification check.
                            grantedPermissions.add(permission!!)
                            advancePermissionFlow()
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up a fragment already in the manager under permission.key, which is the same tag
     * showFragment commits it with. A new fragment is built only when none is found. Also updates
     * the permission field as a side effect, which updateActionButton and requestCurrentPermission
     * rely on.
     */
    private fun getPermissionFragment(permission: Permission): Fragment {
        this.permission = permission
        return supportFragmentManager.findFragmentByTag(permission.key)
            ?: PermissionFragment().also {
                it.arguments = Bundle().apply {
                    putParcelable(ACTIVITY_PERMISSION_KEY_EXTRA, permission)
                }
            }
    }

    /**
     * Handler for the request button. The location and notification steps first try a runtime
     * request. Once a request has come back denied, they open the settings screen instead. The
     * other steps always open a settings screen.
     */
    private fun requestCurrentPermission() {
        permission?.let { result ->
            when (result) {
                Permission.LOCATION -> {
                    if (locationGranted) {
                        NightModeChecker.openAppSettings(this)
                    } else {
                        NightModeChecker.requestLocationPermission(this, LOCATION_REQUEST_CODE)
                    }
                }
                Permission.BACKGROUND_LOCATION -> {
                    if (backgroundLocationGranted) {
                        NightModeChecker.openAppSettings(this)
                    } else {
                        NightModeChecker.requestBackgroundLocationPermission(
                            this,
                            BACKGROUND_LOCATION_REQUEST_CODE
                        )
                    }
                }
                Permission.NOTIFICATIONS -> {
                    // Below API 33 there is no runtime notification permission to request, so only
                    // the settings screen is offered.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (notificationsGranted) {
                            NightModeChecker.openNotificationSettings(this)
                        } else {
                            // When the check already passes, the step was still shown because
                            // hasNotificationPermission was called with true in
                            // advancePermissionFlow. The settings screen is opened instead of a
                            // request.
                            if (NightModeChecker.hasNotificationPermission(this, false)) {
                                NightModeChecker.openNotificationSettings(this)
                            } else {
                                NightModeChecker.requestNotificationPermission(
                                    this,
                                    NOTIFICATION_PERMISSION_REQUEST_CODE
                                )
                            }
                        }
                    } else {
                        NightModeChecker.openNotificationSettings(this)
                    }
                }
                Permission.FULL_SCREEN_NOTIFICATIONS -> NightModeChecker.openFullScreenNotificationSettings(this)
                Permission.BATTERY -> NightModeChecker.openBatterySettings(this, true)
                Permission.BACKGROUND -> NightModeChecker.openBackgroundSettings(this)
                Permission.AUTO_RESET -> NightModeChecker.openAutoResetSettings(this)
                Permission.EXACT_ALARMS -> NightModeChecker.openExactAlarmSettings(this)
                Permission.OVERLAY -> NightModeChecker.openOverlaySettings(this)
                Permission.XIAOMI_PERMISSIONS -> NightModeChecker.openXiaomiPermissionSettings(this)
                Permission.DND -> NightModeChecker.openDndSettings(this)
                Permission.BACKGROUND_BEHAVIOR -> {
                    NightModeChecker.openBackgroundBehaviorSettings(this)
                    // Runs the resume work again straight after opening the settings screen: the
                    // location-state check, the flow advance and the service restart.
                    onResume()
                }
                Permission.ALL_SET -> {
                    // ALL_SET is the last screen, so its request button closes the activity.
                    this.finish()
                }
            }
        }
    }

    /**
     * Any exception from the restart is reported and swallowed, so onResume still returns
     * normally.
     */
    private fun restartMonitorService() {
        try {
            Session.restartMonitorService()
        } catch (e: Exception) {
            "Unable to continue with 'restartMonitorService': $e".apply {
                ErrorLogger.report(e)
            }
        }
    }

    private fun showFragment(fragment: Fragment, fragmentTag: String) {
        // Committing a transaction on a finishing or destroyed activity is not allowed. The flow
        // can end in finish() and still reach this method through a skip click or the auto-reset
        // callback.
        if (isDestroyed || isFinishing) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // The tag lets a later getPermissionFragment call for the same step reuse this instance.
        transaction.replace(
            ViewIds.permissionFragmentContainer,
            fragment,
            fragmentTag
        )
        transaction.commit()
    }

    /**
     * Checks each step in a fixed priority order and shows the first that is neither satisfied nor
     * skipped, then returns. Example: location is granted and notifications are missing, so the
     * notifications fragment is shown and the checks after it never run on this pass.
     */
    private fun advancePermissionFlow() {
        if (!NightModeChecker.hasLocationPermission(false, this)
            && !grantedPermissions.contains(Permission.LOCATION)
        ) {
            // Location permission
            getPermissionFragment(Permission.LOCATION).also { fragment ->
                showFragment(fragment, Permission.LOCATION.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasNotificationPermission(this, true)
            && !grantedPermissions.contains(Permission.NOTIFICATIONS)
        ) {
            // Notification permission
            getPermissionFragment(Permission.NOTIFICATIONS).also { fragment ->
                showFragment(fragment, Permission.NOTIFICATIONS.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasBackgroundPermission(this)
            && !grantedPermissions.contains(Permission.BACKGROUND)
        ) {
            // Background permission
            getPermissionFragment(Permission.BACKGROUND).also { fragment ->
                showFragment(fragment, Permission.BACKGROUND.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasBatteryPermission(this)
            && !grantedPermissions.contains(Permission.BATTERY)
        ) {
            // Battery permission
            getPermissionFragment(Permission.BATTERY).also { fragment ->
                showFragment(fragment, Permission.BATTERY.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasFullScreenNotificationPermission(this)
            && !grantedPermissions.contains(Permission.FULL_SCREEN_NOTIFICATIONS)
        ) {
            // Full-screen Notifications permission
            getPermissionFragment(Permission.FULL_SCREEN_NOTIFICATIONS).also { fragment ->
                showFragment(fragment, Permission.FULL_SCREEN_NOTIFICATIONS.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasBackgroundBehavior(this)
            && !grantedPermissions.contains(Permission.BACKGROUND_BEHAVIOR)
        ) {
            // Background behavior settings
            getPermissionFragment(Permission.BACKGROUND_BEHAVIOR).also { fragment ->
                showFragment(fragment, Permission.BACKGROUND_BEHAVIOR.key)
                updateActionButton()
            }

            return
        } else if (PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true)
        ) {
            // First open
            PreferenceStore.putBoolean(PreferenceKey.FIRST_OPEN, false)
            this.finish()
            return
        } else if (!NightModeChecker.hasOverlayPermission(this)
            && !grantedPermissions.contains(Permission.OVERLAY)
        ) {
            // Overlay permission
            getPermissionFragment(Permission.OVERLAY).also { fragment ->
                showFragment(fragment, Permission.OVERLAY.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasDndPermission(this)
            && !grantedPermissions.contains(Permission.DND)
        ) {
            // DnD permission
            getPermissionFragment(Permission.DND).also { fragment ->
                showFragment(fragment, Permission.DND.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasBackgroundLocationPermission(
                false,
                this
            )
            && !grantedPermissions.contains(Permission.BACKGROUND_LOCATION)
        ) {
            // Background location permission
            getPermissionFragment(Permission.BACKGROUND_LOCATION).also { fragment ->
                showFragment(fragment, Permission.BACKGROUND_LOCATION.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasExactAlarmPermission(this)
            && !grantedPermissions.contains(Permission.EXACT_ALARMS)
        ) {
            // Exact Alarms permission
            getPermissionFragment(Permission.EXACT_ALARMS).also { fragment ->
                showFragment(fragment, Permission.EXACT_ALARMS.key)
                updateActionButton()
            }

            return
        } else if (!NightModeChecker.hasXiaomiPermissions(this)
            && !grantedPermissions.contains(Permission.XIAOMI_PERMISSIONS)
        ) {
            // Xiaomi permissions
            getPermissionFragment(Permission.XIAOMI_PERMISSIONS).also { fragment ->
                showFragment(fragment, Permission.XIAOMI_PERMISSIONS.key)
                updateActionButton()
            }

            return
        }

        // Auto-reset is checked last, and its answer arrives through a callback, so the ending
        // decisions are made inside that callback.
        NightModeChecker.checkAutoReset(this) { shouldDisplay ->
            if (shouldDisplay && !grantedPermissions.contains(Permission.AUTO_RESET)) {
                getPermissionFragment(Permission.AUTO_RESET).also { fragment ->
                    showFragment(fragment, Permission.AUTO_RESET.key)
                    updateActionButton()
                }

                return@checkAutoReset
            }

            // Skipping any step leads to a plain finish rather than the ALL_SET screen. ALL_SET
            // appears only when nothing was skipped in this instance.
            if (grantedPermissions.isNotEmpty()) {
                this@PermissionRequestActivity.finish()
                return@checkAutoReset
            }

            getPermissionFragment(Permission.ALL_SET).also { fragment ->
                showFragment(fragment, Permission.ALL_SET.key)
                updateActionButton()
            }
        }
    }

    /**
     * Needed because onCreate turns off decor fitting, so content would otherwise draw under the
     * system bars. Example: a 24-pixel status bar and a 48-pixel navigation bar give the root a
     * top padding of 24 and a bottom padding of 48, while its own left and right padding is kept.
     * CONSUMED stops the child views from applying the same insets again.
     */
    private fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, systemInsets.top, view.paddingRight, systemInsets.bottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        "onActivityResult: $requestCode | $resultCode $data".apply {

        }
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            ADDRESS_SEARCH_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    (data?.extras?.getParcelable<Parcelable>(ADDRESS_RESULT_EXTRA) as? AddressSearchResult)?.also { address ->
                        "onActivityResult: selectedAddress: $address".apply {

                        }

                        // Only supported locations move on to ManualLocationActivity, which gets
                        // the same address under the same extra key. Any other location shows a
                        // snackbar and keeps the user on the current step.
                        if (CoordinateParser.isSupportedLocation(this, address.location)) {
                            this.startActivity(
                                Intent(
                                    this@PermissionRequestActivity,
                                    ManualLocationActivity::class.java
                                )
                                    .putExtra(ADDRESS_RESULT_EXTRA, address)
                            )
                        } else {
                            Snackbar.make(binding.root, resources.getString(StringIds.locationNotSupported), Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The step and the denial flags are reset explicitly, so each new instance starts with
        // fresh runtime requests.
        permission = null

        notificationsGranted = false
        locationGranted = false
        backgroundLocationGranted = false

        if (intent.extras?.getBoolean(REQUIRED_PERMISSION_KEY, false) == true) {
            requiredPermission = true
        }

        // The binding must be set before setupWindowInsets and the click listener below, since
        // both read the lateinit property. No fragment is shown here; the first one is chosen in
        // onResume.
        binding = PermissionRequestBinding.inflate(layoutInflater).also { setContentView(it.root) }

        WindowCompat.setDecorFitsSystemWindows(window, false)

        setupWindowInsets()

        binding.requestButton.setOnClickListener { requestCurrentPermission() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        "onRequestPermissionsResult: $requestCode | $permissions | $grantResults".apply {

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A result can arrive after the activity has begun finishing. Opening settings from here
        // at that point is skipped.
        if (isDestroyed || isFinishing) {
            return
        }

        when (requestCode) {
            NOTIFICATION_PERMISSION_REQUEST_CODE -> {
                // A first result of 0 (PackageManager.PERMISSION_GRANTED) is left alone, and the
                // grant is picked up on the next resume. Any other value means a denial: the flag
                // is set and the settings screen opens right away. An empty array, as for an
                // interrupted request, changes nothing.
                if (grantResults.isNotEmpty() && grantResults.first() != 0) {
                    notificationsGranted = true
                    NightModeChecker.openNotificationSettings(this)
                }
            }
            LOCATION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults.first() != 0) {
                    locationGranted = true
                    NightModeChecker.openAppSettings(this)
                }
            }
            BACKGROUND_LOCATION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults.first() != 0) {
                    backgroundLocationGranted = true
                    NightModeChecker.openAppSettings(this)
                }
            }
        }
    }

    /**
     * Runs on first start and each time the user returns from a settings screen or a runtime
     * dialog. This makes it the point where newly granted steps are noticed and the flow moves
     * forward.
     */
    override fun onResume() {
        super.onResume()

        // Only the location step calls for a session location-state update, since that is the step
        // where location access may just have changed.
        if (permission == Permission.LOCATION) {
            Session.updateLocationState(false)
        }

        advancePermissionFlow()
        // Runs after the flow check on every resume, whether or not the activity is about to
        // finish.
        restartMonitorService()
    }

    companion object {
        private const val REQUIRED_PERMISSION_KEY = "com.lorvirex.earthquake.usecases.permissions.ACTIVITY_REQUIRED_PERMISSION_KEY_EXTRA"
        private const val ACTIVITY_PERMISSION_KEY_EXTRA = "com.lorvirex.earthquake.usecases.permissions.ACTIVITY_PERMISSION_KEY_EXTRA"
        private const val ADDRESS_RESULT_EXTRA = "com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA"

        /**
         * The four request codes are distinct. This lets onActivityResult and
         * onRequestPermissionsResult tell each caller apart in their when blocks.
         */
        private const val ADDRESS_SEARCH_REQUEST_CODE = 40001
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 103740
        private const val LOCATION_REQUEST_CODE = 103741
        private const val BACKGROUND_LOCATION_REQUEST_CODE = 103742
    }
}
