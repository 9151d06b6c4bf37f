/*
 * Lets the user switch between always-monitoring mode and simple mode. The choice is stored as the
 * "always_monitoring_mode_enabled" preference, which defaults to true. Each mode's card and radio
 * button run the same handler. That handler saves the preference, sets both radios, restarts
 * monitoring through SasslaApp, registers or unregisters the network receiver, starts the monitor
 * service and logs the change. Tapping the mode that is already active repeats the whole sequence.
 */
package com.lorvirex.earthquake

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import com.google.android.material.card.MaterialCardView
import common.Analytics
import app.preferences.PreferenceStore

class KeepAliveActivity : AppCompatActivity() {
    private lateinit var backArrow: ImageView
    private lateinit var alwaysMonitoringCard: MaterialCardView
    private lateinit var alwaysMonitoringRadio: RadioButton
    private lateinit var simpleModeCard: MaterialCardView
    private lateinit var simpleModeRadio: RadioButton
    /**
     * The shared preference object, not an instance per activity.
     */
    private val prefs = PreferenceStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keep_alive)
        initViews()
    }

    private fun initViews() {
        backArrow = findViewById(R.id.KeepAliveActivityToolBarBackArrow)
        alwaysMonitoringCard = findViewById(R.id.KeepAliveActivityAlwaysMonitoringModeCardView)
        alwaysMonitoringRadio = findViewById(R.id.KeepAliveActivityAlwaysMonitoringModeRadioButton)
        simpleModeCard = findViewById(R.id.KeepAliveActivitySimpleModeCardView)
        simpleModeRadio = findViewById(R.id.KeepAliveActivitySimpleModeRadioButton)

        backArrow.setOnClickListener { finish() }

        updateModeSelection()
    }

    /**
     * These lambdas are created with the activity but touch the lateinit radios only when invoked.
     * That happens after initViews has assigned the radios. Simple mode differs from
     * always-monitoring mode only in the stored value, the receiver call and the logged "enabled"
     * value.
     */
    private val onSimpleModeSelected: () -> Unit = {
        prefs.putBoolean("always_monitoring_mode_enabled", false)
        simpleModeRadio.isChecked = true
        alwaysMonitoringRadio.isChecked = false
        SasslaApp.startMonitoring()
        SasslaApp.unregisterNetworkReceiver()
        SasslaApp.startMonitorService()
        Analytics.logEvent(
            "sassla_app_settings_app_mode_changed",
            mapOf("enabled" to "false"),
            this@KeepAliveActivity
        )
    }

    /**
     * Registers the network receiver before the monitor service starts.
     */
    private val onAlwaysMonitoringSelected: () -> Unit = {
        prefs.putBoolean("always_monitoring_mode_enabled", true)
        simpleModeRadio.isChecked = false
        alwaysMonitoringRadio.isChecked = true
        SasslaApp.startMonitoring()
        SasslaApp.registerNetworkReceiver()
        SasslaApp.startMonitorService()
        Analytics.logEvent(
            "sassla_app_settings_app_mode_changed",
            mapOf("enabled" to "true"),
            this@KeepAliveActivity
        )
    }

    private fun updateModeSelection() {
        // With no stored value, always-monitoring mode is shown as selected.
        val alwaysMonitoringEnabled = prefs.getBoolean("always_monitoring_mode_enabled", true)
        if (alwaysMonitoringEnabled) {
            simpleModeRadio.isChecked = false
            alwaysMonitoringRadio.isChecked = true
        } else {
            simpleModeRadio.isChecked = true
            alwaysMonitoringRadio.isChecked = false
        }

        // Card and radio of each mode share one handler, so tapping either one has the same
        // effect.
        alwaysMonitoringCard.setOnClickListener { onAlwaysMonitoringSelected() }
        alwaysMonitoringRadio.setOnClickListener { onAlwaysMonitoringSelected() }
        simpleModeCard.setOnClickListener { onSimpleModeSelected() }
        simpleModeRadio.setOnClickListener { onSimpleModeSelected() }
    }
}
