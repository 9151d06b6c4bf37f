/*
 * Hosts the events fragments in a plain AppCompatActivity and checks them against Firestore data
 * seeded before the fragment attaches. The list test seeds two EarthquakeRecords/Mixed/Events
 * documents and expects their rows newest first. The alerts test works through a chain of steps.
 * It signs in anonymously and seeds one SASSLARealTimeAPI/Events/Log entry. It clicks that row to
 * start EventsAlertActivity, then rebuilds that activity from the started intent. It chooses an
 * intensity in the report sheet, then reads back the felt report stored under the user's
 * IntensityReports with the alert's document id.
 */
package com.lorvirex.earthquake

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorvirex.earthquake.usecases.events.ui.AlertsListFragment
import com.lorvirex.earthquake.usecases.events.ui.EventsAlertActivity
import com.lorvirex.earthquake.usecases.events.ui.EventsListFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Older events screens: nothing in the current version opens them, so the test hosts them. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    @Before
    fun reset() = AppTestSupport.reset()

    /**
     * commitNow adds the fragment synchronously, so its views can be found as soon as this
     * returns.
     */
    private fun host(fragment: Fragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun rows(list: RecyclerView): List<String> {
        // MeasureSpec 0 is UNSPECIFIED, and the fixed 1080 by 1920 layout makes the RecyclerView
        // bind and attach its rows. Without this step childCount stays 0 even when the adapter has
        // items.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Each row's label is read from android.R.id.text1, so the row layout must hold a TextView
        // with that id.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() }
    }

    @Test
    fun theEventsListShowsTheSeededEventsNewestFirst() {
        val events = FirebaseFirestore.getInstance().collection("EarthquakeRecords").document("Mixed").collection("Events")
        events.document("e1").set(mapOf("timestamp" to 100L, "magnitude" to 5.2, "locality" to "Pinotepa Nacional, Oax."))
        events.document("e2").set(mapOf("timestamp" to 200L, "magnitude" to 4.1, "locality" to "Acapulco, Gro."))
        val activity = host(EventsListFragment())
        val list = activity.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        // Waits for the adapter to hold both documents before laying out, since Firestore delivers
        // them asynchronously.
        AppTestSupport.await { list.adapter!!.itemCount.takeIf { it == 2 } }

        // e2 has timestamp 200 and e1 has 100, so e2 comes first. Each row reads as "M", the
        // magnitude and then the locality.
        assertEquals(listOf("M 4.1 Acapulco, Gro.", "M 5.2 Pinotepa Nacional, Oax."), rows(list))
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun theAlertScreenOpenedFromTheAlertsListSavesAFeltReport() {
        FirebaseAuth.getInstance().signInAnonymously()
        // The uid is read right after anonymous sign-in; the report is later looked up under
        // Users/<uid>.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The timestamp is in seconds and set to now, so the seeded alert is current.
        val now = System.currentTimeMillis() / 1000
        FirebaseFirestore.getInstance().collection("SASSLARealTimeAPI").document("Events").collection("Log").document("a1")
            .set(mapOf("epicenter" to "Pinotepa", "date" to "2024-01-01 10:00:00", "timestamp" to now, "epicenter-intensity" to "FUERTE"))
        val host = host(AlertsListFragment())
        val list = host.findViewById<RecyclerView>(R.id.alertsList)
        AppTestSupport.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        // Laying out the list gives it child 0, which the next line clicks.
        rows(list)
        list.getChildAt(0).performClick()

        // The click starts an activity from the host. Its intent is taken from the shadow and used
        // to build EventsAlertActivity for real.
        val screen = Robolectric.buildActivity(EventsAlertActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.reportButton).performClick()
        // The report sheet appears after the button's click is handled. The wait holds until the
        // fragment found by the activity's tag is a DialogFragment.
        val sheet = AppTestSupport.await { screen.supportFragmentManager.findFragmentByTag(EventsAlertActivity.ALERTS_REPORT_CREATION_FRAGMENT_TAG) as? DialogFragment }
        val sheetView = sheet.requireView() as android.view.ViewGroup
        // Every direct child of the sheet's root view is cast to MaterialButton, so the sheet's
        // root must hold only buttons.
        val buttons = (0 until sheetView.childCount).map { sheetView.getChildAt(it) as MaterialButton }
        // Nine labels are expected, in order, from MUY LIGERO up to EXTREMO.
        assertEquals(listOf("MUY LIGERO", "LIGERO", "MODERADO", "MODERADO FUERTE", "FUERTE", "MUY FUERTE", "VIOLENTO", "MUY VIOLENTO", "EXTREMO"),
            buttons.map { it.text.toString() })
        buttons.first { it.text == "MUY FUERTE" }.performClick()
        // The reported message becoming visible is taken as the sign that the save has finished.
        AppTestSupport.await { screen.findViewById<View>(R.id.reportedMessage).takeIf { it.visibility == View.VISIBLE } }

        // The report's document id is the alert's id, a1, under the signed-in user. get().result
        // reads the local copy that was just written.
        val report = FirebaseFirestore.getInstance().collection("Users").document(uid).collection("IntensityReports").document("a1").get().result
        assertEquals(true, report.get("felt"))
        assertEquals("MUY FUERTE", report.get("max-intensity"))
    }
}
