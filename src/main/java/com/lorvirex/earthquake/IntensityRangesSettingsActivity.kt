/*
 * Lets the user pick which earthquakes, by intensity range, a single alert setting applies to, and
 * saves that choice. The intent extra "settings-type" names the setting ("dnd", "critical_alert",
 * "bubbles" or "voice_alert") and is also the PreferenceStore key that the choice is saved under.
 * onCreate binds the views, reads the stored value to preselect a radio button and its
 * illustration, and only then attaches the radio listener that writes each new choice back. For
 * "critical_alert" only, an extra section lets premium users choose between a simple and a map
 * screen, while other users are sent to the upgrade flow.
 */
package com.lorvirex.earthquake

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import common.Analytics
import common.BillingManager
import app.preferences.PreferenceStore

/**
 * Each view field is lateinit and filled by bindViews, so every other method must run after
 * bindViews has been called in onCreate.
 */
class IntensityRangesSettingsActivity : AppCompatActivity() {
    private lateinit var mainImageView: ImageView
    private lateinit var descriptionTextView: TextView
    private lateinit var radioGroup: RadioGroup
    private lateinit var onlyRiskEarthquakesRadioButton: RadioButton
    private lateinit var onlyPerceptibleEarthquakesRadioButton: RadioButton
    private lateinit var allEarthquakesRadioButton: RadioButton

    private lateinit var criticalAlertScreenTitleTextView: TextView
    private lateinit var criticalAlertScreenDescriptionTextView: TextView
    private lateinit var criticalAlertScreenRadioGroup: RadioGroup
    private lateinit var criticalAlertSimpleScreen: LinearLayout
    private lateinit var criticalAlertSimpleScreenRadioButton: RadioButton
    private lateinit var criticalAlertMapScreen: LinearLayout
    private lateinit var criticalAlertMapScreenRadioButton: RadioButton

    private lateinit var criticalAlertDescriptionTitleTextView: TextView
    private lateinit var criticalAlertDescription: LinearLayout

    private lateinit var toolBarBackArrow: ImageView
    /**
     * Both the reads in applySettingsType and the writes in the click and radio handlers go
     * through this store, so the key and value strings used in each must match exactly.
     */
    private val settingsStore = PreferenceStore
    /**
     * Only isPremium is called on it, to decide whether the map screen option is unlocked.
     */
    private val connectivityChecker = BillingManager.instance

    /**
     * Shows a stored range value by checking its radio button and swapping in the matching
     * illustration. The image numbering runs against the range width: only_risk_earthquakes uses
     * intensities_3 and all_earthquakes uses intensities_1. An unknown string matches no branch,
     * so nothing is checked and the layout's default image stays.
     */
    private fun selectIntensityRange(option: String) {
        when (option) {
            "only_risk_earthquakes" -> {
                this.radioGroup.check(this.onlyRiskEarthquakesRadioButton.id)
                this.mainImageView.setImageResource(R.drawable.sassla_intensities_3)
            }
            "all_perceptible_earthquakes" -> {
                this.radioGroup.check(this.onlyPerceptibleEarthquakesRadioButton.id)
                this.mainImageView.setImageResource(R.drawable.sassla_intensities_2)
            }
            "all_earthquakes" -> {
                this.radioGroup.check(this.allEarthquakesRadioButton.id)
                this.mainImageView.setImageResource(R.drawable.sassla_intensities_1)
            }
        }
    }

    private fun setupRadioGroupListener() {
        // This is attached after applySettingsType has already preselected a button. Attaching it
        // first would make the initial check fire the handler and save back the value that was
        // just read.
        this.radioGroup.setOnCheckedChangeListener { group, i -> onRadioGroupChecked(this, group, i) }
    }

