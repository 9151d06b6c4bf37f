/*
 * Runs a step-by-step permission walkthrough for location, battery optimization exemption, overlay
 * drawing and background location, showing one PermissionRequestTvFragment at a time in the
 * content container. Every onResume calls advanceToNextPermission, which shows the first
 * permission in that order that is neither held nor skipped. getPermissionFragment records that
 * permission in currentPermission, and updateActionButton then sets up the secondary button from
 * it. The main button calls handlePermissionAction to request the current permission. The
 * secondary button either skips the step or, for location, opens an address search as a manual
 * alternative. Denied location requests set flags, so the next press opens app settings instead of
 * asking again.
 */
package com.lorvirex.earthquake.usecases.permissions.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import app.alertmanager.RegionLookup
import app.binding.RelativeButtonBinding
import app.permissions.PermissionRequestTvFragment
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import analytics.AnalyticsTracker
import logging.ErrorLogger
import com.google.android.material.snackbar.Snackbar
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.location.ManualLocationActivity
import com.lorvirex.earthquake.usecases.search.AddressSearchActivity
import device.DeviceBrand

class PermissionRequestTvActivity : AppCompatActivity() {
    companion object {
        private const val ACTIVITY_PERMISSION_KEY_EXTRA =
            "com.lorvirex.earthquake.usecases.permissions.ACTIVITY_PERMISSION_KEY_EXTRA"
        private const val ACTIVITY_REQUIRED_PERMISSION_KEY_EXTRA =
            "com.lorvirex.earthquake.usecases.permissions.ACTIVITY_REQUIRED_PERMISSION_KEY_EXTRA"
        private const val ADDRESS_RESULT_EXTRA =
            "com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA"
        private const val REQUEST_SEARCH_REGION = 40001
        private const val REQUEST_LOCATION = 103741
        private const val REQUEST_BACKGROUND_LOCATION = 103742
    }

    private lateinit var binding: RelativeButtonBinding
    // Permissions the user has moved past with the first button
    private val grantedPermissions: MutableList<Permission> = mutableListOf()
    /**
     * Null until the first advanceToNextPermission call. It is set only by getPermissionFragment,
     * and both buttons and the location check in onResume act on it.
     */
    private var currentPermission: Permission? = null
    private var requiredPermissionFlag: Boolean = false
    /**
     * Set only by onRequestPermissionsResult and cleared only in onCreate. While true, the main
     * button sends the user to app settings, since another runtime request would not show a dialog
     * again.
     */
    private var locationDenied: Boolean = false
    private var backgroundLocationDenied: Boolean = false

    /**
     * Must run after getPermissionFragment has updated currentPermission, because it reads that
     * field. With no current permission it leaves the button untouched.
     */
    private fun updateActionButton() {
        val permission = currentPermission ?: return
        when (permission) {
            Permission.LOCATION -> {
                binding.btnPickFile.visibility = View.VISIBLE
                binding.btnPickFile.text = getString(R.string.search_address)
                // For location, the user may pick an address instead of granting access.
                // onActivityResult handles the result under REQUEST_SEARCH_REGION.
                binding.btnPickFile.setOnClickListener { view ->
                    startActivityForResult(
                        Intent(this, AddressSearchActivity::class.java),
                        REQUEST_SEARCH_REGION,
                    )
                }
            }
            // Clears the listener as well as hiding the button, so a skip action from an earlier
            // step cannot fire on the final screen.
            Permission.ALL_SET -> {
                binding.btnPickFile.visibility = View.GONE
                binding.btnPickFile.setOnClickListener { }
            }
            else -> {
                binding.btnPickFile.visibility = View.VISIBLE
                binding.btnPickFile.text = getString(R.string.skip_permission)
                // Skipping adds the permission to grantedPermissions, which
                // advanceToNextPermission treats like a held permission. For example, skipping
                // BATTERY while overlay is missing moves straight to OVERLAY.
                binding.btnPickFile.setOnClickListener { view ->
                    grantedPermissions.add(currentPermission!!)
                    advanceToNextPermission()
                }
            }
        }
    }

