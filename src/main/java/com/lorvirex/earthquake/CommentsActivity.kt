package com.lorvirex.earthquake

import android.content.Intent
import common.Comment
import common.CommentAuthor
import common.CommentsAdapter
import common.CommentsListAdapter
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows up to 20 public comments for the post named by the "post-type" and "post-id" intent
 * extras. onCreate registers this activity as the shared listener. loadSummary then reads the
 * total count, and loadCommentsFor fetches the list. Each comment is given its like status and
 * author before the list is redrawn once.
 */
class CommentsActivity : AppCompatActivity(), CommentsAdapter {
    private val auth: com.google.firebase.auth.FirebaseAuth = Firebase.auth
    private val firestore: com.google.firebase.firestore.FirebaseFirestore = Firebase.firestore
    /**
     * This is the total taken from the Summary document's "count" field, not comments.size. The
     * list is capped at 20, so the two can differ. onCommentAdded and onCommentRemoved move it by
     * one, and updateCounter displays it.
     */
    private var commentCount: Long = 0
    private lateinit var commentsListView: android.widget.ListView
    private lateinit var counterTextView: android.widget.TextView
    private lateinit var progressIndicator: com.google.android.material.progressindicator.CircularProgressIndicator
    private lateinit var emptyTitleLayout: android.widget.LinearLayout
    private lateinit var addButton: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

    /**
     * These members belong to the class, not to an instance, so every instance shares them. A
     * later onCreate clears the list and replaces the listener, and any instance's onDestroy
     * clears both.
     */
    companion object {
        fun getListener(): CommentsAdapter? = listener
        fun getComments(): List<Comment> = comments
        fun getLogTag(): String = logTag

        /**
         * onCreate sets this after clearState and clearState sets it back to null. Holders of it
         * through getListener can trigger onCommentAdded and onCommentRemoved.
         */
        @JvmField var listener: CommentsAdapter? = null
        /**
         * This same list object is handed to CommentsListAdapter in initViews, so adding to it and
         * then calling notifyDataSetChanged is what makes rows appear.
         */
        @JvmField val comments: MutableList<Comment> = mutableListOf()
        private val logTag = "SASSLA CommentsActivity: "
    }

    private lateinit var listAdapter: CommentsListAdapter

    /**
     * Called before registering in onCreate, so data left by an earlier instance is dropped, and
     * again in onDestroy.
     */
    private fun clearState() {
        comments.clear()
        listener = null
    }

    private fun initViews() {
        // A missing or non-String extra falls back to "none" for the adapter. loadSummary checks
        // the same extras separately and finishes the activity when either is null.
        val postType = intent.extras?.get("post-type") as? String ?: "none"
        val postId = intent.extras?.get("post-id") as? String ?: "none"
        listAdapter = CommentsListAdapter(this, comments, postType, postId)
        counterTextView = findViewById(R.id.CommentsCounterToolBarTextView)
        progressIndicator = findViewById(R.id.CommentsProgressIndicator)
        emptyTitleLayout = findViewById(R.id.CommentsEmptyTitle)
        commentsListView = findViewById(R.id.CommentsListView)
        addButton = findViewById(R.id.CommentsAddButton)
        commentsListView.adapter = listAdapter
        // Taps are routed to onCommentClicked, which ignores positions outside the current list.
        commentsListView.setOnItemClickListener { parent, view, position, id ->
            onCommentClicked(parent, view, position, id)
        }
    }

