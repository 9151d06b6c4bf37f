/*
 * Runs a three-step tutorial that shows one fragment at a time in a frame, with a progress bar
 * whose maximum equals the fragment count. The bottom button moves forward and back moves
 * backward, and either one finishes the activity past the last or first step. onCreate binds the
 * views, which builds the list and shows the first fragment, and then logs a launch event.
 */
package com.lorvirex.earthquake

import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import common.Analytics
import common.TutorialFragments

class AlertsTutorialActivity: AppCompatActivity() {
    companion object {
        /**
         * This lives in the companion, so one reference is shared by every instance of the
         * activity, and each bindViews call overwrites it.
         */
        private var nextButton: MaterialButton? = null
    }

    private lateinit var TutorialAlertsDescriptionProgressBar: ProgressBar
    private val fragments: MutableList<Fragment> = mutableListOf()
    /**
     * This is the index into fragments of the fragment on screen. It starts at 0 to match the
     * first fragment shown by bindViews.
     */
    private var currentIndex = 0

    private fun updateProgress(progress: Int) {
        // The animated setProgress(int, boolean) overload exists only from API 24, so older
        // devices set the value without animation.
        if (Build.VERSION.SDK_INT >= 24) {
            TutorialAlertsDescriptionProgressBar.setProgress(progress, true)
        } else {
            TutorialAlertsDescriptionProgressBar.progress = progress
        }
    }

    private fun bindViews() {
        TutorialAlertsDescriptionProgressBar = findViewById(R.id.TutorialAlertsDescriptionProgressBar)
        val fragmentContainer = findViewById<FrameLayout>(R.id.TutorialAlertsDescriptionFrame)
        nextButton = findViewById(R.id.TutorialAlertsDescriptionBottomButton)
        addFragments()
        // With three fragments the max is 3, so a progress of 3 fills the bar on the last step.
        TutorialAlertsDescriptionProgressBar.max = fragments.size
        if(fragments.isNotEmpty()) {
            showFragment(fragments[0])
        }

        nextButton!!.setOnClickListener {
            // For example, with three fragments at index 1, index 2 is valid, so the index becomes
            // 2 and progress becomes 3. At index 2, index 3 is not valid, so the activity
            // finishes.
            if(currentIndex+1 in fragments.indices){
                showFragment(fragments[++currentIndex])
                updateProgress(currentIndex+1)
                nextButton?.text = "Siguiente"
            }
            else
                finish()
        }
    }

    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Replace removes whatever fragment the frame held before, and commit applies the change
        // asynchronously.
        transaction.replace(R.id.TutorialAlertsDescriptionFrame,fragment)
        transaction.commit()
    }

    private fun addFragments() {
        fragments.add(TutorialFragments.newInstance("IMPERCEPTIBLE"))
        fragments.add(TutorialFragments.newInstance("LIGERO"))
        fragments.add(TutorialFragments.newInstance("FUERTE"))
    }

    override fun onBackPressed() {
        // At index 0, index -1 is not in the indices, so back finishes the activity instead of
        // stepping back.
        if (currentIndex - 1 in fragments.indices) {
            currentIndex--
            updateProgress(currentIndex)
            showFragment(fragments[currentIndex])
        }
        else
            finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_alerts_description)
        bindViews()
        // Analytics event logged at the end of onCreate()
        val analyticsEvents = Analytics.AnalyticsEvents
        analyticsEvents.logEvent("sassla_alerts_tutorial_activity_launched", null, this)
    }
}
