/*
 * Runs the first-open quick guide as a four-step sequence over LEARN, EQW, EQN and ALL_SET,
 * showing one QuickGuideFragment at a time in a single container. currentStep is the only
 * navigation state: the next and back buttons read it, and getOrCreateFragment overwrites it with
 * the target step before showFragment swaps the fragment in. Going forward from ALL_SET clears the
 * FIRST_OPEN preference, opens PremiumActivity and finishes. Each step reaches its fragment as a
 * Parcelable enum in the fragment's arguments.
 */
package com.lorvirex.earthquake.usecases.tutorial

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.binding.ButtonPairBinding
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import analytics.AnalyticsTracker
import com.lorvirex.earthquake.usecases.premium.PremiumActivity

class QuickGuideActivity : AppCompatActivity() {
    private lateinit var binding: ButtonPairBinding
    /**
     * Starts at LEARN; only getOrCreateFragment changes it.
     */
    private var currentStep = QuickGuideStep.LEARN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ButtonPairBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowCompat.setDecorFitsSystemWindows(this.window, false)
        setupWindowInsets()
        setupClickListeners()
        AnalyticsTracker.trackTutorialStep("QuickGuideActivity")
    }

    private fun setupWindowInsets() {
        // Pads the root by the system-bar insets, because setDecorFitsSystemWindows(false) lets
        // the content draw under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.root,
        ) { view, windowInsets -> onApplyWindowInsets(view, windowInsets) }
    }

    private fun setupClickListeners() {
        // The first fragment is added under the activity's own tag, not a step key, and without
        // step arguments.
        showFragment(QuickGuideFragment(), "QuickGuideActivity")
        // btnPickFile advances and btnSignIn goes back.
        binding.btnPickFile.setOnClickListener { view -> onNextClick(this, view) }
        binding.btnSignIn.setOnClickListener { view -> onBackClick(this, view) }
    }

    /**
     * Moves one step forward; for example, from EQW it loads EQN, and from ALL_SET it leaves the
     * guide.
     */
    private fun goToNextStep() {
        when (currentStep) {
            QuickGuideStep.LEARN -> {
                val fragment: Fragment = getOrCreateFragment(QuickGuideStep.EQW)
                showFragment(fragment, QuickGuideStep.EQW.key)
            }

            QuickGuideStep.EQW -> {
                val fragment: Fragment = getOrCreateFragment(QuickGuideStep.EQN)
                showFragment(fragment, QuickGuideStep.EQN.key)
            }

            QuickGuideStep.EQN -> {
                val fragment: Fragment = getOrCreateFragment(QuickGuideStep.ALL_SET)
                showFragment(fragment, QuickGuideStep.ALL_SET.key)
            }

            QuickGuideStep.ALL_SET -> {
                // Written before starting PremiumActivity and finishing, so FIRST_OPEN is already
                // false when this activity closes right after.
                PreferenceStore.putBoolean(PreferenceKey.FIRST_OPEN, false)
                this.startActivity(Intent(this, PremiumActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Mirrors goToNextStep: at LEARN it does nothing, and from ALL_SET it returns to EQN instead
     * of leaving.
     */
    private fun goToPreviousStep() {
        when (currentStep) {
            QuickGuideStep.LEARN -> Unit
            QuickGuideStep.EQW -> {
                val fragment: Fragment = getOrCreateFragment(QuickGuideStep.LEARN)
                showFragment(fragment, QuickGuideStep.LEARN.key)
            }

            QuickGuideStep.EQN -> {
                val fragment: Fragment = getOrCreateFragment(QuickGuideStep.EQW)
                showFragment(fragment, QuickGuideStep.EQW.key)
            }

            QuickGuideStep.ALL_SET -> {
                val fragment: Fragment = getOrCreateFragment(QuickGuideStep.EQN)
                showFragment(fragment, QuickGuideStep.EQN.key)
            }
        }
    }

    private fun showFragment(fragment: Fragment, tag: String) {
        // Skips the transaction once the activity is finishing or destroyed, so no fragment is
        // swapped into an activity that is going away.
        when (this.isDestroyed || this.isFinishing) {
            true -> Unit
            false -> {
                val fragmentManager: FragmentManager = this.supportFragmentManager
                val transaction: FragmentTransaction = fragmentManager.beginTransaction()
                // replace removes whatever fragment is already in the container, so only one step
                // is shown at a time.
                transaction.replace(ColorResourceIds.content, fragment, tag)
                transaction.commit()
            }
        }
    }

    /**
     * Sets currentStep as a side effect, even if showFragment later skips the swap. It reuses a
     * fragment still registered under the step's key and otherwise makes a new one that carries
     * the step.
     */
    private fun getOrCreateFragment(step: QuickGuideStep): Fragment {
        currentStep = step
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(step.key)
        if (fragment == null) {
            fragment = QuickGuideFragment()
            val args =
                Bundle().apply {
                    putParcelable("com.lorvirex.earthquake.usecases.tutorial.ACTIVITY_STEP_KEY_EXTRA", step)
                }
            fragment.arguments = args
        }
        return fragment
    }

    companion object {
        private fun onNextClick(activity: QuickGuideActivity, view: View) {
            activity.goToNextStep()
        }

        private fun onBackClick(activity: QuickGuideActivity, view: View) {
            activity.goToPreviousStep()
        }

        /**
         * Uses the system-bar insets for top and bottom padding and keeps the side padding; for
         * example, a 63 px status bar and a 126 px navigation bar give top 63 and bottom 126.
         * Returning CONSUMED stops the insets from reaching child views.
         */
        private fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
            val statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val bottom = statusBar.bottom
            val top = statusBar.top
            view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
            return WindowInsetsCompat.CONSUMED
        }
    }

    @Keep
    enum class QuickGuideStep(val key: String) : Parcelable {
        LEARN("learn"),
        EQW("eqw"),
        EQN("eqn"),
        ALL_SET("all_set"),
        ;

        override fun describeContents(): Int = 0

        /**
         * Only the constant's name is written; createFromParcel turns it back into the constant
         * with valueOf.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QuickGuideStep> =
                object : Parcelable.Creator<QuickGuideStep> {
                    override fun createFromParcel(parcel: Parcel): QuickGuideStep =
                        valueOf(parcel.readString() ?: "")

                    override fun newArray(size: Int): Array<QuickGuideStep?> =
                        arrayOfNulls(size)
                }
        }
    }
}
