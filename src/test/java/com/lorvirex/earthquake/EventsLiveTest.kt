/*
 * Drives the live events fragment from the Firestore document SASSLARealTimeAPI/CurrentEvent and
 * checks the screen after each change. The test saves a user location, writes the document, hosts
 * the fragment in a bare FragmentActivity and waits on the title text. It waits three times: for
 * monitoring, then for an ongoing event with its alert details, then for monitoring again. Each
 * assertion comes only after AppTestSupport.await has seen the expected title, because the
 * document's updates reach the views through the main looper.
 */
package com.lorvirex.earthquake

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.location.LocationStore
import com.google.firebase.firestore.FirebaseFirestore
import com.lorvirex.earthquake.usecases.events.ui.EventsLiveFragment
import com.lorvirex.earthquake.util.Coordinate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The older live map: nothing in the current version opens it, so the test hosts it. */
@RunWith(RobolectricTestRunner::class)
class EventsLiveTest {
    @Before
    fun reset() = AppTestSupport.reset()

    @Test
    fun theLiveMapShowsTheCurrentEventWithItsEtaAndFollowsTheDocument() {
        // The saved Mexico City coordinates are the origin from which the asserted distance and
        // ETA are measured.
        LocationStore.saveLocation(Coordinate(19.4326, -99.1332), "Ciudad de México", "Centro")
        val current = FirebaseFirestore.getInstance().collection("SASSLARealTimeAPI").document("CurrentEvent")
        // The no-event state is written before the fragment attaches, so its first read gives the
        // monitoring title.
        current.set(mapOf("earthquake_now" to false))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, EventsLiveFragment()).commitNow()
        // Reads the text of a TextView anywhere in the activity's view tree by its id.
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        AppTestSupport.await { text(R.id.titleText).takeIf { it == activity.getString(R.string.strings_home__events_none) } }

        // An event starts once the map is live, so its ETA is read the moment it arrives.
        current.set(mapOf("earthquake_now" to true, "earthquake_data" to mapOf("date" to "2024-01-01T10:00:00",
            "timestamp" to System.currentTimeMillis() / 1000, "epicenter" to "Acapulco", "drill" to true,
            "epicenter-intensity" to "FUERTE")))
        // The wait keys on the title changing to ongoing; the alert fields are read only after
        // that.
        AppTestSupport.await { text(R.id.titleText).takeIf { it == activity.getString(R.string.strings_home__events_on_going) } }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.alertLayout).visibility)
        assertEquals("Alert issued by Acapulco de Juárez, Guerrero Costa Central", text(R.id.alertDescriptionText))
        assertEquals("Distance: 294 km", text(R.id.alertDistanceText))
        // The event's timestamp was written as the current second just before the wait, which is
        // what the ETA is read against.
        assertEquals("84s", text(R.id.etaText))
        assertEquals("FUERTE", text(R.id.alertIntensityText))

        // The event ends: the live listener takes the map back to monitoring.
        current.set(mapOf("earthquake_now" to false), com.google.firebase.firestore.SetOptions.merge())
        AppTestSupport.await { text(R.id.titleText).takeIf { it == activity.getString(R.string.strings_home__events_none) } }
        // Ending the event also hides the alert panel that was visible before.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.alertLayout).visibility)
    }
}