    /**
     * Reuses a fragment already registered under permission.key and builds a new one only when
     * none exists. It also sets currentPermission as a side effect, so callers rely on calling it
     * before updateActionButton.
     */
    private fun getPermissionFragment(permission: Permission): Fragment {
        val permissionFragment = supportFragmentManager.findFragmentByTag(permission.key) ?: PermissionRequestTvFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ACTIVITY_PERMISSION_KEY_EXTRA, permission)
            }
        }
        currentPermission = permission
        return permissionFragment
    }

    /**
     * Handles the main button for whichever step is current. On ALL_SET it closes the screen.
     */
    private fun handlePermissionAction() {
        when (currentPermission) {
            Permission.LOCATION -> {
                if (locationDenied) DeviceBrand.openAppSettings(this)
                else DeviceBrand.requestLocationPermission(this, REQUEST_LOCATION)
            }
            Permission.BACKGROUND_LOCATION -> {
                if (backgroundLocationDenied) DeviceBrand.openAppSettings(this)
                else DeviceBrand.requestBackgroundLocationPermission(this, REQUEST_BACKGROUND_LOCATION)
            }
            Permission.BATTERY -> DeviceBrand.requestBatteryOptimizationExemption(this, true)
            Permission.OVERLAY -> DeviceBrand.requestOverlayPermission(this)
            Permission.BACKGROUND_BEHAVIOR -> {
                DeviceBrand.openBackgroundBehaviorSettings(this)
                // Calls onResume directly after opening the settings screen, which runs the
                // permission walk and the service start again.
                onResume()
            }
            Permission.ALL_SET -> finish()
            else -> Unit
        }
    }

    /**
     * Any exception from starting the core service is logged and swallowed, so it never ends this
     * screen.
     */
    private fun syncAppState() {
        try {
            ApplicationCore.startCoreService()
        } catch (e: Exception) {
            e.toString()
            ErrorLogger.logException(e)
        }
    }

    private fun showFragment(fragment: Fragment, tag: String) {
        // Skips the fragment transaction once the activity is finishing or destroyed.
        if (isDestroyed || isFinishing) return
        supportFragmentManager.commit {
            replace(binding.content.id, fragment, tag)
        }
    }

    /**
     * Checks run in a fixed order: location, battery, overlay, background location. Each missing
     * and unskipped permission shows its fragment and returns early. Battery, overlay and
     * background location that are already held are reported to analytics on every call, so each
     * resume can report them again.
     */
    private fun advanceToNextPermission() {
        if (!DeviceBrand.hasLocationPermission(false, this) && Permission.LOCATION !in grantedPermissions) {
            showFragment(getPermissionFragment(Permission.LOCATION), Permission.LOCATION.key)
            updateActionButton()
            return
        }
        if (!DeviceBrand.isIgnoringBatteryOptimizations(this)) {
            if (Permission.BATTERY !in grantedPermissions) {
                showFragment(getPermissionFragment(Permission.BATTERY), Permission.BATTERY.key)
                updateActionButton()
                return
            }
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.BATTERY, true)
        }
        if (!DeviceBrand.canDrawOverlays(this)) {
            if (Permission.OVERLAY !in grantedPermissions) {
                showFragment(getPermissionFragment(Permission.OVERLAY), Permission.OVERLAY.key)
                updateActionButton()
                return
            }
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.OVERLAY, true)
        }
        if (!DeviceBrand.hasBackgroundLocationPermission(false, this)) {
            if (Permission.BACKGROUND_LOCATION !in grantedPermissions) {
                showFragment(getPermissionFragment(Permission.BACKGROUND_LOCATION), Permission.BACKGROUND_LOCATION.key)
                updateActionButton()
                return
            }
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND_LOCATION, true)
        }
        // Reached only when every step is either held or skipped.
        PreferenceStore.putBoolean(PreferenceKey.FIRST_OPEN, false)
        // If anything was skipped, the screen closes at once. Only when all four are actually held
        // does the ALL_SET fragment appear, and its main button then finishes the activity.
        if (grantedPermissions.isNotEmpty()) finish()
        else {
            val allSetFragment = getPermissionFragment(Permission.ALL_SET)
            showFragment(allSetFragment, Permission.ALL_SET.key)
            updateActionButton()
        }
    }

    /**
     * Acts only on a successful address search that carries an AddressSearchResult. An address
     * outside coverage shows a snackbar, and one inside coverage opens ManualLocationActivity with
     * the same result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data.toString()
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SEARCH_REGION || resultCode != Activity.RESULT_OK) return
        val parcelable = data?.extras?.getParcelable<AddressSearchResult>(ADDRESS_RESULT_EXTRA) ?: return
        parcelable.toString()
        if (!RegionLookup.isInsideCoverage(this, parcelable.location)) {
            val root = binding.root
            Snackbar.make(root, getString(R.string.location_not_supported), 0).show()
        } else {
            startActivity(
                Intent(this, ManualLocationActivity::class.java)
                    .putExtra(ADDRESS_RESULT_EXTRA, parcelable)
            )
        }
    }

    /**
     * Resets per-instance state and wires only the main button. No fragment is shown until
     * onResume runs advanceToNextPermission.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentPermission = null
        locationDenied = false
        backgroundLocationDenied = false
        requiredPermissionFlag = intent.extras?.getBoolean(ACTIVITY_REQUIRED_PERMISSION_KEY_EXTRA, false) ?: false
        binding = RelativeButtonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSignIn.setOnClickListener { view -> handlePermissionAction() }
    }

    /**
     * Results are ignored once the activity is going away. A denial records analytics, sets the
     * matching flag and opens app settings. An empty result array falls to the else branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (isDestroyed || isFinishing) return
        when (requestCode) {
            REQUEST_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults.first() != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.trackPermissionResult(Permission.LOCATION, false, false)
                    locationDenied = true
                    DeviceBrand.openAppSettings(this)
                } else {
                    AnalyticsTracker.trackPermissionResult(Permission.LOCATION, true, false)
                }
            }
            REQUEST_BACKGROUND_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults.first() != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND_LOCATION, false, false)
                    backgroundLocationDenied = true
                    DeviceBrand.openAppSettings(this)
                } else {
                    AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND_LOCATION, true, false)
                }
            }
        }
    }

    /**
     * Reads currentPermission before advanceToNextPermission replaces it. This way, returning from
     * the location step, whether from the dialog or from settings, starts location updates before
     * the walkthrough moves on.
     */
    override fun onResume() {
        super.onResume()
        if (currentPermission == Permission.LOCATION) {
            AnalyticsTracker.trackLocationMethod(false)
            ApplicationCore.startLocationUpdates(false)
        }
        advanceToNextPermission()
        syncAppState()
    }
}
