/*
 * Drives the app's community screens through Robolectric against Firebase Auth and Firestore,
 * checking both what the screens show and what the database holds afterwards. Helpers sign a user
 * in, build whichever activity an intent names, and turn slash-separated paths into document
 * references. With them a test can seed a document, act through the UI, then read the same path
 * back. Tests wait with AppTestSupport.await on a block that yields null, through takeIf, until
 * the expected state appears.
 */
package com.lorvirex.earthquake

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.preferences.PreferenceStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.sun.net.httpserver.HttpServer
import common.BillingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/** Oldest version: social alerts, comments and the old premium screens. */
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    @Before
    fun reset() = AppTestSupport.reset()

    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Reads currentUser straight after the sign-in call, so it relies on sign-in having taken
     * effect by the time the call returns; otherwise the !! throws.
     */
    private fun signIn(): String {
        FirebaseAuth.getInstance().signInAnonymously()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /**
     * The intent must carry an explicit component, and asSubclass throws if the named class is not
     * an Activity; setup() takes the activity through create, start and resume.
     */
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /**
     * The "events" type and the post id match the Comments/events/<post> paths that the tests
     * later read back.
     */
    private fun commentsOf(post: String): Activity {
        val intent = Intent(app, CommentsActivity::class.java).putExtra("post-type", "events").putExtra("post-id", post)
        val screen = start(intent)
        // Loading counts as finished once the progress indicator is GONE; until then takeIf yields
        // null and await keeps waiting.
        AppTestSupport.await { screen.findViewById<View>(R.id.CommentsProgressIndicator).takeIf { it.visibility == View.GONE } }
        return screen
    }

    /** The stand-in answers at once: the task is complete when it comes back. */
    private fun ref(path: String): DocumentReference {
        // Parts alternate collection and document, so a path needs an even count:
        // "Comments/events/p2/Summary/List/c1" gives Comments→events, then p2→Summary and List→c1,
        // while "Users/<uid>" has two parts and the loop never runs.
        val parts = path.split("/")
        var ref = db.collection(parts[0]).document(parts[1])
        for (i in 2 until parts.size step 2) ref = ref.collection(parts[i]).document(parts[i + 1])
        return ref
    }

    private fun doc(path: String): DocumentSnapshot = ref(path).get().result

    @Test
    fun aPostedCommentShowsInTheListWithTheCountRaised() {
        signIn()
        val comments = commentsOf("p1")
        comments.findViewById<View>(R.id.CommentsAddButton).performClick()
        // Robolectric only records the activity the add button starts, so the test builds that
        // comment editor itself from the recorded intent.
        val create = start(shadowOf(comments).nextStartedActivity)
        create.findViewById<EditText>(R.id.CreateCommentEditText).setText("Se sintió fuerte")
        create.findViewById<View>(R.id.CreateCommentSendImageView).performClick()
        // The editor finishing marks that the send has completed.
        AppTestSupport.await { create.isFinishing.takeIf { it } }

        // The counter and list are read from the list screen that stayed open, so that screen must
        // pick up the new comment without being reopened.
        assertEquals("1", comments.findViewById<TextView>(R.id.CommentsCounterToolBarTextView).text.toString())
        val list = comments.findViewById<ListView>(R.id.CommentsListView)
        assertEquals("Se sintió fuerte", (list.adapter.getItem(0) as common.Comment).body)
        // The post's Summary document keeps the comment count.
        assertEquals(1L, doc("Comments/events/p1/Summary").getLong("count"))
    }

    @Test
    fun aLikeAndAnUnlikeChangeTheCountBackAndAReplyShowsUnderItsComment() {
        val uid = signIn()
        val path = "Comments/events/p2/Summary/List/c1"
        // Seeds a complete comment owned by the signed-in user, with every counter at zero so the
        // later values of 1 and 0 are exact.
        ref(path).set(mapOf("body" to "¿Lo sintieron?", "date" to "2024-01-01 10:00:00", "dislikes" to 0L,
            "id" to "c1", "likes" to 0L, "replies" to 0L, "public" to true, "reported" to false,
            "timestamp" to 1L, "uid" to uid, "report_count" to 0L))
        val comments = commentsOf("p2")
        val list = comments.findViewById<ListView>(R.id.CommentsListView)
        // Tapping row 0 opens the replies screen for the seeded comment.
        list.performItemClick(null, 0, 0)
        val replies = start(shadowOf(comments).nextStartedActivity)
        val likes = replies.findViewById<TextView>(R.id.CommentLikeCountTextView)

        replies.findViewById<View>(R.id.CommentLikeButton).performClick()
        // The first tap is a like: the test waits for Firestore's likes to reach 1, then checks
        // the on-screen count and the per-user marker under Users/<uid>/LikedComments.
        AppTestSupport.await { doc(path).getLong("likes")?.takeIf { it == 1L } }
        assertEquals("1", likes.text.toString())
        assertEquals(true, doc("Users/$uid/LikedComments/c1").get("liked"))
        replies.findViewById<View>(R.id.CommentLikeButton).performClick()
        // A second tap on the same button takes the count back to 0.
        AppTestSupport.await { doc(path).getLong("likes")?.takeIf { it == 0L } }
        assertEquals("0", likes.text.toString())

        replies.findViewById<EditText>(R.id.CommentRepliesEditText).setText("Sí, en Oaxaca")
        replies.findViewById<View>(R.id.CommentRepliesSendImageView).performClick()
        val replyList = replies.findViewById<ListView>(R.id.CommentRepliesListView)
        // Waits for the reply list to hold one item before checking its body, the toolbar counter
        // and the comment's replies field.
        AppTestSupport.await { replyList.adapter.count.takeIf { it == 1 } }
        assertEquals("Sí, en Oaxaca", (replyList.adapter.getItem(0) as common.Comment).body)
        assertEquals("1", replies.findViewById<TextView>(R.id.CommentRepliesCounterToolBarTextView).text.toString())
        assertEquals(1L, doc(path).getLong("replies"))
    }

    @Test
    fun socialAlertsOnWritesTheUserDocumentAndTheLocalFlagAndShowsTheCities() {
        val uid = signIn()
        val social = Robolectric.buildActivity(SocialActivity::class.java).setup().get()
        social.findViewById<View>(R.id.SocialAlertsStatusSwitch).performClick()
        // The switch is judged done once the local preference turns true; the user document is
        // read only after that.
        AppTestSupport.await { PreferenceStore.getBoolean("social_alerts_enabled", false).takeIf { it } }

        // Both casts throw if linked_accounts or alerts_settings is missing from the user
        // document.
        val settings = (doc("Users/$uid").get("linked_accounts") as Map<*, *>)["alerts_settings"] as Map<*, *>
        assertEquals(true, settings["enabled"])
        assertEquals("Activado", social.findViewById<TextView>(R.id.SocialAlertsStatusTextView).text.toString())
        val chips = social.findViewById<ViewGroup>(R.id.SocialAlertsSettingsCitiesChipGroup)
        // Eight city chips come first, and the edit chip is the group's last child.
        assertEquals(listOf("Ciudad de México", "Acapulco", "Chilpancingo", "Guadalajara", "Morelia", "Oaxaca", "Puebla", "Veracruz", "Editar ciudades"),
            (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun aFreshAlertIsSentToEachLinkedNetworkThroughItsProvider() {
        signIn()
        // Preferences are seeded directly, so the sender sees alerts on and one provider in its
        // semicolon-terminated list.
        PreferenceStore.putBoolean("social_alerts_enabled", true)
        PreferenceStore.putString("social_alerts_providers", "twitter;")
        // A blocking queue, because the handler runs on the server's thread while the test polls
        // from its own; poll returns null while empty, which keeps await waiting.
        val asked = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free loopback port; the handler records each request path
        // and answers 200 with the two-byte body "{}", matching the length sent in the headers.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            asked.add(exchange.requestURI.path)
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        // Points the social.url property at this local server so the request the sender makes can
        // be seen here.
        System.setProperty("social.url", "http://127.0.0.1:${server.address.port}")
        try {
            // The alert date is the current local time, without a zone, so the alert counts as
            // fresh.
            val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
            val intent = Intent("com.lorvirex.earthquake.send").setClass(app, SocialSender::class.java)
                .putExtra("alert-date", now).putExtra("alert-drill", false)
            // Flags 0 and start id 1 deliver the intent as a started service would receive it.
            Robolectric.buildService(SocialSender::class.java, intent).create().startCommand(0, 1)
            // One request is expected, its path named after the single linked provider.
            assertEquals("/twitter", AppTestSupport.await { asked.poll() })
        } finally {
            server.stop(0)
            System.clearProperty("social.url")
        }
    }

    @Test
    fun theOldAccountScreenSavesANewName() {
        val auth = FirebaseAuth.getInstance()
        // Creates an email account and gives it a display name, so the account screen opens on an
        // existing name that the save must replace.
        auth.createUserWithEmailAndPassword("ana@example.com", "secreto1")
        auth.currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Ana").build())
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        account.findViewById<EditText>(R.id.accountUserNameTextInput).setText("Ana María")
        account.findViewById<View>(R.id.accountSaveButton).performClick()
        // The screen finishing marks the save as done; the new name is then read back from Auth.
        AppTestSupport.await { account.isFinishing.takeIf { it } }

        assertEquals("Ana María", auth.currentUser!!.displayName)
    }

    @Test
    fun anOldPremiumPurchaseLeavesTheUserUnpaid() {
        // Reaches the plans screen through the intent the detail screen's buy button fires, then
        // taps both plan buttons.
        val detail = Robolectric.buildActivity(PremiumDetailActivity::class.java).setup().get()
        detail.findViewById<View>(R.id.PremiumBuyButton).performClick()
        val plans = start(shadowOf(detail).nextStartedActivity)
        plans.findViewById<View>(R.id.PremiumAnualBuyButton).performClick()
        plans.findViewById<View>(R.id.PremiumMensualBuyButton).performClick()

        // After both taps the user is still not premium, the detail screen stays open and the
        // plans screen starts no further activity.
        assertFalse(BillingManager.instance.isPremium(app))
        assertFalse(detail.isFinishing)
        assertTrue(shadowOf(plans).nextStartedActivity == null)
    }
}
