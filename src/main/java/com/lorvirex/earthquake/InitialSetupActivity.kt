/*
 * Runs a step-by-step setup wizard. The list of steps is built once per onCreate from the
 * first-open flag, each unmet permission or setting, and the premium state. Steps are shown one at
 * a time in a frame, with a progress bar above them. The bottom button moves forward and finishes
 * after the last step. Back moves backward; from the first step it marks the app as first-open
 * again and closes. firstOpen and currentIndex are saved across recreation, so a rebuilt list
 * contains the same first-open steps and resumes at the same position.
 */
package com.lorvirex.earthquake

import androidx.appcompat.app.AppCompatActivity
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import common.AlertLevelsIntroFragment
import common.Analytics
import common.BillingManager
import common.IntroFragment
import common.OptionalStepFragment
import common.PermissionFragment
import app.preferences.PreferenceStore
import common.SetupCompleteFragment
import common.SetupTipsFragment
import common.TutorialFragments
import common.WelcomeFragment

class InitialSetupActivity : AppCompatActivity() {

    private lateinit var progressBar: ProgressBar
    /**
     * Index into fragments of the step on screen. It is restored from saved state and clamped to
     * the rebuilt list.
     */
    private var currentIndex = 0
    /**
     * Rebuilt on every onCreate. SetupCompleteFragment is always appended last, so the list is
     * never empty.
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    /**
     * Used here only for the isPremium check.
     */
    private val firstOpenStore = BillingManager.instance
    private val settingsStore = PreferenceStore
    /**
     * Used here only for the permission, setting and device checks.
     */
    private val permissionChecker = Analytics()
    /**
     * Kept as a single instance so showFragment can recognise it by identity and change the button
     * label.
     */
    private val notificationStep = OptionalStepFragment()
    /**
     * True when this pass includes the first-open steps. It must be saved because
     * buildFragmentList clears the stored flag.
     */
    private var firstOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_setup)
        // Restored before initViews so the list is rebuilt with the same first-open steps as
        // before recreation.
        if (savedInstanceState != null) {
            firstOpen = savedInstanceState.getBoolean("setup_first_open", false)
            currentIndex = savedInstanceState.getInt("setup_current_index", 0)
        }
        initViews()
        Analytics.logEvent("sassla_initial_setup_activity_launched", null, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("setup_first_open", firstOpen)
        outState.putInt("setup_current_index", currentIndex)
    }

    private fun initViews() {
        progressBar = findViewById(R.id.InitialSetupProgressBar)
        val frame = findViewById<FrameLayout>(R.id.InitialSetupFrame)
        // nextButton lives in the companion object, so every onCreate reassigns this shared field.
        nextButton = findViewById(R.id.InitialSetupBottomButton)

        buildFragmentList()
        // The maximum equals the number of steps; moving forward sets progress to currentIndex +
        // 1.
        progressBar.max = fragments.size

        if (fragments.isNotEmpty()) {
            // Handles a saved index that exceeds a shorter rebuilt list, for example after a
            // permission was granted meanwhile. A saved 7 with 5 steps becomes 4.
            currentIndex = currentIndex.coerceAtMost(fragments.lastIndex)
            showFragment(fragments[currentIndex])
        }

        nextButton!!.setOnClickListener {
            // With 5 steps: at index 3, index 4 is valid, so step 4 is shown and progress becomes
            // 5, the maximum. At index 4, index 5 is out of range, so the activity finishes.
            if (currentIndex + 1 in fragments.indices) {
                showFragment(fragments[++currentIndex])
                updateProgress(currentIndex + 1)
            } else {
                finish()
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        // Not added to the back stack; onBackPressed handles going back.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.InitialSetupFrame, fragment)
            commit()
        }

        // Only the optional notification step offers the skip wording.
        if (fragment == notificationStep) {
            nextButton?.text = "Por ahora no"
        } else {
            nextButton?.text = "Siguiente"
        }
    }

    private fun updateProgress(position: Int) {
        // The animated setProgress overload exists from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(position, true)
        } else {
            progressBar.progress = position
        }
    }

    private fun buildFragmentList() {
        // A saved true keeps the first-open steps even though the stored flag was already cleared.
        // A missing stored flag counts as a first open.
        firstOpen = firstOpen || settingsStore.getBoolean("is_first_open", true)
        if (firstOpen) {
            fragments.add(WelcomeFragment())
            fragments.add(IntroFragment())
        }

        // The location step is skipped when the user chose a location manually.
        if (!settingsStore.getBoolean("main_location_manually", false) &&
            !permissionChecker.hasLocationPermission(false, this)) {
            fragments.add(PermissionFragment.newInstance("location"))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !permissionChecker.canDrawOverlays(this)) {
            fragments.add(PermissionFragment.newInstance("overlay"))
        }

        if (!permissionChecker.areNotificationsEnabled(this)) {
            fragments.add(PermissionFragment.newInstance("notification"))
        }

        if (!permissionChecker.isBackgroundAllowed(this)) {
            fragments.add(PermissionFragment.newInstance("background"))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !permissionChecker.hasDndAccess(this)) {
            fragments.add(PermissionFragment.newInstance("dnd"))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !permissionChecker.hasPhonePermission(this)) {
            fragments.add(PermissionFragment.newInstance("phone"))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            !permissionChecker.isBackgroundAccessAllowed(this)) {
            fragments.add(PermissionFragment.newInstance("background-access"))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            !permissionChecker.hasBackgroundLocationPermission(false, this)) {
            fragments.add(PermissionFragment.newInstance("background-location"))
        }

        // Battery and special-permission steps are added only on devices that isRestrictiveDevice
        // reports.
        if (permissionChecker.isRestrictiveDevice()) {
            if (permissionChecker.isBatteryOptimized(this)) {
                fragments.add(PermissionFragment.newInstance("battery"))
            }
            if (!permissionChecker.hasSpecialPermission(this)) {
                fragments.add(PermissionFragment.newInstance("special-permission"))
            }
        }

        if (!permissionChecker.isBackgroundDataAllowed(this)) {
            fragments.add(PermissionFragment.newInstance("background-data"))
        }

        if (!permissionChecker.isAutomaticDateTimeEnabled(this)) {
            fragments.add(PermissionFragment.newInstance("automatic-datetime"))
        }

        if (firstOpen) {
            fragments.add(AlertLevelsIntroFragment())
            fragments.add(TutorialFragments.newInstance("IMPERCEPTIBLE"))
            fragments.add(TutorialFragments.newInstance("LIGERO"))
            fragments.add(TutorialFragments.newInstance("FUERTE"))
            // Premium users skip the notification step, so they never see the "Por ahora no"
            // label.
            if (!firstOpenStore.isPremium(this)) {
                fragments.add(notificationStep)
            }
            fragments.add(SetupTipsFragment())
            // Cleared as soon as the list is built, not when the wizard completes.
            settingsStore.putBoolean("is_first_open", false)
        }

        fragments.add(SetupCompleteFragment())
    }

    override fun onBackPressed() {
        if (currentIndex - 1 in fragments.indices) {
            updateProgress(--currentIndex)
            showFragment(fragments[currentIndex])
        } else {
            // Leaving from the first step sets the flag back, so the next launch repeats the
            // first-open steps.
            settingsStore.putBoolean("is_first_open", true)
            finish()
        }
    }

    companion object {
        /**
         * A static holder shared by all instances and kept beyond any one activity.
         */
        private var nextButton: MaterialButton? = null
    }
}
