/*
 * Shows the smart-home layout and logs a launch event to analytics each time the activity is
 * created; it binds no views and keeps no state.
 */
package com.lorvirex.earthquake

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import common.Analytics

/**
 * Pantalla de Casa Inteligente.
 */
class SmartHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(/* savedInstanceState= */ savedInstanceState)

        setContentView(R.layout.activity_smart_home)

        Analytics.AnalyticsEvents.logEvent("sassla_smart_home_activity_launched", null, /* activity= */ this)
    }
}
