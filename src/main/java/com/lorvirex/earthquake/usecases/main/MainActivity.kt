/*
 * Launch screen that prepares shared app state and then hands off to onboarding or the main menu.
 * onCreate dismisses the splash at once and enables messaging and crash collection unless storage
 * is locked. It then opens and migrates preferences, marks the device as non-TV, creates
 * notification channels and starts core services, app-state tracking and location updates before
 * calling initStartup. initStartup either shows a closing error dialog when connectivity reports
 * ERROR, or starts a Remote Config fetch and makes sure a Firebase user exists. navigateNext runs
 * once a user is present, and also after a failed anonymous sign-in, and forwards the launch
 * intent to the next screen.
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
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.onboarding.OnboardActivity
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

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val executor = installSplashScreen()
        // Returning false puts no hold on the splash, so it is dismissed as soon as the first
        // frame draws.
        executor.setKeepOnScreenCondition { false }

        // The lock check runs before openPreferences; when storage is locked, messaging auto-init
        // and Crashlytics collection are left as they are.
        if (!PreferenceStore.isStorageLocked(this)) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        }

        // Preferences are opened and migrated before any read or write below, including the
        // FIRST_OPEN lookup in navigateNext.
        PreferenceStore.openPreferences()
        PreferenceStore.migrateFromLegacy()
        PreferenceStore.migrateToLegacy()

        // The phone entry point writes false here; MainTvActivity writes true for the same key.
        PreferenceStore.putBoolean(PreferenceKey.IS_TV_DEVICE, false)

        NotificationChannelManager.createChannels()

        ApplicationCore.initialize()

        AppStateManager.register(this)
        AppStateManager.start(this, false)

        ApplicationCore.startLocationUpdates(false)

        setContentView(LayoutRes.activityMain)

        // Startup runs last, after core services and location updates have been started.
        initStartup()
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
            // No fetch or sign-in happens in this branch; the dialog cannot be cancelled and its
            // button finishes the activity, so nothing navigates on.
            showErrorDialog()
        } else {
            // Each connected start writes the literal "Unregistered" under the current token key.
            PreferenceStore.putString(
                PreferenceKey.SAP_CURRENT_FCM_TOKEN, "Unregistered")
            try {
                RemoteConfigHelper.execute {
                    // The fetch is not awaited: the sign-in and navigation below go ahead whether
                    // or not Remote Config has finished.
                    FirebaseRemoteConfig
                        .getInstance()
                        .fetchAndActivate()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                task.exception.toString()
                            }
                        }

                    val auth = FirebaseAuth.getInstance()
                    // An already signed-in user skips sign-in and navigates at once.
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
                                    // A failed sign-in still reaches navigateNext after logging
                                    // and a long toast, so an auth failure does not block startup.
                                    ErrorLogger.log(task.exception!!)
                                    Toast.makeText(
                                        this@MainActivity,
                                        resources.getString(StringRes.signInFailed),
                                        Toast.LENGTH_LONG)
                                        .show()
                                    navigateNext()
                                }
                            }
                    }
                }
            } catch (e: Exception) {
                // An exception thrown while setting up this work is logged and no navigation
                // follows, leaving this screen open.
                ErrorLogger.log(e)
                e.toString()
            }
        }
    }

    /** Opens onboarding on first launch, otherwise the menu, forwarding the launch intent's data. */
    private fun navigateNext() {
        // The sign-in callback can arrive after the activity has been finished or destroyed;
        // starting a screen is skipped in that case.
        if (!isFinishing && !isDestroyed) {
            // FIRST_OPEN defaults to true, so a store without the key sends the user to
            // onboarding.
            if (PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true)) {
                val i = Intent(this, OnboardActivity::class.java)
                // Action, data and extras are copied so that a deep link or notification payload
                // reaches the next screen.
                i.action = intent.action
                i.data = intent.data
                if (intent.extras != null) {
                    i.putExtras(intent.extras!!)
                }
                startActivity(i)
                // finish removes the launch screen from the back stack so Back does not return
                // here.
                finish()
            } else {
                val i = Intent(this, MenuActivity::class.java)
                i.action = intent.action
                i.data = intent.data
                if (intent.extras != null) {
                    i.putExtras(intent.extras!!)
                }
                startActivity(i)
                finish()
            }
        }
    }

    companion object
}
