/*
 * Comment is a mutable Parcelable that writes its three loaded fields after the eleven constructor
 * fields. Kotlin property delegation gives each of them a second name that shares the same
 * storage. CommentsListAdapter draws each comment into a two-line platform row, and
 * CommentRepliesAdapter reuses it for replies. CommentsAdapter's handlers do nothing unless
 * overridden.
 */
package common

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * A comment (or reply) of the oldest comment screens, as stored under Comments/{type}/{post}/Summary/List.
 * The author's name and verified mark and the reader's like state are filled in after loading;
 * the screens read them under two names each.
 */
class Comment(
    var body: String,
    var uid: String,
    var timestamp: Long,
    var date: String,
    var likes: Long,
    var dislikes: Long,
    var replies: Long,
    var id: String,
    var reported: Boolean,
    var public: Boolean,
    var reportCount: Long,
) : Parcelable {
    /**
     * Empty until the author's data is loaded, so a row drawn before then shows an empty name
     * ahead of the date.
     */
    var displayName: String = ""
    var verified: Boolean = false
    /** 1: liked by the reader, 0: not liked, 2: unknown. */
    var likeState: Long = 2

    /**
     * Delegating to the property reference means that reading or writing authorName reads or
     * writes displayName; no second copy exists.
     */
    var authorName: String by ::displayName
    var authorVerified: Boolean by ::verified
    var likeStatus: Long by ::likeState
    val isPublic: Boolean get() = public

    override fun describeContents(): Int = 0
    /**
     * Booleans are written as the ints 1 and 0. The order here must match createFromParcel field
     * for field, or every later value lands in the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(body); dest.writeString(uid); dest.writeLong(timestamp); dest.writeString(date)
        dest.writeLong(likes); dest.writeLong(dislikes); dest.writeLong(replies); dest.writeString(id)
        dest.writeInt(if (reported) 1 else 0); dest.writeInt(if (public) 1 else 0); dest.writeLong(reportCount)
        dest.writeString(displayName); dest.writeInt(if (verified) 1 else 0); dest.writeLong(likeState)
    }

    companion object CREATOR : Parcelable.Creator<Comment> {
        /**
         * Reads in write order: the eleven constructor values first, then the three loaded fields
         * in apply. A null string becomes "".
         */
        override fun createFromParcel(p: Parcel) = Comment(
            p.readString() ?: "", p.readString() ?: "", p.readLong(), p.readString() ?: "", p.readLong(), p.readLong(),
            p.readLong(), p.readString() ?: "", p.readInt() == 1, p.readInt() == 1, p.readLong(),
        ).apply { displayName = p.readString() ?: ""; verified = p.readInt() == 1; likeState = p.readLong() }
        override fun newArray(size: Int) = arrayOfNulls<Comment>(size)
    }
}

/** A comment's author, from Users/{uid}/Public/UserData. */
data class CommentAuthor(val displayName: String, val verified: Boolean)

/** Told when the shared comment list changes (a comment or reply added or removed). */
interface CommentsAdapter {
    /**
     * The default bodies let a listener override only the events it needs; onItemAdded and
     * onItemRemoved route to the comment handlers.
     */
    fun onCommentAdded() {}
    fun onCommentRemoved() {}
    fun onItemAdded() = onCommentAdded()
    fun onItemRemoved() = onCommentRemoved()
}

/** The rows of a comment list: author, text, and likes and replies, newest first as loaded. */
open class CommentsListAdapter(context: Context, comments: List<Comment>, val postType: String, val postId: String) :
    ArrayAdapter<Comment>(context, android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super.getView inflates or reuses the two-line row and fills text1 from toString, which
        // the next lines overwrite.
        val row = super.getView(position, convertView, parent)
        val comment = getItem(position)!!
        row.findViewById<TextView>(android.R.id.text1).text = "${comment.displayName} · ${comment.date}"
        // For example, 3 likes and 1 reply show as "♥ 3 · 1 respuestas" on the line under the
        // body.
        row.findViewById<TextView>(android.R.id.text2).text = "${comment.body}\n♥ ${comment.likes} · ${comment.replies} respuestas"
        return row
    }
}

/** The replies under [comment] (the comment itself is shown above the list by its screen). */
class CommentRepliesAdapter(context: Context, replies: List<Comment>, postType: String, postId: String, val comment: Comment?) :
    CommentsListAdapter(context, replies, postType, postId)
