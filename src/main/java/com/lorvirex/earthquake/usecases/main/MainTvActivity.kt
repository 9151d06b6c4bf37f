/*
 * TV launch screen that runs the same startup as the phone launcher but records the device as TV
 * and routes to TV onboarding and menu screens. onCreate dismisses the splash immediately and
 * enables messaging and crash collection when storage is not locked. It then opens and migrates
 * preferences, starts core services, app-state tracking and location updates, calls initStartup
 * and finally turns pop-up alerts on. initStartup shows a closing error dialog on a connectivity
 * ERROR; otherwise it starts a Remote Config fetch and makes sure a Firebase user exists before
 * navigateNext. Unlike the phone launcher, navigateNext starts the next screen without copying the
 * launch intent's action, data or extras.
 */
package com.lorvirex.earthquake.usecases.main

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.menu.ui.MenuTvActivity
import com.lorvirex.earthquake.usecases.onboarding.OnboardTvActivity
import connectivity.ConnectivityChecker
import connectivity.ConnectivityState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import logging.ErrorLogger
import app.notification.NotificationChannelManager
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import remoteconfig.RemoteConfigHelper
import com.lorvirex.earthquake.R.layout as LayoutRes
import com.lorvirex.earthquake.R.string as StringRes
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import state.AppStateManager

class MainTvActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val executor = installSplashScreen()
        executor.setKeepOnScreenCondition { false }

        // The lock check comes before openPreferences; a locked store leaves messaging auto-init
        // and crash collection untouched.
        if (!PreferenceStore.isStorageLocked(this)) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        }

        // Opening and migrating come first so that the writes below and the FIRST_OPEN read in
        // navigateNext use the prepared store.
        PreferenceStore.openPreferences()
        PreferenceStore.migrateFromLegacy()
        PreferenceStore.migrateToLegacy()

        // The TV entry writes true; MainActivity writes false for the same key.
        PreferenceStore.putBoolean(PreferenceKey.IS_TV_DEVICE, true)

        NotificationChannelManager.createChannels()

        ApplicationCore.initialize()

        AppStateManager.register(this)
        AppStateManager.start(this, false)

        ApplicationCore.startLocationUpdates(false)

        setContentView(LayoutRes.activityMain)

        initStartup()

        // This runs after initStartup returns, and every TV start sets pop-up alerts on, replacing
        // any earlier stored value.
        PreferenceStore.putBoolean(PreferenceKey.POP_UP_ALERTS_ENABLED, true)
    }

    /** Shows a blocking error dialog whose button closes the activity. */
    private fun showErrorDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(StringRes.errorTitle))
            .setMessage(resources.getString(StringRes.errorMessage))
            .setCancelable(false)
            .setPositiveButton(resources.getString(StringRes.ok)) { _, _ -> finish() }
            .show()
    }

    /**
     * Checks connectivity, then starts the Remote Config request and the
     * authentication before navigating to the next screen.
     */
    private fun initStartup() {
        if (ConnectivityChecker.currentState(this) == ConnectivityState.ERROR) {
            // With no connection, neither fetch nor sign-in runs; the non-cancellable dialog's
            // button finishes the activity.
            showErrorDialog()
        } else {
            // Each connected start stores the literal "Unregistered" under the current token key.
            PreferenceStore.putString(
                PreferenceKey.SAP_CURRENT_FCM_TOKEN, "Unregistered")
            try {
                RemoteConfigHelper.execute {
                    // Navigation does not wait for this fetch, so the next screen can start before
                    // Remote Config has finished.
                    FirebaseRemoteConfig
                        .getInstance()
                        .fetchAndActivate()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                task.exception.toString()
                            }
                        }

                    val auth = FirebaseAuth.getInstance()
                    // An existing user skips anonymous sign-in and navigates straight away.
                    if (auth.currentUser != null) {
                        navigateNext()
                    } else {
                        auth
                            .signInAnonymously()
                            .addOnCompleteListener(this) { task ->
                                if (task.isSuccessful) {
                                    navigateNext()
                                } else {
                                    task.exception.toString()
                                    // On failure the error is logged and a long toast is shown,
                                    // and navigation still follows.
                                    ErrorLogger.log(task.exception!!)
                                    Toast.makeText(
                                        this@MainTvActivity,
                                        resources.getString(StringRes.signInFailed),
                                        Toast.LENGTH_LONG)
                                        .show()
                                    navigateNext()
                                }
                            }
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown while setting up the work are logged and no navigation
                // follows, so this screen stays open.
                ErrorLogger.log(e)
                e.toString()
            }
        }
    }

    /** Opens onboarding on first launch, otherwise the menu. */
    private fun navigateNext() {
        // Skips navigation when a late callback arrives after the activity has closed.
        if (!isFinishing && !isDestroyed) {
            // FIRST_OPEN defaults to true, so a missing key leads to TV onboarding.
            if (PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true)) {
                // Plain intents are used, so any deep-link data in the launch intent is not passed
                // on.
                startActivity(Intent(this, OnboardTvActivity::class.java))
                finish()
            } else if (!isFinishing && !isDestroyed) {
                startActivity(Intent(this, MenuTvActivity::class.java))
                finish()
            }
        }
    }

    companion object
}
