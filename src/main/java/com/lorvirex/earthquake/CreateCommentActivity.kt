/*
 * Lets a signed-in user write a comment on a post named by the "post-id" and "post-type" intent
 * extras, and stores it in Firestore. initViews checks the extras and the current user and closes
 * the screen if either is missing; otherwise it wires the keyboard, the text watcher and the send
 * button. A send click builds a Comment and passes it to submitComment, which writes it under
 * Comments/<type>/<id>/Summary/List. After that write, onCommentWritten raises the Summary count
 * in a transaction, and onCommentPublished appends the comment to CommentsActivity's shared list,
 * notifies its listener and closes. The submitting flag blocks the back button while a write is
 * pending.
 */
package com.lorvirex.earthquake

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import common.Analytics
import common.Comment
import common.IntensityCalculator

internal class CreateCommentActivity : AppCompatActivity()
{
    /*UI variables*/

    private var inputMethodManager: InputMethodManager? = null

    private lateinit var commentEditText: EditText
    private lateinit var sendImageView: ImageView
    private lateinit var progressIndicator: CircularProgressIndicator

    /*Internal logic variables*/

    private val sessionInfo = IntensityCalculator()

    /**
     * Set to true by submitComment and cleared on every success or failure path; while it is true,
     * onBackPressed does nothing, so the screen cannot be left mid-write.
     */
    private var submitting: Boolean = false

    private val firebaseAuth: FirebaseAuth = Firebase.auth
    private val firestore = Firebase.firestore

    /*Private static values*/

    companion object
    {
        // Prefix for every println in this class, so its log lines can be filtered.
        private val logTag = "SASSLA CreateCommentActivity: "
    }

    /*Private constants*/

    private val maxCommentCharCount: Int
        get() = 1000

    /**
     * Blank text is ignored without feedback. Text over the limit gets a toast. Otherwise the
     * method builds a Comment with zero likes, dislikes and replies, reported false, public true
     * and report count 0. The !! on currentUser relies on initViews having closed the screen when
     * no user was signed in.
     */
    private fun onSendClicked(view: View)
    {
        val commentText = commentEditText.text

        if (commentText != null && !commentText.isBlank())
        {
            // Length counts the raw text, surrounding whitespace included. For example, 1001
            // characters shows the toast and nothing is sent, while exactly 1000 is accepted.
            if (commentEditText.text.length > maxCommentCharCount)
            {
                Toast.makeText(this, "Puedes publicar máximo $maxCommentCharCount caracteres.", Toast.LENGTH_SHORT).show()
                return
            }

            val timestamp = sessionInfo.currentTimestamp()

            // The arguments are positional, so their order must match Comment's constructor. The
            // id "<uid>;<timestamp>" later becomes the Firestore document name.
            val comment = Comment(
                commentEditText.text.toString(),
                firebaseAuth.currentUser!!.uid,
                timestamp,
                sessionInfo.currentDate(),
                0,
                0,
                0,
                firebaseAuth.currentUser!!.uid + ";" + timestamp,
                false,
                true,
                0
            )

            // Set after construction; orEmpty stores an empty name when the account has none.
            comment.displayName = firebaseAuth.currentUser?.displayName.orEmpty()

            submitComment(comment)
        }
    }

    /**
     * Reached after the count transaction either succeeds or fails, so a comment counts as
     * published once its own document was written, even if the count was not raised. Adding it to
     * the shared list lets the comments screen show it without reloading.
     */
    private fun onCommentPublished(comment: Comment)
    {
        submitting = false

        sendImageView.visibility = View.VISIBLE
        progressIndicator.visibility = View.GONE
        commentEditText.isEnabled = true

        CommentsActivity.comments.add(comment)

        CommentsActivity.listener?.onCommentAdded()

        Toast.makeText(this, "Comentario publicado", Toast.LENGTH_SHORT).show()

        finish()
    }