    /**
     * Saves the chosen range under the key named by "settings-type". For example, with "bubbles"
     * and the all-earthquakes button, it shows intensities_1 and stores bubbles = all_earthquakes.
     * An id that matches none of the three buttons, such as -1 after the group is cleared, saves
     * nothing. An unknown settings type also saves nothing.
     */
    private fun onRadioGroupChecked(activity: IntensityRangesSettingsActivity, group: RadioGroup, i: Int) {
        // The extra is read again on every change rather than cached, so the key always follows
        // the intent that the activity currently holds.
        val settingsName = activity.intent.extras?.getString("settings-type")
        if (settingsName != null) {
            when (settingsName) {
                "dnd" -> {
                    // The four settings branches are identical except for the key. Adding a
                    // setting type means adding a branch here as well as in applySettingsType.
                    if (i == activity.onlyRiskEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_3)
                        activity.settingsStore.putString("dnd", "only_risk_earthquakes")
                    } else if (i == activity.onlyPerceptibleEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_2)
                        activity.settingsStore.putString("dnd", "all_perceptible_earthquakes")
                    } else if (i == activity.allEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_1)
                        activity.settingsStore.putString("dnd", "all_earthquakes")
                    }
                }
                "critical_alert" -> {
                    if (i == activity.onlyRiskEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_3)
                        activity.settingsStore.putString("critical_alert", "only_risk_earthquakes")
                    } else if (i == activity.onlyPerceptibleEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_2)
                        activity.settingsStore.putString("critical_alert", "all_perceptible_earthquakes")
                    } else if (i == activity.allEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_1)
                        activity.settingsStore.putString("critical_alert", "all_earthquakes")
                    }
                }
                "bubbles" -> {
                    if (i == activity.onlyRiskEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_3)
                        activity.settingsStore.putString("bubbles", "only_risk_earthquakes")
                    } else if (i == activity.onlyPerceptibleEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_2)
                        activity.settingsStore.putString("bubbles", "all_perceptible_earthquakes")
                    } else if (i == activity.allEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_1)
                        activity.settingsStore.putString("bubbles", "all_earthquakes")
                    }
                }
                "voice_alert" -> {
                    if (i == activity.onlyRiskEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_3)
                        activity.settingsStore.putString("voice_alert", "only_risk_earthquakes")
                    } else if (i == activity.onlyPerceptibleEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_2)
                        activity.settingsStore.putString("voice_alert", "all_perceptible_earthquakes")
                    } else if (i == activity.allEarthquakesRadioButton.id) {
                        activity.mainImageView.setImageResource(R.drawable.sassla_intensities_1)
                        activity.settingsStore.putString("voice_alert", "all_earthquakes")
                    }
                }
            }
        }
        else {
            // This is reached only if the extra is missing. In that case applySettingsType has
            // normally already called finish during onCreate.
            activity.finish()
        }
    }

    /**
     * Every lookup relies on these ids existing in activity_intensity_range_settings. A missing id
     * would leave a null in a non-null field and fail on first use.
     */
    private fun bindViews() {
        this.mainImageView = findViewById(R.id.IntensityRangeSettingsMainImageView)
        this.descriptionTextView = findViewById(R.id.IntensityRangeSettingsTextView)
        this.radioGroup = findViewById(R.id.IntensityRangeSettingsRadioGroup)
        this.onlyRiskEarthquakesRadioButton =
            findViewById(R.id.IntensityRangeSettingsOnlyRiskEarthquakesRadioButton)
        this.onlyPerceptibleEarthquakesRadioButton =
            findViewById(R.id.IntensityRangeSettingsOnlyPerceptibleEarthquakesRadioButton)
        this.allEarthquakesRadioButton =
            findViewById(R.id.IntensityRangeSettingsAllEarthquakesRadioButton)

        this.criticalAlertScreenTitleTextView =
            findViewById(R.id.IntensityRangesSettingsCriticalAlertScreenTitleTextView)
        this.criticalAlertScreenDescriptionTextView =
            findViewById(R.id.IntensityRangesSettingsCriticalAlertScreenDescriptionTextView)
        this.criticalAlertScreenRadioGroup =
            findViewById(R.id.IntensityRangesSettingsCriticalAlertScreenRadioGroup)
        this.criticalAlertSimpleScreen =
            findViewById(R.id.IntensityRangesSettingsCriticalAlertSimpleScreen)
        this.criticalAlertSimpleScreenRadioButton =
            findViewById(R.id.IntensityRangesSettingsCriticalAlertSimpleScreenRadioButton)
        this.criticalAlertMapScreen =
            findViewById(R.id.IntensityRangesSettingsCriticalAlertMapScreen)
        this.criticalAlertMapScreenRadioButton =
            findViewById(R.id.IntensityRangesSettingsCriticalAlertMapScreenRadioButton)

        this.criticalAlertDescriptionTitleTextView =
            findViewById(R.id.IntensityRangeSettingsDescriptionTitleTextView)
        this.criticalAlertDescription =
            findViewById(R.id.IntensityRangeSettingsCriticalAlertDescription)
        this.toolBarBackArrow = findViewById(R.id.IntensityRangeSettingsToolBarBackArrow)

        // The back arrow is wired here, while the other click listeners depend on premium status
        // and are attached later in setCriticalAlertOptionsVisible.
        this.toolBarBackArrow.setOnClickListener { onBackArrowClicked(this, it) }
    }

    private fun onBackArrowClicked(activity: IntensityRangesSettingsActivity, view: View) {
        activity.finish()
    }

    /**
     * Shows or hides the whole critical-alert screen section as one unit. When it is shown, it
     * also sets the section's checked state and click handlers according to premium status.
     */
    private fun setCriticalAlertOptionsVisible(criticalAlertEnabled: Boolean) {
        if (criticalAlertEnabled) {
            this.criticalAlertDescriptionTitleTextView.visibility = View.VISIBLE
            this.criticalAlertDescription.visibility = View.VISIBLE
            this.criticalAlertScreenTitleTextView.visibility = View.VISIBLE
            this.criticalAlertScreenDescriptionTextView.visibility = View.VISIBLE
            this.criticalAlertScreenRadioGroup.visibility = View.VISIBLE
            // The premium check runs each time the section is shown, so a change in premium status
            // takes effect the next time the activity opens.
            if (this.connectivityChecker.isPremium(this)) {
                // If nothing is stored yet, the simple screen is assumed.
                val criticalAlertScreen =
                    settingsStore.getString(
                        "critical_alert_screen",
                        "critical_alert_simple_screen"
                    )
                // A stored value other than these two leaves the buttons in their layout state,
                // but the click listeners below are still attached.
                if (criticalAlertScreen == "critical_alert_simple_screen") {
                    // The map button is enabled again here because the non-premium branch disables
                    // it.
                    this.criticalAlertMapScreenRadioButton.isEnabled = true
                    this.criticalAlertMapScreenRadioButton.isChecked = false
                    this.criticalAlertSimpleScreenRadioButton.isChecked = true
                } else if (criticalAlertScreen == "critical_alert_map_screen") {
                    this.criticalAlertMapScreenRadioButton.isEnabled = true
                    this.criticalAlertMapScreenRadioButton.isChecked = true
                    this.criticalAlertSimpleScreenRadioButton.isChecked = false
                }
                // The row container and its radio button get the same handler, so tapping either
                // one selects the option. Each handler sets both buttons itself, so only one ever
                // stays checked.
                for (view in arrayOf(this.criticalAlertSimpleScreen, this.criticalAlertSimpleScreenRadioButton)) {
                    view.setOnClickListener { onSimpleScreenOptionClicked(this, it) }
                }
                for (view in arrayOf(this.criticalAlertMapScreen, this.criticalAlertMapScreenRadioButton)) {
                    view.setOnClickListener { onMapScreenOptionClicked(this, it) }
                }
            } else {
                // Only the simple screen is selectable; the map option is locked
                settingsStore.putString(
                    "critical_alert_screen",
                    "critical_alert_simple_screen"
                )
                // In this branch, tapping the map row or its button opens the upgrade request
                // instead of selecting the map screen. No listener is attached to the
                // simple-screen views here.
                for (view in arrayOf(this.criticalAlertMapScreen, this.criticalAlertMapScreenRadioButton)) {
                    view.setOnClickListener { onCriticalAlertSettingsClicked(this, it) }
                }
                this.criticalAlertMapScreenRadioButton.isChecked = false
                this.criticalAlertMapScreenRadioButton.isEnabled = false
                this.criticalAlertSimpleScreenRadioButton.isChecked = true
            }
        } else {
            this.criticalAlertDescriptionTitleTextView.visibility = View.GONE
            this.criticalAlertDescription.visibility = View.GONE
            this.criticalAlertScreenTitleTextView.visibility = View.GONE
            this.criticalAlertScreenDescriptionTextView.visibility = View.GONE
            this.criticalAlertScreenRadioGroup.visibility = View.GONE
        }
    }

    /**
     * Checks the simple screen, clears the map screen, and saves the simple screen as the choice.
     */
    private fun onSimpleScreenOptionClicked(activity: IntensityRangesSettingsActivity, view: View) {
        activity.criticalAlertMapScreenRadioButton.isChecked = false
        activity.criticalAlertSimpleScreenRadioButton.isChecked = true
        activity.settingsStore.putString(
            "critical_alert_screen",
            "critical_alert_simple_screen")
    }

    /**
     * Mirrors onSimpleScreenOptionClicked for the map screen. It is reachable only through
     * listeners attached in the premium branch.
     */
    private fun onMapScreenOptionClicked(activity: IntensityRangesSettingsActivity, view: View) {
        activity.criticalAlertMapScreenRadioButton.isChecked = true
        activity.criticalAlertSimpleScreenRadioButton.isChecked = false
        activity.settingsStore.putString(
            "critical_alert_screen",
            "critical_alert_map_screen"
        )
    }

    /**
     * The upgrade request is given the activity itself. The tapped view is not used.
     */
    private fun onCriticalAlertSettingsClicked(activity: IntensityRangesSettingsActivity, view: View) {
        BillingManager.instance.requestUpgrade(this)
    }

    /**
     * Sets the description text, shows the critical-alert section only for "critical_alert", and
     * preselects the stored range. The defaults differ by key: bubbles falls back to
     * all_perceptible_earthquakes, while the other three fall back to only_risk_earthquakes.
     */
    private fun applySettingsType() {
        val settingsType = this.intent.extras?.getString("settings-type")
        if (settingsType != null) {
            when (settingsType) {
                "dnd" -> {
                    this.descriptionTextView.text = "Se ignorará modo silencio en:"
                    // The section is hidden explicitly, so its visibility does not depend on the
                    // layout default for non-critical settings.
                    setCriticalAlertOptionsVisible(false)
                    selectIntensityRange(this.settingsStore.getString("dnd", "only_risk_earthquakes"))
                }
                "critical_alert" -> {
                    this.descriptionTextView.text =
                        "Se activará la alerta crítica en:"
                    // This is called before selectIntensityRange, and it can write
                    // critical_alert_screen for non-premium users even if the user never touches
                    // the screen.
                    setCriticalAlertOptionsVisible(true)

                    selectIntensityRange(
                        this.settingsStore.getString(
                            "critical_alert",
                            "only_risk_earthquakes"
                        )
                    )
                }
                "bubbles" -> {
                    this.descriptionTextView.text =
                        "Se mostrarán avisos flotantes en:"
                    setCriticalAlertOptionsVisible(false)
                    selectIntensityRange(
                        this.settingsStore.getString(
                            "bubbles",
                            "all_perceptible_earthquakes"
                        )
                    )
                }
                "voice_alert" -> {
                    this.descriptionTextView.text = "Escucharás avisos por voz en:"
                    setCriticalAlertOptionsVisible(false)
                    selectIntensityRange(this.settingsStore.getString("voice_alert", "only_risk_earthquakes"))
                }
            }
        }
        else {
            // finish does not end onCreate. The listener setup and the analytics event after this
            // call still run.
            this.finish()
        }
    }

    /**
     * The order here matters: the views must be bound before anything reads them, and the stored
     * values must be applied before the radio listener exists, so that the initial selection is
     * not saved again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_intensity_range_settings)

        this.bindViews()
        this.applySettingsType()

        this.setupRadioGroupListener()
        // A launch event is logged every time the activity is created, including when it has just
        // been told to finish because the extra was missing.
        Analytics.logEvent("sassla_intensity_range_settings_activity_launched", null, this)
    }
}