    // Carga los comentarios públicos más recientes del post
    private fun loadCommentsFor(postType: String, postId: String) {
        // loadSummary already checked for a user before calling here, but the user is checked
        // again because sign-out can happen between the two calls. With no user the activity shows
        // the sign-in message and closes.
        if (auth.currentUser != null) {
            // Reads Comments/{postType}/{postId}/Summary/List, keeps documents whose "public" is
            // true, sorts them newest first by "timestamp" and takes at most 20.
            firestore.collection("Comments")
                .document(postType)
                .collection(postId)
                .document("Summary")
                .collection("List")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .whereEqualTo("public", true)
                .limit(20)
                .get()
                .addOnSuccessListener { snapshot ->
                    onCommentsLoaded(snapshot)
                }
                .addOnFailureListener { exception ->
                    onCommentsFailure(exception)
                }
        } else {
            progressIndicator.visibility = android.view.View.GONE
            android.widget.Toast.makeText(
                this,
                "Error al obtener tu información. Vuelve a iniciar sesión.",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    /**
     * Parsed comments are appended to the shared list without clearing it first. The clearState
     * call in onCreate is what keeps a reload from duplicating rows.
     */
    private fun onCommentsLoaded(snapshot: QuerySnapshot) {
        for (i in snapshot) {
            if (i != null) {
                val body = i.get("body") as? String
                val date = i.get("date") as? String
                val dislikes = i.get("dislikes") as? Long
                val id = i.get("id") as? String
                val likes = i.get("likes") as? Long
                val replies = i.get("replies") as? Long
                val public = i.get("public") as? Boolean
                val reported = i.get("reported") as? Boolean
                val timestamp = i.get("timestamp") as? Long
                val uid = i.get("uid") as? String
                val reportCount = i.get("report_count") as? Long

                // A document is skipped silently if any of the eleven fields is missing or has
                // another type. For example, "likes" stored as a Double fails the Long cast and
                // drops the whole comment.
                if (
                    body != null &&
                    date != null &&
                    dislikes != null &&
                    id != null &&
                    likes != null &&
                    replies != null &&
                    public != null &&
                    reported != null &&
                    timestamp != null &&
                    uid != null &&
                    reportCount != null
                ) {
                    comments.add(
                        Comment(
                            body,
                            uid,
                            timestamp,
                            date,
                            likes,
                            dislikes,
                            replies,
                            id,
                            reported,
                            public,
                            reportCount
                        )
                    )
                }
            }
        }
        // Each comment runs loadLikeStatus, then loadAuthor in sequence, while different comments
        // run side by side. recallCount counts finished chains. With 3 comments the chains may
        // finish in any order, and only the third completion hides the spinner and redraws the
        // list once. The listeners run on the main thread, so the counter is not updated
        // concurrently.
        var recallCount = 0
        // This counts every entry in the shared list at this moment, not only the documents added
        // from this snapshot.
        val totalComments = comments.size
        if (totalComments > 0) {
            for (comment in comments) {
                loadLikeStatus(comment) { likeStatus ->
                    comment.likeStatus = likeStatus
                    loadAuthor(comment) { author ->
                        if (author != null) {
                            // With a null author the comment keeps whatever author fields it
                            // already had, but the chain still counts as finished.
                            comment.authorName = author.displayName
                            comment.authorVerified = author.verified
                        }
                        recallCount = recallCount + 1
                        if (recallCount >= totalComments) {
                            // The counter is reset so a later pass over the same list starts from
                            // zero.
                            recallCount = 0
                            progressIndicator.visibility = android.view.View.GONE
                            listAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        } else {
            // An empty result, or one where every document was skipped, still hides the spinner
            // and redraws. Whether the empty title shows was already decided by loadSummary from
            // the stored count.
            progressIndicator.visibility = android.view.View.GONE
            listAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The list is left as it was and the activity stays open. The user only sees the toast and the
     * hidden spinner.
     */
    private fun onCommentsFailure(exception: Exception) {
        progressIndicator.visibility = android.view.View.GONE
        System.out.println("${logTag}Error al obtener comentarios: ${exception.localizedMessage}")
        android.widget.Toast.makeText(
            this,
            "Ocurrió un error al obtener comentarios. Vuelve a intentarlo.",
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Looks up Users/{uid}/Public/UserData for the comment's author. It passes null when the
     * document is absent, when display_name is missing or not a String, or when the read fails.
     * When no user is signed in, no request is made and the callback is never invoked.
     */
    private fun loadAuthor(comment: Comment, callback: (CommentAuthor?) -> Unit) {
        if (auth.currentUser != null) {
            firestore.collection("Users")
                .document(comment.uid)
                .collection("Public")
                .document("UserData")
                .get()
                .addOnSuccessListener { documentSnapshot ->
                    // Extract data from the document snapshot
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        val displayName = documentSnapshot.get("display_name") as? String
                        // An absent or non-Boolean "verified" field counts as false.
                        val verified = documentSnapshot.get("verified") as? Boolean ?: false
                        if (displayName != null) {
                            // If the displayName exists, pass a CommentAuthor to the callback
                            callback(CommentAuthor(displayName, verified))
                        } else {
                            // If displayName is missing, pass null
                            callback(null)
                        }
                    } else {
                        // If no document found or no data, pass null
                        callback(null)
                    }
                }
                .addOnFailureListener { exception ->
                    System.out.println("${logTag}Error al obtener autor: ${exception.localizedMessage}")
                    callback(null)
                }
        }
    }

    /**
     * The bounds check keeps a stale position from indexing past the list. The post id and type
     * are read from the intent again and may be passed on as null.
     */
    private fun onCommentClicked(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
        if (position in comments.indices) {
            startActivity(Intent(this, CommentRepliesActivity::class.java)
                .putExtra("main-comment", comments[position])
                .putExtra("main-post-id", intent.extras?.get("post-id") as? String)
                .putExtra("main-post-type", intent.extras?.get("post-type") as? String))
        }
    }

    /**
     * This is reachable only through setupAddButton. loadSummary calls that only once post id,
     * post type and user are all non-null, so before then the button has no click handler from
     * this code.
     */
    private fun onAddClicked(postId: String, postType: String) {
        startActivity(
            Intent(this, CreateCommentActivity::class.java)
                .putExtra("post-id", postId)
                .putExtra("post-type", postType)
        )
    }

    private fun setupAddButton(postId: String, postType: String) {
        addButton.setOnClickListener { view -> onAddClicked(postId, postType) }
    }

    /**
     * Mirrors the display logic in loadSummary. A count of zero or below shows "0" and the empty
     * title, even though commentCount itself may stay negative.
     */
    private fun updateCounter() {
        if (commentCount > 0) {
            emptyTitleLayout.visibility = android.view.View.GONE
            counterTextView.text = commentCount.toString()
        } else {
            emptyTitleLayout.visibility = android.view.View.VISIBLE
            counterTextView.text = "0"
        }
    }

    /**
     * The current user's vote is encoded as a Long. The value is 1 when the stored "liked" field
     * is true, 2 when it is false, and 0 when there is no document, no Boolean field, a failed
     * read or no user. This method always calls back, which keeps the chain in onCommentsLoaded
     * moving.
     */
    private fun loadLikeStatus(comment: Comment, callback: (Long) -> Unit) {
        if (auth.currentUser != null) {
            firestore.collection("Users")
                .document(auth.currentUser!!.uid)
                .collection("LikedComments")
                .document(comment.id)
                .get()
                .addOnSuccessListener { documentSnapshot ->
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        val liked = documentSnapshot.get("liked") as? Boolean
                        if (liked != null) {
                            callback(if (liked) 1L else 2L)
                        } else {
                            callback(0L)
                        }
                    } else {
                        callback(0L)
                    }
                }
                .addOnFailureListener { e ->
                    System.out.println("${logTag}Error al obtener estado de like: ${e.localizedMessage}")
                    callback(0L)
                }
        } else {
            callback(0L)
        }
    }

    /**
     * The spinner is shown first. It is hidden either by the error branches here or later by
     * onCommentsLoaded or onCommentsFailure. The callback that loads the list runs only after a
     * successful Summary read.
     */
    private fun loadSummary(callback: (String, String) -> Unit) {
        if (intent.extras != null) {
            progressIndicator.visibility = android.view.View.VISIBLE
            emptyTitleLayout.visibility = android.view.View.GONE

            val postId = intent.extras!!.get("post-id") as? String
            val postType = intent.extras!!.get("post-type") as? String
            val user = auth.currentUser

            if (postId != null && postType != null) {
                if (user != null) {
                    // The add button is wired only here, once both extras and the user are known.
                    setupAddButton(postId, postType)

                    firestore.collection("Comments")
                        .document(postType)
                        .collection(postId)
                        .document("Summary")
                        .get()
                        .addOnSuccessListener { documentSnapshot ->
                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                val count = documentSnapshot.get("count") as? Long
                                // A missing, non-Long or non-positive count is treated as an empty
                                // post.
                                if (count != null && count > 0) {
                                    commentCount = count
                                    counterTextView.text = count.toString()
                                    emptyTitleLayout.visibility = android.view.View.GONE
                                } else {
                                    commentCount = 0
                                    emptyTitleLayout.visibility = android.view.View.VISIBLE
                                    counterTextView.text = "0"
                                }
                            } else {
                                commentCount = 0
                                emptyTitleLayout.visibility = android.view.View.VISIBLE
                                counterTextView.text = "0"
                            }
                            // This runs even when the count is zero or the Summary document is
                            // absent, so the list query is still made.
                            callback(postType, postId)
                        }
                        .addOnFailureListener { exception ->
                            commentCount = 0
                            progressIndicator.visibility = android.view.View.GONE
                            // On failure the empty title is hidden, not shown, and the list is
                            // never requested.
                            emptyTitleLayout.visibility = android.view.View.GONE
                            System.out.println("${logTag}Error al obtener resumen de comentarios: ${exception.localizedMessage}")
                            android.widget.Toast.makeText(
                                this,
                                "Ocurrió un error al obtener comentarios. Vuelve a intentarlo.",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        }
                } else {
                    commentCount = 0
                    progressIndicator.visibility = android.view.View.GONE
                    emptyTitleLayout.visibility = android.view.View.GONE
                    android.widget.Toast.makeText(
                        this,
                        "Error al obtener tu información. Vuelve a iniciar sesión.",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            } else {
                commentCount = 0
                progressIndicator.visibility = android.view.View.GONE
                emptyTitleLayout.visibility = android.view.View.GONE
                android.widget.Toast.makeText(
                    this,
                    "Error al cargar comentarios. Vuelve a intentarlo.",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        } else {
            commentCount = 0
            progressIndicator.visibility = android.view.View.GONE
            emptyTitleLayout.visibility = android.view.View.GONE
            android.widget.Toast.makeText(
                this,
                "Error al cargar comentarios. Vuelve a intentarlo.",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    /**
     * The isInitialized guard covers calls arriving before initViews has created the adapter. This
     * method only refreshes the view and the counter; it does not change comments itself.
     */
    override fun onCommentAdded() {
        if (this::listAdapter.isInitialized) {
            listAdapter.notifyDataSetChanged()
            commentCount++
            updateCounter()
        }
    }

    override fun onCommentRemoved() {
        if (this::listAdapter.isInitialized) {
            listAdapter.notifyDataSetChanged()
            // Repeated removals can push this below zero. In that case updateCounter shows "0".
            commentCount--
            updateCounter()
        }
    }

    /**
     * The order of steps matters. The layout must be set before initViews calls findViewById.
     * clearState must come before listener = this, or it would null the new listener. initViews
     * must run before loadSummary, which uses the views and the adapter.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        clearState()
        listener = this
        initViews()
        loadSummary { postType, postId ->
            loadCommentsFor(postType, postId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears the shared list and listener whichever instance registered them.
        clearState()
    }
}