    /**
     * Keeps the input service in inputMethodManager so submitComment can hide the keyboard later.
     * If focus cannot be taken, the keyboard is not shown.
     */
    private fun showKeyboard()
    {
        inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        commentEditText.requestFocus()

        if (commentEditText.hasFocus()) { inputMethodManager?.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED) }
    }

    /**
     * Locks the UI and re-reads the extras and the user before writing. The map keys are the
     * Firestore field names, and merge keeps any fields already in the document that the map
     * lacks.
     */
    private fun submitComment(comment: Comment)
    {
        submitting = true

        sendImageView.visibility = View.GONE
        progressIndicator.visibility = View.VISIBLE
        commentEditText.isEnabled = false

        // The !! relies on initViews having closed the screen when there were no extras.
        val postId: String? = intent.extras!!.get("post-id") as? String
        val requestPostType: String? = intent.extras!!.get("post-type") as? String
        val currentUser = firebaseAuth.currentUser

        if (postId != null && requestPostType != null && currentUser != null)
        {
            if (commentEditText.hasFocus())
            {
                inputMethodManager?.hideSoftInputFromWindow(commentEditText.windowToken, 0)
                commentEditText.clearFocus()
            }

            val commentMap = hashMapOf(
                "body" to comment.body,
                "uid" to comment.uid,
                "timestamp" to comment.timestamp,
                "date" to comment.date,
                "likes" to comment.likes,
                "dislikes" to comment.dislikes,
                "replies" to comment.replies,
                "id" to comment.id,
                "reported" to comment.reported,
                "public" to comment.isPublic,
                "report_count" to comment.reportCount,
                "display_name" to comment.displayName
            )

            // For example, post-type "t" and post-id "42" write to
            // Comments/t/42/Summary/List/<uid;timestamp>. On success the count is updated; on
            // failure the UI is restored.
            firestore.collection("Comments")
                .document(requestPostType)
                .collection(postId)
                .document("Summary")
                .collection("List")
                .document(comment.id)
                .set(commentMap, SetOptions.merge())
                .addOnSuccessListener { onCommentWritten(comment, requestPostType, postId) }
                .addOnFailureListener{ e ->
                    onPublishFailed(e)
                }
        }
        else
        {
            // Clears the sending state and shows the send icon again so the user can retry.
            submitting = false

            sendImageView.visibility = View.VISIBLE
            progressIndicator.visibility = View.GONE

            Toast.makeText(this, "Error al publicar comentario. Vuelve a intentarlo.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The transaction reads the post's Summary document. If it has a count, the count is increased
     * by one, for example 4 becomes 5. If not, the count is created as 1 with merge, so other
     * fields in Summary are kept. A failed transaction is logged to Analytics and the flow still
     * continues to onCommentPublished.
     */
    private fun onCommentWritten(comment: Comment, postType: String, postId: String)
    {
        println(logTag + "Se publicó comentario generado: " + comment.date)

        println(logTag + "Preparando transacción...")

        // Increment the comment count stored in the post's summary document
        firestore.runTransaction {
                transaction ->

            val commentCountRef = firestore.collection("Comments")
                .document(postType)
                .collection(postId)
                .document("Summary")

            val snapshot = transaction.get(commentCountRef)

            val count = snapshot.getLong("count")

            if (count != null)
            {
                transaction.update(commentCountRef, "count", count + 1L)
            }
            else
            {
                val commentCountMap = mapOf("count" to 1L)
                transaction.set(commentCountRef, commentCountMap, SetOptions.merge())
            }

            // The transaction block must return a value; its result is not used.
            null
        }
        .addOnSuccessListener {
            println(logTag + "Se terminó transacción.")

            onCommentPublished(comment)
        }
        .addOnFailureListener { e ->
            println(logTag + "Error al terminar transacción: ${e.localizedMessage}")

            Analytics.logEvent(
                "sassla_comments_summary_failed_transaction",
                mapOf(
                    "comment-id" to comment.id,
                    "post-type" to postType,
                    "post-id" to postId,
                    "error" to (e.localizedMessage ?: "none")
                ),
                this
            )

            onCommentPublished(comment)
        }
    }

    /**
     * The comment document was not written. The send icon and editing come back with the typed
     * text kept, so the user can retry.
     */
    private fun onPublishFailed(exception: Exception)
    {
        println(logTag + "Error al publicar comentario: ${exception.localizedMessage}")

        submitting = false

        sendImageView.visibility = View.VISIBLE
        progressIndicator.visibility = View.GONE
        commentEditText.isEnabled = true

        Toast.makeText(this, "Error al publicar comentario. Vuelve a intentarlo.", Toast.LENGTH_SHORT).show()
    }

    private fun setupTextWatcher()
    {
        // The send icon starts hidden and is shown only while the text has at least one non-blank
        // character.
        sendImageView.visibility = View.GONE

        commentEditText.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int)
            {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int)
            {
                sendImageView.visibility = if (sequence.isNullOrBlank()) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(editable: Editable?)
            {
            }
        })
    }

    private fun setupSendClickListener()
    {
        sendImageView.setOnClickListener { view -> onSendClicked(view) }
    }

    /**
     * Views are bound before validation, and listeners are attached only after the extras and user
     * pass, so a send click cannot happen on a screen that is closing.
     */
    private fun initViews()
    {
        commentEditText = findViewById(R.id.CreateCommentEditText)
        sendImageView = findViewById(R.id.CreateCommentSendImageView)
        progressIndicator = findViewById(R.id.CreateCommentProgressIndicator)

        progressIndicator.visibility = View.GONE

        if (intent.extras != null)
        {
            val postId = intent.extras?.get("post-id") as? String
            val requestPostType: String? = intent.extras?.get("post-type") as? String
            val currentUser = firebaseAuth.currentUser

            if (postId == null || requestPostType == null)
            {
                Toast.makeText(this, "Error al publicar comentario. Vuelve a intentarlo.", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            if (currentUser == null)
            {
                Toast.makeText(this, "Error al obtener tu información. Vuelve a iniciar sesión.", Toast.LENGTH_SHORT).show()
                finish()

                return
            }

            // If the edit text already has a layout, the keyboard opens now. Otherwise it waits
            // for the first layout pass and removes the listener at once, so showKeyboard runs
            // only once.
            if (ViewCompat.isLaidOut(commentEditText) && !commentEditText.isLayoutRequested) { showKeyboard() }
            else
            {
                commentEditText.addOnLayoutChangeListener(object : View.OnLayoutChangeListener
                {
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int)
                    {
                        view.removeOnLayoutChangeListener(this)

                        showKeyboard()
                    }
                })
            }

            setupTextWatcher()

            setupSendClickListener()
        }
        else
        {
            Toast.makeText(this, "Error al publicar comentario. Vuelve a intentarlo.", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /*Public action overrides*/

    override fun finish()
    {
        super.finish()

        // Passing 0, 0 turns off the closing animation; onCreate and onDestroy do the same.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed()
    {
        // While a write is pending, back presses are ignored.
        if (!submitting) { super.onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        overridePendingTransition(0, 0)

        submitting = false

        setContentView(R.layout.activity_create_comment)

        initViews()
    }

    override fun onDestroy()
    {
        super.onDestroy()

        submitting = false

        overridePendingTransition(0, 0)
    }
}
