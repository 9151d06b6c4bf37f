/*
 * Shows a list of the permissions and device settings the app still lacks, lets the user grant
 * each one, and refreshes the list when the user comes back. setupViews fills permissionItems and
 * hands that same list to the adapter, so later rebuilds in onResume change it in place and then
 * notify the adapter. A tap stores the choice in pendingPermission, starts a polling coroutine,
 * and sends the user to a runtime prompt or a settings screen. Runtime results, onResume and the
 * polling loop all read pendingPermission; relaunchActivity clears it and brings this screen back
 * to the front.
 */
package com.lorvirex.earthquake.usecases.permissions.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.usecases.common.AppState
import com.lorvirex.earthquake.usecases.common.Permission
import com.lorvirex.earthquake.usecases.location.ManualLocationActivity
import com.lorvirex.earthquake.usecases.permissions.model.PermissionUiContainer
import com.lorvirex.earthquake.usecases.search.AddressSearchActivity
import app.notification.NotificationChannelManager
import app.alertmanager.RegionLookup
import analytics.AnalyticsTracker
import adapters.PermissionAdapter
import app.binding.RecyclerContentBinding
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import device.DeviceBrand
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import state.AppStateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class PermissionListActivity : AppCompatActivity() {

    private lateinit var binding: RecyclerContentBinding
    private lateinit var adapter: PermissionAdapter
    /**
     * The adapter holds this exact list object, so it must be cleared and refilled in place and
     * never reassigned.
     */
    private val permissionItems = mutableListOf<PermissionUiContainer>()
    /**
     * Set when the user taps a row or the location search, cleared by relaunchActivity; onResume,
     * onStop and the polling loop branch on it.
     */
    private var pendingPermission: Permission? = null
    /**
     * Set once the runtime notification prompt is denied, so the next tap opens notification
     * settings instead of prompting again.
     */
    private var notificationsRequested = false
    /**
     * Same role as notificationsRequested, for the foreground location prompt.
     */
    private var locationRequested = false
    /**
     * Same role as notificationsRequested, for the background location prompt.
     */
    private var backgroundLocationRequested = false
    /**
     * At most one polling loop runs at a time; startPolling cancels and joins the old job before
     * storing a new one.
     */
    private var pollingJob: Job? = null
    /**
     * True only between onResume and onPause or onStop; relaunchActivity skips restarting the
     * screen while it is true.
     */
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecyclerContentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        // Cleared here so a grant seen by the polling loop while the user is in a settings screen
        // restarts this activity.
        resumed = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result can arrive while the activity is closing; in that case nothing is tracked and
        // no settings screen is opened.
        if (isDestroyed || isFinishing) return

        // The codes match the ones passed in requestPermission. On a denial each branch records
        // it, sets the matching flag, and opens a settings screen right away, since the system may
        // not show the prompt again.
        when (requestCode) {
            103740 -> {
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.trackPermissionResult(Permission.NOTIFICATIONS, false, false)
                    notificationsRequested = true
                    DeviceBrand.openNotificationSettings(this)
                } else {
                    AnalyticsTracker.trackPermissionResult(Permission.NOTIFICATIONS, true, false)
                }
            }

            103741 -> {
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.trackPermissionResult(Permission.LOCATION, false, false)
                    locationRequested = true
                    DeviceBrand.openAppSettings(this)
                } else {
                    AnalyticsTracker.trackPermissionResult(Permission.LOCATION, true, false)
                }
            }

            103742 -> {
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND_LOCATION, false, false)
                    backgroundLocationRequested = true
                    DeviceBrand.openAppSettings(this)
                } else {
                    AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND_LOCATION, true, false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Steps that only apply once a grant done in another screen is visible: location updates
        // start only if location was the pending request and is now granted, and channels are
        // rebuilt only after access for DND is granted.
        if (pendingPermission == Permission.LOCATION && DeviceBrand.hasLocationPermission(false, this)) {
            AnalyticsTracker.trackLocationMethod(false)
            ApplicationCore.startLocationUpdates(false)
        }
        if (pendingPermission == Permission.DND && DeviceBrand.hasDndAccess()) {
            NotificationChannelManager.createChannels()
        }
        // Runs on every resume, not only after a grant, and then the banner and the rows are
        // recomputed so any setting changed elsewhere shows up here.
        ApplicationCore.startCoreService()
        bindStatusBanner()
        buildPermissionList()
        // A full refresh is used because buildPermissionList can change both the count and the
        // order of the rows.
        adapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        resumed = false
        // With a request still pending, polling keeps running while this screen is hidden, so a
        // grant made in a settings screen can bring this screen back; with nothing pending the
        // loop has no use and is cancelled.
        if (pendingPermission == null) {
            pollingJob?.cancel()
        }
    }

    private fun launchAddressSearch(permission: Permission) {
        permission.toString()
        // Stored for every type, but only LOCATION opens the search; other types just replace the
        // pending value.
        pendingPermission = permission
        when (permission) {
            // The result comes back to onActivityResult under request code 40001.
            Permission.LOCATION -> startActivityForResult(
                Intent(this, AddressSearchActivity::class.java),
                40001
            )
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data.toString()
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled search, another request code or a missing result extra ends here without any
        // change.
        if (requestCode == 40001 && resultCode == Activity.RESULT_OK) {
            val result = data?.extras?.getParcelable<AddressSearchResult?>("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA")
            if (result != null) {
                result.toString()
                // An address outside coverage shows a long snackbar and stops; no manual location
                // screen is opened for it.
                if (!RegionLookup.isInsideCoverage(
                        this,
                        result.location
                    )
                ) {
                    Snackbar.make(
                        binding.root,
                        resources.getString(StringRes.location_outside_coverage),
                        Snackbar.LENGTH_LONG
                    ).show()
                    return
                }
                // The same extra key is used to pass the chosen result on to the manual location
                // screen.
                val intent = Intent(this, ManualLocationActivity::class.java)
                    .putExtra("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA", result)
                startActivity(intent)
            }
        }
    }

    private fun setupViews() {
        binding.toolbar.setNavigationOnClickListener { finish() }

        // The banner is set here and again in onResume, so it reflects the state both on first
        // draw and after returning from settings.
        bindStatusBanner()

        // The list must be filled before the adapter is built, because the adapter receives this
        // list as its data.
        buildPermissionList()
        adapter = PermissionAdapter(
            data = permissionItems,
            onClickListener = { permission -> requestPermission(permission) },
            onLocationSearchListener = { permission -> launchAddressSearch(permission) }
        )
        binding.recyclerView.adapter = adapter
    }

    private fun bindStatusBanner() {

        // Each state sets the title, the icon background and the icon drawable together, so the
        // three always match one state.
        when (AppStateManager.getAppState(this)) {
            AppState.CRITICAL -> {
                binding.content.titleText.setText(StringRes.status_critical)
                binding.content.iconImage.setBackgroundResource(DrawableResourceIds.status_critical_background)
                binding.content.iconImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        DrawableResourceIds.status_critical_icon
                    )
                )
            }

            AppState.TIP -> {
                binding.content.titleText.setText(StringRes.status_tip)
                binding.content.iconImage.setBackgroundResource(DrawableResourceIds.status_tip_background)
                binding.content.iconImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        DrawableResourceIds.status_tip_icon
                    )
                )
            }

            AppState.OK -> {
                binding.content.titleText.setText(StringRes.status_ok)
                binding.content.iconImage.setBackgroundResource(DrawableResourceIds.status_ok_background)
                binding.content.iconImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        DrawableResourceIds.status_ok_icon
                    )
                )
            }
        }
    }

    /**
     * Adds one row for each of eleven checks that fails, in a fixed order. For the checks that
     * pass, most are reported to analytics as granted, while location, notifications and
     * background location are not. Example: if only notifications and the overlay are missing, the
     * list becomes the notifications row then the overlay row, and allSet stays false.
     */
    private fun buildPermissionList() {
        permissionItems.clear()
        // Stays true only if every one of the eleven checks passes.
        var allSet = true


        // Location, notifications, background, and battery are marked critical; the rows after
        // them are not.
        if (!DeviceBrand.hasLocationPermission(false, this@PermissionListActivity)) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.LOCATION,
                    isCritical = true,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_location,
                    title =RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_LOCATION_TITLE
                    ),
                    description = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_LOCATION_DESCRIPTION
                    ),
                    additionalText=resources.getString(StringRes.permission_location_additional_text)
                )
            )
            allSet = false
        }
        if (!DeviceBrand.areNotificationsEnabled(this, true)) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.NOTIFICATIONS,
                    isCritical = true,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_notifications,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_NOTIFICATIONS_TITLE
                    ),
                    description =  RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_NOTIFICATIONS_DESCRIPTION
                    )
                )
            )
            allSet = false
        }
        if (!DeviceBrand.isBackgroundAllowed()) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.BACKGROUND,
                    isCritical = true,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_background,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_BACKGROUND_TITLE
                    ),
                    description =RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_BACKGROUND_DESCRIPTION
                    )
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND, true)
        }
        if (!DeviceBrand.isIgnoringBatteryOptimizations(this)) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.BATTERY,
                    isCritical = true,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_battery,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_BATTERY_TITLE
                    ),
                    description = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_BATTERY_DESCRIPTION
                    )
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.BATTERY, true)
        }
        if (!DeviceBrand.canDrawOverlays(this)) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.OVERLAY,
                    isCritical = false,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_overlay,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_OVERLAY_TITLE
                    ),
                    description = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_OVERLAY_DESCRIPTION
                    )
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.OVERLAY, true)
        }
        if (!DeviceBrand.hasDndAccess()) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.DND,
                    isCritical = false,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_dnd,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_DND_TITLE
                    ),
                    description = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_DND_DESCRIPTION
                    )
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.DND, true)
        }

        if (!DeviceBrand.hasBackgroundLocationPermission(false, this@PermissionListActivity)) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.BACKGROUND_LOCATION,
                    isCritical = false,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_location,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_BACKGROUND_LOCATION_TITLE
                    ),
                    description = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_BACKGROUND_LOCATION_DESCRIPTION
                    )
                )
            )
            allSet = false
        }
        if (!DeviceBrand.canScheduleExactAlarms()) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.EXACT_ALARMS,
                    isCritical = false,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_exact_alarms,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_EXACT_ALARMS_TITLE
                    ),
                    description = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_EXACT_ALARMS_DESCRIPTION
                    )
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.EXACT_ALARMS, true)
        }
        if (!DeviceBrand.canUseFullScreenIntent()) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.FULL_SCREEN_NOTIFICATIONS,
                    isCritical = false,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_full_screen_notifications,
                    title = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_FULLSCREEN_NOTIFICATIONS_TITLE
                    ),
                    description = RemoteConfigHelper.instance.getString(
                        UiStringKey.PERMISSION_FULLSCREEN_NOTIFICATIONS_DESCRIPTION
                    )
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.FULL_SCREEN_NOTIFICATIONS, true)
        }
        if (!DeviceBrand.isBackgroundBehaviorConfigured()) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.BACKGROUND_BEHAVIOR,
                    isCritical = false,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_background_behavior,
                    title = getBackgroundBehaviorTitle(),
                    description = getBackgroundBehaviorDescription()
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.BACKGROUND_BEHAVIOR, true)
        }
        // This row reuses the background behavior title and description.
        if (!DeviceBrand.hasXiaomiPermissions(this)) {
            permissionItems.add(
                PermissionUiContainer(
                    type = Permission.XIAOMI_PERMISSIONS,
                    isCritical = false,
                    isGranted = false,
                    resId = DrawableResourceIds.ic_permission_xiaomi,
                    title = getBackgroundBehaviorTitle(),
                    description = getBackgroundBehaviorDescription()
                )
            )
            allSet = false
        } else {
            AnalyticsTracker.trackPermissionResult(Permission.XIAOMI_PERMISSIONS, true)
        }
        if (allSet) {
            // Placeholder row that shows up only when nothing is missing, built with icon id 0 and
            // empty title and description.
            permissionItems.add(PermissionUiContainer(Permission.ALL_SET, false, false, 0, "", ""))
        }
    }

    private fun requestPermission(permission: Permission) {
        permission.toString()
        // Must be set before polling starts, because the loop reads it on each pass to choose
        // which check to run.
        pendingPermission = permission
        // startPolling suspends while it cancels and joins an older loop, so it runs in its own
        // coroutine and does not hold up the dispatch below.
        lifecycleScope.launch {
            startPolling()
        }
        when (permission) {
            Permission.LOCATION -> {
                // After a denial was recorded in onRequestPermissionsResult, a tap opens app
                // settings rather than asking again.
                if (locationRequested) {
                    DeviceBrand.openAppSettings(this)
                } else {
                    DeviceBrand.requestLocationPermission(this, 103741)
                }
            }

            Permission.BACKGROUND_LOCATION -> {
                if (backgroundLocationRequested) {
                    DeviceBrand.openAppSettings(this)
                } else {
                    DeviceBrand.requestBackgroundLocationPermission(this, 103742)
                }
            }
            Permission.NOTIFICATIONS -> {
                // The runtime notification prompt exists only from API 33. Below that, and on 33
                // or later once it was denied or if the check with false already passes, the user
                // is sent to notification settings.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                ) {
                    if (notificationsRequested) {
                        DeviceBrand.openNotificationSettings(this)
                    } else if (DeviceBrand.areNotificationsEnabled(this, false)) {
                        DeviceBrand.openNotificationSettings(this)
                    } else {
                        DeviceBrand.requestNotificationPermission(
                            this,
                            103740
                        )
                    }
                } else {
                    DeviceBrand.openNotificationSettings(this)
                }
            }

            // These types have no runtime prompt and go straight to their settings screen. The
            // polling loop watches all of them except the brand-specific one, which is picked up
            // by onResume instead.
            Permission.FULL_SCREEN_NOTIFICATIONS -> {
                DeviceBrand.openFullScreenNotificationSettings(this)
            }


            Permission.BATTERY -> {
                DeviceBrand.openBatteryOptimizationSettings(this, true)
            }


            Permission.BACKGROUND -> {
                DeviceBrand.openBackgroundSettings(this)
            }


            Permission.EXACT_ALARMS -> {
                DeviceBrand.openExactAlarmSettings(this)
            }


            Permission.OVERLAY -> {
                DeviceBrand.openOverlaySettings(this)
            }


            Permission.XIAOMI_PERMISSIONS -> {
                DeviceBrand.openXiaomiPermissionSettings(this)
            }


            Permission.DND -> {
                DeviceBrand.openDndSettings(this)
            }

            Permission.BACKGROUND_BEHAVIOR -> {
                DeviceBrand.openBackgroundBehaviorSettings(this)
                // The list and the banner are rebuilt right after opening the settings screen,
                // rather than waiting for a later resume.
                onResume()
            }
            else -> {}
        }
    }

    // Checks every 500 ms, for at most a minute, whether the pending permission was granted
    // and reopens this screen once it is.
    private suspend fun startPolling() {
        // Ensures only one loop runs; the old job must finish before the field is replaced.
        pollingJob?.cancelAndJoin()
        pollingJob = null

        // Runs on a background dispatcher. LOCATION, NOTIFICATIONS and other types fall to the
        // else branch and just wait, since their grants are handled by runtime results and
        // onResume.
        pollingJob = lifecycleScope.launch(Dispatchers.Default) {
            // Ends after 60000 ms, so at a 500 ms interval the loop makes about 120 checks before
            // it gives up quietly.
            withTimeoutOrNull(60000L) {
                // Also stops when the activity is closing, so no relaunch is attempted for a
                // screen that is going away.
                while (isActive && !isDestroyed && !isFinishing) {
                    pendingPermission.toString()

                    when (pendingPermission) {

                        // After a match, relaunchActivity clears pendingPermission, so later
                        // passes fall into else and idle until the timeout or a cancel.
                        Permission.BACKGROUND_LOCATION -> {
                            if (DeviceBrand.hasBackgroundLocationPermission(
                                    false,
                                    this@PermissionListActivity
                                )
                            ) relaunchActivity()
                        }


                        Permission.BATTERY -> {
                            if (DeviceBrand.isIgnoringBatteryOptimizations(this@PermissionListActivity)) relaunchActivity()
                        }

                        Permission.BACKGROUND -> {
                            if (DeviceBrand.isBackgroundAllowed()) relaunchActivity()
                        }

                        Permission.FULL_SCREEN_NOTIFICATIONS -> {
                            if (DeviceBrand.canUseFullScreenIntent()) relaunchActivity()
                        }

                        Permission.EXACT_ALARMS -> {
                            if (DeviceBrand.canScheduleExactAlarms()) relaunchActivity()
                        }

                        Permission.OVERLAY -> {
                            if (DeviceBrand.canDrawOverlays(this@PermissionListActivity)
                            ) relaunchActivity()
                        }

                        Permission.DND -> {
                            if (DeviceBrand.hasDndAccess()) relaunchActivity()
                        }
                        else -> Unit
                    }
                    // Wait between checks; this is also where a cancel from onStop or a newer
                    // startPolling takes effect.
                    delay(500)
                }
            }
        }
    }

    private fun relaunchActivity() {
        // Cleared first so the polling loop stops matching, even when no restart follows.
        pendingPermission = null
        // If the screen is already in front, onResume has already rebuilt the list, so no restart
        // is needed.
        if (resumed) return
        val intent = Intent(this, PermissionListActivity::class.java).apply {
            // CLEAR_TOP brings back the existing instance of this screen and closes any of the
            // app's activities stacked above it, rather than adding a second copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
    }

    companion object {

        /**
         * The first brand check that matches picks the key. The one family split on API 24 has a
         * separate legacy key below it, and any unmatched device uses the same key as the second
         * branch.
         */
        private fun getBackgroundBehaviorTitle(): String {
            return when {
                DeviceBrand.isXiaomi() -> RemoteConfigHelper.instance.getString(
                    UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_XIAOMI_TITLE
                )

                DeviceBrand.isOppo() -> RemoteConfigHelper.instance.getString(
                    UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_TITLE
                )

                DeviceBrand.isHuawei()
                        || DeviceBrand.isHuaweiVariant() -> {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    ) {
                        RemoteConfigHelper.instance.getString(
                            UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_TITLE
                        )
                    } else {
                        RemoteConfigHelper.instance.getString(
                            UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_LEGACY_TITLE
                        )
                    }
                }
                else -> RemoteConfigHelper.instance.getString(
                    UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_TITLE
                )
            }
        }

        /**
         * Picks the description key by the same checks, in the same order, as
         * getBackgroundBehaviorTitle, so the title and the description of a row always come from
         * the same branch.
         */
        private fun getBackgroundBehaviorDescription(): String {
            return when {
                DeviceBrand.isXiaomi() -> RemoteConfigHelper.instance.getString(  UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_XIAOMI_DESCRIPTION)
                DeviceBrand.isOppo() -> RemoteConfigHelper.instance.getString( UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_DESCRIPTION)
                DeviceBrand.isHuawei()
                        || DeviceBrand.isHuaweiVariant() -> {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    ) {
                        RemoteConfigHelper.instance.getString( UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_DESCRIPTION)
                    } else {
                        RemoteConfigHelper.instance.getString( UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_HUAWEI_LEGACY_DESCRIPTION)
                    }
                }
                else ->  RemoteConfigHelper.instance.getString( UiStringKey.PERMISSION_BACKGROUND_BEHAVIOR_OPPO_DESCRIPTION)
            }
        }
    }
}
