/*
 * Shows one TalnovikEvent, read from the launching intent, as plain text in a bare TextView that
 * fills the screen.
 */
package com.lorvirex.earthquake.usecases.events.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvirex.earthquake.usecases.common.TalnovikEvent

/** The last Talnovik alert that the live map's card opens (EVENT_EXTRA): its source, date and link. */
class EventsTalnovikActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val event = intent.getParcelableExtra<TalnovikEvent>("com.lorvirex.earthquake.usecases.events.ui.EVENT_EXTRA")
        setContentView(TextView(this).apply {
            // Absent fields are dropped rather than left blank: source "A", no date and link "L"
            // give two lines, and a missing extra gives an empty screen.
            text = listOfNotNull(event?.source, event?.date, event?.link).joinToString("\n")
        })
    }
}
