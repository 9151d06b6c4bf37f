/*
 * Shows one comment with its newest replies and lets the signed-in user post a reply, like the
 * comment, and delete or report it, keeping Firestore counters in step. onCreate resets the shared
 * companion state, registers this instance as listener, wires the views in initViews and only then
 * validates the intent extras in readIntentExtras, which binds the header and starts loadReplies.
 * Loaded replies go into the companion comments list, which the list adapter reads directly, and
 * each is enriched by a chained like-state read and author read before the list is refreshed. Each
 * write (reply, like, report, delete) first stores a document and then runs a transaction that
 * adjusts a counter, logging an analytics event when that transaction fails.
 */
package com.lorvirex.earthquake

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.firestore
import common.Analytics
import common.Comment
import common.CommentAuthor
import common.CommentRepliesAdapter
import common.CommentsAdapter
import common.IntensityCalculator

/**
 * Also serves as the CommentsAdapter callback target: onItemAdded and onItemRemoved refresh the
 * list and move the local reply count of the main comment.
 */
class CommentRepliesActivity : AppCompatActivity(), CommentsAdapter {
    companion object {
        /**
         * Prefix put in front of every println in this class, so console output from this screen
         * can be filtered by it.
         */
        val logTag = "SASSLA "+"CommentRepliesActivity: "

        /**
         * Process-wide list shared by every instance of this activity; the same object is handed
         * to CommentRepliesAdapter in initViews, so adding to or clearing it changes what the list
         * shows once notifyDataSetChanged runs. clearState empties it in both onCreate and
         * onDestroy.
         */
        val comments: MutableList<Comment> = ArrayList()

        /**
         * Points at the live activity from onCreate until clearState resets it to null; the
         * private setter means only this class can assign it.
         */
        var listener: CommentsAdapter?=null
            private set
    }

    private lateinit var listAdapter: CommentRepliesAdapter

    /**
     * The comment whose replies are shown. It is set only in readIntentExtras after all three
     * extras pass their checks, and most methods dereference it with !!, so they must not run
     * before that point.
     */
    private var mainComment: Comment?=null

    private var inputMethodManager: InputMethodManager?=null

    /**
     * First path segment under the Comments collection; every Firestore path built here
     * dereferences it with !!.
     */
    private var postType: String?=null

    /**
     * Second path segment, the collection holding the post's Summary document and its List of
     * comments.
     */
    private var postId: String?=null

    /**
     * True from the start of publishReply until the reply is published or fails; onBackPressed
     * ignores the back key while it holds.
     */
    private var sending: Boolean=false

    /**
     * Cleared when a like toggle starts and set back inside the saveLike callback, so taps made
     * before the write finishes are ignored.
     */
    private var likeButtonAvailable: Boolean=true

    /**
     * Supplies the new reply's timestamp and date in onSendClicked and the relative age text in
     * bindComment.
     */
    private val timeFormatter: IntensityCalculator = IntensityCalculator()

    private val firebaseAuth: FirebaseAuth = Firebase.auth

    private val firestore: FirebaseFirestore = Firebase.firestore

    private lateinit var toolBarImageView: ImageView

    private lateinit var counterToolBarTextView: TextView

    private lateinit var userImageView: ImageView

    private lateinit var preTitleTextView: TextView

    private lateinit var verifiedImageView: ImageView

    private lateinit var bodyTextView: TextView

    private lateinit var likeButton: LinearLayout

    private lateinit var likeImageView: ImageView

    private lateinit var likeCountTextView: TextView

    private lateinit var repliesCountTextView: TextView

    private lateinit var detailButton: MaterialButton

    private lateinit var moreImageView: ImageView

    private lateinit var editText: EditText

    private lateinit var sendImageView: ImageView

    private lateinit var progressIndicator: CircularProgressIndicator

    private lateinit var listView: ListView

    private lateinit var mainProgressIndicator: CircularProgressIndicator

    /**
     * Only the delete item does anything; its confirm dialog routes to deleteComment through
     * onDeleteConfirmed. Returning true marks every click on this menu as consumed.
     */
    private fun onOwnerMenuItemClickInternal(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.CommentDeleteComment->{
                MaterialAlertDialogBuilder(this)
                    .setTitle("¿Eliminar comentario?")
                    .setMessage("Esta acción no se puede deshacer")
                    .setNegativeButton("Cancelar",null)
                    .setPositiveButton("Eliminar") { dialog: DialogInterface, which: Int ->
                        onDeleteConfirmed(dialog,which)
                    }
                    .show()
            }
        }

        return true
    }

    /**
     * Shown to users who do not own the comment; confirming the dialog leads to reportComment
     * through onReportConfirmed.
     */
    private fun onMoreMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.CommentReportComment->{
                MaterialAlertDialogBuilder(this)
                    .setTitle("¿Denunciar comentario?")
                    .setMessage("¿Estás seguro que quieres reportar este comentario por abuso y/o spam?")
                    .setNegativeButton("Cancelar",null)
                    .setPositiveButton("Denunciar") { dialog: DialogInterface, which: Int ->
                        onReportConfirmed(dialog,which)
                    }
                    .show()
            }
        }

        return true
    }

    /**
     * Bridges the dialog's positive button to deleteComment, which repeats the ownership check.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        deleteComment()
    }

    /**
     * Bridges the dialog's positive button to reportComment, which repeats the non-owner check.
     */
    private fun onReportConfirmed(dialog: DialogInterface, which: Int) {
        reportComment()
    }

    /**
     * Reads mainComment's likes, so callers change the count first and then call this to show it.
     */
    private fun setLikeCountText(textView: TextView) {
        textView.text = mainComment!!.likes.toString()
    }

    /**
     * A zero or negative count is shown as "0", for example replies -1 shows "0" while replies 4
     * shows "4".
     */
    private fun updateRepliesCounter() {
        val comment: Comment = mainComment!!

        if (comment.replies>0) {
            counterToolBarTextView.text = comment.replies.toString()
        } else {
            counterToolBarTextView.text = 0.toString()
        }
    }

    /**
     * The send icon starts hidden and then follows the text: "   " hides it and "a" shows it.
     * Because onReplyPublished calls setText(""), this watcher fires again and hides the icon
     * right after that method made it visible.
     */
    private fun setupInputWatcher() {
        sendImageView.visibility = View.GONE

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val blank: Boolean
                val sequence: CharSequence?

                sequence = s

                blank = (sequence == null || sequence.isBlank())

                if (blank) {
                    sendImageView.visibility = View.GONE
                } else {
                    sendImageView.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * The click listener is attached only if a user is signed in when initViews runs; signing in
     * later does not attach it.
     */
    private fun setupSendClick() {
        if (! (firebaseAuth.currentUser == null)) {
            sendImageView.setOnClickListener{ view->
                onSendClicked(view)
            }
        }
    }

    /**
     * Blank input does nothing; more than 1000 characters (counted as the Editable's length) only
     * shows a toast, and exactly 1000 is accepted.
     */
    private fun onSendClicked(view: View) {
        if (! editText.text.isNullOrBlank()) {
            if (editText.text.length<=1000) {
                val reply: Comment
                val timestamp: Long = timeFormatter.currentTimestamp()
                val date: String = timeFormatter.currentDate()
                val body: String = editText.text.toString()
                val uid: String = firebaseAuth.currentUser!!.uid
                // Built from uid and timestamp joined by a semicolon, for example uid "u1" and
                // timestamp 42 give "u1;42". publishReply also uses it as the reply's document id,
                // so two sends with the same uid and timestamp target one document and merge into
                // it.
                val id: String = firebaseAuth.currentUser!!.uid+";"+timestamp

                // Positional arguments in the same order onRepliesLoaded uses: zero likes,
                // dislikes and replies, reported false, public true and a report count of 0, so
                // the new reply passes the public filter of loadReplies.
                reply = Comment(body,uid,timestamp,date,0,0,0,id,false,true,0)

                // Falls back when the signed-in account has no display name set.
                reply.displayName = firebaseAuth.currentUser?.displayName ?: ""

                publishReply(reply)
            } else {
                Toast.makeText(this,"Puedes publicar máximo 1000 caracteres.",Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the author can delete; the comment document is removed first and the counter
     * transaction runs only after that succeeds. If the delete fails, counters stay untouched and
     * the screen stays open.
     */
    private fun deleteComment() {
        if (! (firebaseAuth.currentUser == null)) {
            if (firebaseAuth.currentUser!!.uid == mainComment!!.uid) {
                firestore.collection("Comments")
                    .document(postType!!)
                    .collection(postId!!)
                    .document("Summary")
                    .collection("List")
                    .document(mainComment!!.id)
                    .delete()
                    .addOnSuccessListener {
                        runDeleteTransaction()
                    }
                    .addOnFailureListener { exception: Exception ->
                        onDeleteFailed(exception)
                    }
            }
        }
    }

    /**
     * Decrements the post-level count once the comment document is gone, for example count 7
     * becomes 6; a missing count is written as 0 through a merge. Both the success and failure
     * paths remove the comment from the previous list and close this screen.
     */
    private fun runDeleteTransaction() {
        println("$logTag"+"Se eliminó comentario: "+mainComment!!.date)
        println("$logTag"+"Preparando transacción...")

        firestore.runTransaction { transaction: Transaction ->
            val documentReference: DocumentReference
            val documentSnapshot: DocumentSnapshot
            val summaryMap: MutableMap<String,Long>
            val reports: Long?

            // Post-level summary holding the comment count
            documentReference = firestore.collection("Comments")
                .document(postType!!)
                .collection(postId!!)
                .document("Summary")

            // Firestore transactions need their reads before their writes, and the block may be
            // rerun if the document changes meanwhile, so it touches data only through the
            // transaction object.
            documentSnapshot = transaction.get(documentReference)

            summaryMap = HashMap<String,Long>()

            reports = documentSnapshot.getLong("count")

            if (reports!=null) {
                transaction.update(documentReference,"count",reports-1)
            } else {
                summaryMap["count"]=0

                transaction.set(documentReference,summaryMap,SetOptions.merge())
            }

            // The transaction's result value; the listeners below ignore it.
            null
        }
            .addOnSuccessListener {
                println("$logTag"+"Se terminó transacción.")

                // Runs before finish so the comments list behind this screen no longer shows the
                // deleted comment.
                removeFromList()

                Toast.makeText(this,"Se eliminó tu comentario",Toast.LENGTH_SHORT).show()

                finish()
            }
            .addOnFailureListener { exception: Exception ->
                onDeleteTransactionFailed(exception)
            }
    }

    /**
     * The comment document is already deleted, so a failed counter update still treats the
     * deletion as done: it logs an analytics event with the ids and the error text ("none" when
     * the exception has no message), removes the item and closes.
     */
    private fun onDeleteTransactionFailed(exception: Exception) {
        val params: Array<Pair<String,String>>
        val sink: Analytics.AnalyticsSink
        val event: String
        val errorMessage: String

        println("$logTag"+"Error al terminar transacción: "+exception.localizedMessage)

        sink = Analytics.AnalyticsSink
        event = "sassla_comments_summary_failed_transaction"

        removeFromList()

        errorMessage = exception.localizedMessage ?: "none"

        params = arrayOf(Pair("comment-id", mainComment!!.id)
            ,Pair("post-type", postType!!)
            ,Pair("post-id", postId!!)
            ,Pair("error", errorMessage))

        sink.logEvent(event,params.toMap(), this)

        Toast.makeText(this,"Se eliminó tu comentario",Toast.LENGTH_SHORT).show()

        finish()
    }

    private fun onDeleteFailed(exception: Exception) {
        println("$logTag"+"Error al eliminar comentario: "+exception.localizedMessage)

        Toast.makeText(this,"Ocurrió un error al eliminar comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()
    }

    /**
     * Linear search by id in CommentsActivity.comments that stops at the first match; with no
     * match the list and its listener are left untouched.
     */
    private fun removeFromList() {
        var removeIndex: Int
        var id: String

        removeIndex = -1

        for ((index, value) in CommentsActivity.comments.withIndex()) {
            id = value.id

            if (id==mainComment!!.id) {
                removeIndex = index

                break
            }
        }

        if (removeIndex>=0) {
            CommentsActivity.comments.removeAt(removeIndex)

            CommentsActivity.listener?.onItemRemoved()
        }
    }

    /**
     * Undoes the locking done in publishReply, then appends the reply to the end of the shared
     * list, after the loaded replies which arrived newest first. onItemAdded refreshes the adapter
     * and raises the local reply count.
     */
    private fun onReplyPublished(comment: Comment) {
        sending = false

        sendImageView.visibility = View.VISIBLE

        progressIndicator.visibility = View.GONE

        editText.isEnabled = true

        editText.setText("")

        comments.add(comment)

        onItemAdded()

        Toast.makeText(this,"Respuesta publicada",Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads the author's public profile document under Users; the result reaches onComplete
     * through onAuthorLoaded or onAuthorFailed.
     */
    private fun fetchAuthor(comment: Comment, onComplete: (CommentAuthor?) -> Unit) {
        if (!(firebaseAuth.currentUser == null)) {
            firestore.collection("Users")
                .document(comment.uid)
                .collection("Public")
                .document("UserData")
                .get()
                .addOnSuccessListener { documentSnapshot: DocumentSnapshot? ->
                    onAuthorLoaded(onComplete,documentSnapshot)
                }
                .addOnFailureListener { exception: Exception ->
                    onAuthorFailed(onComplete,exception)
                }
        }
    }

    /**
     * Needs display_name to be a String; a non-Boolean verified becomes false. For example
     * display_name 5 with verified true yields null, because the name fails the type check. A
     * missing snapshot or document also yields null, and the caller then keeps the reply's own
     * name and flag.
     */
    private fun onAuthorLoaded(onComplete: (CommentAuthor?) -> Unit, snapshot: DocumentSnapshot?) {
        if (snapshot!=null) {
            if (snapshot.exists()) {
                val displayNameData: String?
                val verifiedData: Boolean
                var nameField: Any?
                var verifiedField: Any?

                nameField = snapshot.get("display_name")

                displayNameData = if (nameField is String) {
                    nameField
                } else {
                    null
                }

                verifiedField = snapshot.get("verified")

                verifiedData = if (verifiedField is Boolean) {
                    verifiedField
                } else {
                    false
                }

                if (displayNameData!=null) {
                    onComplete(CommentAuthor(displayNameData,verifiedData))
                } else {
                    onComplete(null)
                }
            } else {
                onComplete(null)
            }
        } else {
            onComplete(null)
        }
    }

    /**
     * Failure is reported as a null author so the caller still counts this reply as finished.
     */
    private fun onAuthorFailed(onComplete: (CommentAuthor?) -> Unit, exception: Exception) {
        println("$logTag"+"Error al obtener autor: "+exception.localizedMessage)

        onComplete(null)
    }

    /**
     * Reads the current user's LikedComments entry for the given comment id; when no one is signed
     * in it answers 0 at once without a network call.
     */
    private fun fetchLikeState(comment: Comment, onComplete: (Long) -> Unit) {
        if (!(firebaseAuth.currentUser == null)) {
            firestore.collection("Users")
                .document(firebaseAuth.currentUser!!.uid)
                .collection("LikedComments")
                .document(comment.id)
                .get()
                .addOnSuccessListener { documentSnapshot: DocumentSnapshot? ->
                    onLikeStateLoaded(onComplete,documentSnapshot)
                }
                .addOnFailureListener { exception: Exception ->
                    onLikeStateFailed(onComplete,exception)
                }
        } else {
            onComplete(0L)
        }
    }

    /**
     * Because saveLike(false) stores null rather than false, a comment unliked through this screen
     * later reads back as 0, not 2.
     */
    private fun onLikeStateLoaded(onComplete: (Long) -> Unit, snapshot: DocumentSnapshot?) {
        if (snapshot!=null) {
            if (snapshot.exists()) {
                val likeData: Boolean?
                var likeField: Any?

                likeField = snapshot.get("liked")

                likeData = if (likeField is Boolean) {
                    likeField
                } else {
                    null
                }

                // 0: nothing stored, 1: liked, 2: stored as not liked
                if (likeData!=null) {
                    onComplete(if (likeData) 1L else 2L)
                } else {
                    onComplete(0L)
                }
            } else {
                onComplete(0L)
            }
        } else {
            onComplete(0L)
        }
    }

    /**
     * A failed read is treated as nothing stored, so the reply still counts toward the loader's
     * total.
     */
    private fun onLikeStateFailed(onComplete: (Long) -> Unit, exception: Exception) {
        println("$logTag"+"Error al obtener estado de like: "+exception.localizedMessage)

        onComplete(0L)
    }

    /**
     * All three extras must be present with the right types; any missing one shows the same toast
     * and closes the screen before bindComment or loadReplies run.
     */
    private fun readIntentExtras() {
        val extras: Bundle?
        val mainSummary: Comment?
        val postId: String?
        val postType: String?

        extras = intent.extras

        if (extras!=null) {
            // The as? cast turns any other Parcelable, or a missing one, into null, which then
            // takes the error branch.
            mainSummary = extras.getParcelable<Parcelable>("main-comment") as? Comment

            postId = extras.get("main-post-id") as? String

            postType = extras.get("main-post-type") as? String

            if (!(mainSummary == null)) {
                if (postId!=null) {
                    if (postType!=null) {
                        this.mainComment = mainSummary

                        this.postId = postId

                        this.postType = postType

                        bindComment()

                        loadReplies()
                    } else {
                        Toast.makeText(this,"Ocurrió un error al obtener la información del comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()

                        finish()
                    }
                } else {
                    Toast.makeText(this,"Ocurrió un error al obtener la información del comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()

                    finish()
                }
            } else {
                Toast.makeText(this,"Ocurrió un error al obtener la información del comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()

                finish()
            }
        } else {
            Toast.makeText(this,"Ocurrió un error al obtener la información del comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()

            finish()
        }
    }

    /**
     * Requests at most 20 public replies under the main comment, newest timestamp first. When no
     * one is signed in it hides the loader, asks the user to sign in again and closes.
     */
    private fun loadReplies() {
        if (!(firebaseAuth.currentUser == null)) {
            firestore.collection("Comments")
                .document(postType!!)
                .collection(postId!!)
                .document("Summary")
                .collection("List")
                .document(mainComment!!.id)
                .collection("Replies")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .whereEqualTo("public",true)
                .limit(20)
                .get()
                .addOnSuccessListener { querySnapshot ->
                    onRepliesLoaded(querySnapshot)
                }
                .addOnFailureListener { exception ->
                    onRepliesFailed(exception)
                }
        } else {
            mainProgressIndicator.visibility = View.GONE

            Toast.makeText(this,"Error al obtener tu información. Vuelve a iniciar sesión.",Toast.LENGTH_SHORT).show()

            finish()
        }
    }

    /**
     * Each of the eleven fields must have its exact type (String, Long or Boolean), or the whole
     * document is dropped without notice. For example likes stored as a floating value such as 3.0
     * comes back from Firestore as a Double, fails the Long check, and that reply is skipped.
     */
    private fun onRepliesLoaded(querySnapshot: QuerySnapshot) {
        var replyDocuments: QuerySnapshot
        var replyDocument: QueryDocumentSnapshot
        var bodyField: Any?
        var dateField: Any?
        var dislikesField: Any?
        var idField: Any?
        var likesField: Any?
        var repliesField: Any?
        var publicField: Any?
        var reportedField: Any?
        var timestampField: Any?
        var uidField: Any?
        var reportCountField: Any?
        var body: String?
        var date: String?
        var dislikes: Long?
        var id: String?
        var likes: Long?
        var replies: Long?
        var publicData: Boolean?
        var reported: Boolean?
        var timestamp: Long?
        var uid: String?
        var reportCount: Long?
        var reply: Comment
        var incrementRequested: Int
        var incrementSuccess: Int
        var commentIterator: Iterator<Comment>

        replyDocuments = querySnapshot

        for (document in replyDocuments) {
            replyDocument = document

            bodyField = replyDocument.get("body")

            body = if (bodyField is String) {
                bodyField
            } else {
                null
            }

            dateField = replyDocument.get("date")

            date = if (dateField is String) {
                dateField
            } else {
                null
            }

            dislikesField = replyDocument.get("dislikes")

            dislikes = if (dislikesField is Long) {
                dislikesField
            } else {
                null
            }

            idField = replyDocument.get("id")

            id = if (idField is String) {
                idField
            } else {
                null
            }

            likesField = replyDocument.get("likes")

            likes = if (likesField is Long) {
                likesField
            } else {
                null
            }

            repliesField = replyDocument.get("replies")

            replies = if (repliesField is Long) {
                repliesField
            } else {
                null
            }

            publicField = replyDocument.get("public")

            publicData = if (publicField is Boolean) {
                publicField
            } else {
                null
            }

            reportedField = replyDocument.get("reported")

            reported = if (reportedField is Boolean) {
                reportedField
            } else {
                null
            }

            timestampField = replyDocument.get("timestamp")

            timestamp = if (timestampField is Long) {
                timestampField
            } else {
                null
            }

            uidField = replyDocument.get("uid")

            uid = if (uidField is String) {
                uidField
            } else {
                null
            }

            reportCountField = replyDocument.get("report_count")

            reportCount = if (reportCountField is Long) {
                reportCountField
            } else {
                null
            }

            if (!(body == null)) {
                if (!(date == null)) {
                    if (!(dislikes == null)) {
                        if (!(id == null)) {
                            if (!(likes == null)) {
                                if (!(replies == null)) {
                                    if (!(publicData == null)) {
                                        if (!(reported == null)) {
                                            if (!(timestamp == null)) {
                                                if (!(uid == null)) {
                                                    if (!(reportCount == null)) {
                                                        // Constructor order matches the fields publishReply
                                                        // writes, so replies written here read back with the
                                                        // same values.
                                                        reply = Comment(body,uid,timestamp,date,likes,dislikes
                                                            ,replies,id,reported,publicData
                                                            ,reportCount)

                                                        comments.add(reply)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Counts the shared list, which onCreate emptied, so it holds the replies just parsed.
        incrementRequested = comments.size

        if (incrementRequested>0) {
            incrementSuccess = 0

            commentIterator = comments.iterator()

            // The loader is hidden once every reply has its like state and author
            while (commentIterator.hasNext()) {
                val value: Comment

                value = commentIterator.next()

                // Each reply needs two round trips in sequence, like state then author, while
                // different replies run side by side and may finish in any order. Task listeners
                // run on the main thread, so the shared counter is not updated concurrently.
                fetchLikeState(value) { likeState: Long ->
                    value.likeState = likeState

                    fetchAuthor(value) { author: CommentAuthor? ->
                        if (!(author==null)) {
                            value.displayName = author.displayName

                            value.verified = author.verified
                        }

                        // The increment happens before the compare: with 3 replies the first two
                        // completions do nothing and the third reaches 3>=3, hides the loader and
                        // refreshes the list; the counter is then reset to 0.
                        if (++incrementSuccess>=incrementRequested) {
                            incrementSuccess = 0

                            mainProgressIndicator.visibility = View.GONE

                            listAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        } else {
            // No usable replies: hide the loader at once and refresh so the list shows as empty.
            mainProgressIndicator.visibility = View.GONE

            listAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The screen stays open with the main comment shown, only without replies.
     */
    private fun onRepliesFailed(exception: Exception) {
        mainProgressIndicator.visibility = View.GONE

        println("$logTag"+"Error al obtener comentarios: "+exception.localizedMessage)

        Toast.makeText(this,"Ocurrió un error al obtener comentarios. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()
    }

    /**
     * Stores the current user's like for the main comment, writing null for an unlike rather than
     * false. The callback gets false when no one is signed in or the write fails, which tells
     * onLikeClicked to undo its optimistic change.
     */
    private fun saveLike(liked: Boolean, onComplete: (Boolean)->Unit) {
        val likedField: Boolean?
        val likeMap: MutableMap<String, Any?>

        if (!(firebaseAuth.currentUser == null)) {
            if (liked) {
                likedField = true
            } else {
                likedField = null
            }

            likeMap = HashMap<String,Any?>()

            likeMap["liked"]=likedField

            firestore.collection("Users")
                .document(firebaseAuth.currentUser!!.uid)
                .collection("LikedComments")
                .document(mainComment!!.id)
                .set(likeMap, SetOptions.merge())
                .addOnSuccessListener {
                    onLikeSaved(liked,onComplete)
                }
                .addOnFailureListener { exception ->
                    onLikeSaveFailed(onComplete,exception)
                }
        } else {
            onComplete(false)
        }
    }

    /**
     * Adjusts the comment's likes only after the per-user record is stored: likes 5 becomes 6 on a
     * like and 4 on an unlike; a missing field is written as 1 or 0 through a merge.
     */
    private fun onLikeSaved(liked: Boolean, onComplete: (Boolean)->Unit) {
        firestore.runTransaction { transaction: Transaction ->
            val documentReference: DocumentReference
            val documentSnapshot: DocumentSnapshot
            val summaryMap: MutableMap<String,Long>
            val reports: Long?
            var value: Long?

            documentReference = firestore.collection("Comments")
                .document(postType!!)
                .collection(postId!!)
                .document("Summary")
                .collection("List")
                .document(mainComment!!.id)

            documentSnapshot = transaction.get(documentReference)

            summaryMap = HashMap<String,Long>()

            reports = documentSnapshot.getLong("likes")

            if (reports!=null) {
                value = if (liked) reports+1 else reports-1

                transaction.update(documentReference,"likes",value)
            } else {
                value = if (liked) 1L else 0L

                summaryMap["likes"]=value

                transaction.set(documentReference,summaryMap,SetOptions.merge())
            }

            null
        }
            .addOnSuccessListener {
                println("$logTag"+"Se terminó transacción (like).")

                onComplete(true)
            }
            .addOnFailureListener { exception: Exception ->
                onLikeTransactionFailed(onComplete,exception)
            }
    }

    /**
     * The per-user record is already saved, so after logging the analytics event this still
     * reports success and the UI keeps the new state.
     */
    private fun onLikeTransactionFailed(onComplete: (Boolean)->Unit, exception: Exception) {
        val params: Array<Pair<String,String>>
        val sink: Analytics.AnalyticsSink
        val event: String
        val errorMessage: String

        println("$logTag"+"Error al terminar transacción (like): "+exception.localizedMessage)

        sink = Analytics.AnalyticsSink
        event = "sassla_comments_like_failed_transaction"

        errorMessage = exception.localizedMessage ?: "none"

        params = arrayOf(Pair("comment-id", mainComment!!.id)
            ,Pair("post-type", postType!!)
            ,Pair("post-id", postId!!)
            ,Pair("error", errorMessage))

        sink.logEvent(event,params.toMap(), this)

        onComplete(true)
    }

    /**
     * The per-user write failed, so false is passed on and onLikeClicked restores the old state
     * and count.
     */
    private fun onLikeSaveFailed(onComplete: (Boolean) -> Unit, exception: Exception) {
        println("$logTag"+"Error al registrar like: "+exception.localizedMessage)

        onComplete(false)
    }

    /**
     * Locks the input and shows the spinner before the three guards; each failing guard unlocks
     * the input again and shows the same error toast. The keyboard is hidden only when the input
     * has focus.
     */
    private fun publishReply(comment: Comment) {
        val commentMap: MutableMap<String,Any?>

        sending = true

        sendImageView.visibility = View.GONE

        progressIndicator.visibility = View.VISIBLE

        editText.isEnabled = false

        if (postId!=null) {
            if (postType!=null) {
                if (!(firebaseAuth.currentUser == null)) {
                    if (editText.hasFocus()) {
                        if (inputMethodManager!=null) {
                            inputMethodManager?.hideSoftInputFromWindow(editText.windowToken, 0)
                        }

                        editText.clearFocus()
                    }

                    commentMap = HashMap<String, Any?>()

                    // Keys match what onRepliesLoaded reads back, including report_count;
                    // display_name is written as well but the list takes names from the author
                    // profile in fetchAuthor.
                    commentMap["body"] = comment.body
                    commentMap["uid"] = comment.uid

                    commentMap["timestamp"] = comment.timestamp
                    commentMap["date"] = comment.date

                    commentMap["likes"] = comment.likes
                    commentMap["dislikes"] = comment.dislikes

                    commentMap["replies"] = comment.replies
                    commentMap["id"] = comment.id

                    commentMap["reported"] = comment.reported
                    commentMap["public"] = comment.public

                    commentMap["report_count"] = comment.reportCount
                    commentMap["display_name"] = comment.displayName

                    // Merges into the reply's own document under the main comment's Replies
                    // collection; on success the reply counter transaction follows.
                    firestore.collection("Comments")
                        .document(postType!!)
                        .collection(postId!!)
                        .document("Summary")
                        .collection("List")
                        .document(mainComment!!.id)
                        .collection("Replies")
                        .document(comment.id)
                        .set(commentMap, SetOptions.merge())
                        .addOnSuccessListener {
                            onReplyTransactionDone(comment)
                        }
                        .addOnFailureListener { exception: Exception ->
                            onPublishFailed(exception)
                        }
                } else {
                    sending = false

                    sendImageView.visibility = View.VISIBLE

                    progressIndicator.visibility = View.GONE

                    editText.isEnabled = true

                    Toast.makeText(this,"Error al publicar comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()
                }
            } else {
                sending = false

                sendImageView.visibility = View.VISIBLE

                progressIndicator.visibility = View.GONE

                editText.isEnabled = true

                Toast.makeText(this,"Error al publicar comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()
            }
        } else {
            sending = false

            sendImageView.visibility = View.VISIBLE

            progressIndicator.visibility = View.GONE

            editText.isEnabled = true

            Toast.makeText(this,"Error al publicar comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Raises replies on the main comment's document, for example 3 becomes 4, or writes 1 when the
     * field is missing. Both the success and failure paths end in onReplyPublished, since the
     * reply document already exists.
     */
    private fun onReplyTransactionDone(comment: Comment) {
        println("$logTag"+"Se publicó respuesta generada: "+comment.date)
        println("$logTag"+"Preparando transacción...")

        firestore.runTransaction { transaction: Transaction ->
            val documentReference: DocumentReference
            val documentSnapshot: DocumentSnapshot
            val summaryMap: MutableMap<String,Long>
            val reports: Long?

            documentReference = firestore.collection("Comments")
                .document(postType!!)
                .collection(postId!!)
                .document("Summary")
                .collection("List")
                .document(mainComment!!.id)

            documentSnapshot = transaction.get(documentReference)

            summaryMap = HashMap<String,Long>()

            reports = documentSnapshot.getLong("replies")

            if (reports!=null) {
                transaction.update(documentReference,"replies",reports+1)
            } else {
                summaryMap["replies"]=1

                transaction.set(documentReference,summaryMap,SetOptions.merge())
            }

            null
        }
            .addOnSuccessListener {
                println("$logTag"+"Se terminó transacción.")

                onReplyPublished(comment)
            }
            .addOnFailureListener { exception: Exception ->
                onReplyTransactionFailed(comment,exception)
            }
    }

    /**
     * Logs the same event name used for a failed delete count, so the two cases are told apart
     * only by the comment-id, which here is the reply's id.
     */
    private fun onReplyTransactionFailed(comment: Comment, exception: Exception) {
        val params: Array<Pair<String,String>>
        val sink: Analytics.AnalyticsSink
        val event: String
        val errorMessage: String

        println("$logTag"+"Error al terminar transacción: "+exception.localizedMessage)

        sink = Analytics.AnalyticsSink
        event = "sassla_comments_summary_failed_transaction"

        errorMessage = exception.localizedMessage ?: "none"

        params = arrayOf(Pair("comment-id", comment.id)
            ,Pair("post-type", postType!!)
            ,Pair("post-id", postId!!)
            ,Pair("error", errorMessage))

        sink.logEvent(event,params.toMap(), this)

        onReplyPublished(comment)
    }

    /**
     * No reply document was written; the input is unlocked and keeps the typed text because
     * setText is not called.
     */
    private fun onPublishFailed(exception: Exception) {
        println("$logTag"+"Error al publicar comentario: "+exception.localizedMessage)

        sending = false

        sendImageView.visibility = View.VISIBLE

        progressIndicator.visibility = View.GONE

        editText.isEnabled = true

        Toast.makeText(this,"Error al publicar comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()
    }

    /**
     * Only non-authors can report, mirroring the menu choice in onMoreClicked; the reported flag
     * is merged into the comment document before the report counter transaction.
     */
    private fun reportComment() {
        val map: MutableMap<String,Any?>

        map = HashMap<String,Any?>()

        if (!(firebaseAuth.currentUser == null)) {
            if (!(firebaseAuth.currentUser!!.uid == mainComment!!.uid)) {
                map["reported"] = true

                firestore.collection("Comments")
                    .document(postType!!)
                    .collection(postId!!)
                    .document("Summary")
                    .collection("List")
                    .document(mainComment!!.id)
                    .set(map, SetOptions.merge())
                    .addOnSuccessListener {
                        onReportSaved()
                    }
                    .addOnFailureListener { exception: Exception ->
                        onReportFailed(exception)
                    }
            }
        }
    }

    /**
     * Raises report_count, for example 2 becomes 3, or writes 1 when missing; each confirmed
     * report by the same user raises it again.
     */
    private fun onReportSaved() {
        println("$logTag"+"Se denunció comentario: "+mainComment!!.date)
        println("$logTag"+"Preparando transacción...")

        firestore.runTransaction { transaction: Transaction ->
            val documentReference: DocumentReference
            val documentSnapshot: DocumentSnapshot
            val summaryMap: MutableMap<String,Long>
            val reports: Long?

            documentReference = firestore.collection("Comments")
                .document(postType!!)
                .collection(postId!!)
                .document("Summary")
                .collection("List")
                .document(mainComment!!.id)

            documentSnapshot = transaction.get(documentReference)

            summaryMap = HashMap<String,Long>()

            reports = documentSnapshot.getLong("report_count")

            if (reports!=null) {
                transaction.update(documentReference,"report_count",reports+1)
            } else {
                summaryMap["report_count"]=1

                transaction.set(documentReference,summaryMap,SetOptions.merge())
            }

            null
        }
            .addOnSuccessListener {
                println("$logTag"+"Se terminó transacción.")

                Toast.makeText(this,"Se denunció comentario",Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener { exception: Exception ->
                onReportTransactionFailed(exception)
            }
    }

    /**
     * The reported flag is already saved, so after logging the analytics event it shows the same
     * toast as the success path.
     */
    private fun onReportTransactionFailed(exception: Exception) {
        val params: Array<Pair<String,String>>
        val sink: Analytics.AnalyticsSink
        val event: String
        val errorMessage: String

        println("$logTag"+"Error al terminar transacción: "+exception.localizedMessage)

        sink = Analytics.AnalyticsSink
        event = "sassla_comments_report_count_failed_transaction"

        errorMessage = exception.localizedMessage ?: "none"

        params = arrayOf(Pair("comment-id", mainComment!!.id)
            ,Pair("post-type", postType!!)
            ,Pair("post-id", postId!!)
            ,Pair("error", errorMessage))

        sink.logEvent(event,params.toMap(), this)

        Toast.makeText(this,"Se denunció comentario",Toast.LENGTH_SHORT).show()
    }


    /**
     * The reported flag was not written, so no counter change follows.
     */
    private fun onReportFailed(exception: Exception) {
        println("$logTag"+"Error al denunciar comentario: "+exception.localizedMessage)

        Toast.makeText(this,"Ocurrió un error al denunciar comentario. Vuelve a intentarlo.",Toast.LENGTH_SHORT).show()
    }

    /**
     * Resets the companion state shared across instances; called at the start of onCreate and
     * again in onDestroy.
     */
    private fun clearState() {
        comments.clear()

        listener = null
    }

    /**
     * Reads the post extras again with "none" defaults, because the adapter must exist before
     * readIntentExtras validates them; the !! on extras requires a bundle to be present here.
     */
    private fun initViews() {
        val postType: String?
        val postId: String?
        val comment: Comment?

        postType = intent.extras?.get("main-post-type") as? String ?: "none"
        postId = intent.extras?.get("main-post-id") as? String ?: "none"

        comment = intent.extras!!.getParcelable<Parcelable>("main-comment") as? Comment

        // The adapter receives the shared comments list itself, so later changes to that list show
        // up after notifyDataSetChanged.
        listAdapter = CommentRepliesAdapter(this, comments, postType, postId, comment)

        // Used by publishReply to hide the keyboard; the as? cast leaves it null if the service
        // has another type.
        inputMethodManager = (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)

        toolBarImageView = findViewById(R.id.CommentRepliesToolBarImageView)

        counterToolBarTextView = findViewById(R.id.CommentRepliesCounterToolBarTextView)

        userImageView = findViewById(R.id.CommentUserImageView)

        preTitleTextView = findViewById(R.id.CommentPreTitleTextView)

        verifiedImageView = findViewById(R.id.CommentVerifiedImageView)

        bodyTextView = findViewById(R.id.CommentBodyTextView)

        likeButton = findViewById(R.id.CommentLikeButton)

        likeImageView = findViewById(R.id.CommentLikeImageView)

        likeCountTextView = findViewById(R.id.CommentLikeCountTextView)

        findViewById<LinearLayout>(R.id.CommentReplyButton)

        detailButton = findViewById(R.id.CommentRepliesDetailButton)

        repliesCountTextView = findViewById(R.id.CommentRepliesCountTextView)

        moreImageView = findViewById(R.id.CommentMoreImageView)

        editText = findViewById(R.id.CommentRepliesEditText)

        sendImageView = findViewById(R.id.CommentRepliesSendImageView)

        progressIndicator = findViewById(R.id.CommentRepliesProgressIndicator)

        listView = findViewById(R.id.CommentRepliesListView)

        mainProgressIndicator = findViewById(R.id.CommentRepliesMainProgressIndicator)

        // The toolbar image acts as an up button and closes the screen through onBackClicked.
        toolBarImageView.setOnClickListener{ view->
            onBackClicked(view)
        }

        // Set before readIntentExtras triggers loadReplies, whose callbacks notify this adapter.
        listView.adapter = listAdapter

        // Watcher first, then click listener, so the send icon starts hidden before it can be
        // tapped.
        setupInputWatcher()

        setupSendClick()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * API 21 and up uses an image tint list; older versions apply the same colour as a SRC_IN
     * colour filter. true gives the primary colour, false gives grey.
     */
    private fun tintLikeIcon(liked: Boolean, imageView: ImageView) {
        if (liked) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this,R.color.colorPrimary))
            } else {
                imageView.setColorFilter(ContextCompat.getColor(this,R.color.colorPrimary),PorterDuff.Mode.SRC_IN)
            }
        } else {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this,R.color.colorGrey))
            } else {
                imageView.setColorFilter(ContextCompat.getColor(this,R.color.colorGrey),PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Fills the header from mainComment and returns early if it is null. The signed-in user is
     * captured once here, so onMoreClicked decides ownership with the user present at bind time.
     */
    private fun bindComment() {
        val comment: Comment
        val user: FirebaseUser?
        val likeState: Long
        val postDate: String
        val date: String

        comment = mainComment ?: return

        user = firebaseAuth.currentUser

        likeButtonAvailable = true

        counterToolBarTextView.text = comment.replies.toString()

        postDate = comment.date

        // The relative age appears as "Hace <age> · <name>" in the header line.
        date = timeFormatter.timeAgo(postDate,true)

        preTitleTextView.text = "Hace $date"+" · "+comment.displayName

        bodyTextView.text = comment.body

        likeCountTextView.text = comment.likes.toString()

        repliesCountTextView.text = comment.replies.toString()

        detailButton.visibility = View.GONE

        likeState = comment.likeState

        // Only states 0 and 1 change the tint; state 2 leaves the icon as the layout set it.
        if (likeState==0L) {
            tintLikeIcon(false, likeImageView)
        } else if (likeState==1L) {
            tintLikeIcon(true, likeImageView)
        }

        // Verified authors get the launcher icon as avatar plus the badge; others get the generic
        // user drawable and no badge.
        if (comment.verified) {
            verifiedImageView.visibility = View.VISIBLE

            userImageView.setImageResource(R.mipmap.ic_launcher_round)
        } else {
            verifiedImageView.visibility = View.GONE

            userImageView.setImageResource(R.drawable.sassla_user)
        }

        likeButton.setOnClickListener{ view->
            onLikeClicked(view)
        }

        moreImageView.setOnClickListener{ view->
            onMoreClicked(user,view)
        }
    }

    /**
     * Optimistic toggle: the state and count change on screen first and are rolled back in the
     * saveLike callback if the write fails. For example likes 5 in state 0 shows 6 at once and
     * returns to 5 if saving fails.
     */
    private fun onLikeClicked(view: View) {
        val oldState: Long
        val oldReportCount: Long

        if (likeButtonAvailable) {
            likeButtonAvailable = false

            oldState = mainComment!!.likeState

            if (oldState==0L) {
                oldReportCount = mainComment!!.likes

                mainComment!!.likeState = 1L

                if (oldReportCount>=0) {
                    mainComment!!.likes = mainComment!!.likes+1
                }

                tintLikeIcon(true, likeImageView)

                setLikeCountText(likeCountTextView)

                // The callback's argument is saveLike's success flag, not a like state; false
                // restores oldState and takes back the added like.
                saveLike(true) { liked: Boolean ->
                    val c: Comment

                    c = mainComment!!

                    c.likeState = if (liked) 1L else oldState

                    if (oldReportCount>=0) {
                        if (!liked) {
                            c.likes -= 1
                        }
                    }

                    tintLikeIcon(liked, likeImageView)

                    setLikeCountText(likeCountTextView)

                    likeButtonAvailable = true
                }
            } else if (oldState==1L) {
                // Unliking lowers the shown count only while it is above 0, for example 5 becomes
                // 4, and a failed save adds the like back.
                oldReportCount = mainComment!!.likes

                mainComment!!.likeState = 0L

                if (oldReportCount>0) {
                    mainComment!!.likes = mainComment!!.likes-1
                }

                tintLikeIcon(false, likeImageView)

                setLikeCountText(likeCountTextView)

                saveLike(false) { liked: Boolean ->
                    val c: Comment

                    c = mainComment!!

                    c.likeState = if (liked) 0L else oldState

                    if (oldReportCount>=0) {
                        if (!liked) {
                            c.likes += 1
                        }
                    }

                    // Success tints grey, failure restores the primary tint of the still-liked
                    // state.
                    tintLikeIcon(!liked, likeImageView)

                    setLikeCountText(likeCountTextView)

                    likeButtonAvailable = true
                }
            }
        }
    }

    /**
     * Signed-out users get no menu; the author gets the owner menu with delete, everyone else the
     * menu with report.
     */
    private fun onMoreClicked(user: FirebaseUser?, view: View) {
        val menu: PopupMenu

        if (!(user == null)) {
            menu = PopupMenu(this, moreImageView)

            if (user.uid==mainComment!!.uid) {
                menu.menuInflater.inflate(R.menu.comment_owner_menu,menu.menu)

                menu.setOnMenuItemClickListener{ item->
                    onOwnerMenuItemClickInternal(item)
                }
            } else{
                menu.menuInflater.inflate(R.menu.comment_more_menu,menu.menu)

                menu.setOnMenuItemClickListener{ item->
                    onMoreMenuItemClick(item)
                }
            }

            menu.show()
        }
    }

    /**
     * The isInitialized guard covers calls that arrive before initViews has built the adapter. It
     * refreshes the list and raises the local count, for example replies 4 becomes 5.
     */
    override fun onItemAdded() {
        if (this::listAdapter.isInitialized) {
            listAdapter.notifyDataSetChanged()

            mainComment!!.replies += 1

            updateRepliesCounter()
        }
    }

    /**
     * Lowers the local count; updateRepliesCounter shows 0 if it goes below zero.
     */
    override fun onItemRemoved() {
        if (this::listAdapter.isInitialized) {
            listAdapter.notifyDataSetChanged()

            mainComment!!.replies -= 1

            updateRepliesCounter()
        }
    }

    /**
     * The back key is ignored while a reply is being sent, so the lock set in publishReply holds
     * until it ends.
     */
    override fun onBackPressed() {
        if (!sending) {
            super.onBackPressed()
        }
    }

    /**
     * setContentView must come before initViews looks up views, and clearState must come before
     * listener is set, since clearState resets listener to null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comment_replies)

        clearState()

        listener = this

        initViews()

        readIntentExtras()
    }

    /**
     * Resets the sending flag and empties the shared list and listener so the next instance starts
     * clean.
     */
    override fun onDestroy() {
        super.onDestroy()

        sending = false

        clearState()
    }
}
