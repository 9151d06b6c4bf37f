/*
 * Displays incoming notification messages as a non-cancelable dialog in a full-screen window that
 * may appear over the lock screen. Every launch or new intent goes through handleIntent, which
 * drops intents lacking a title or text or whose time policy has expired, and otherwise queues a
 * Message for showNotification. One dialog shows at a time, and the dismiss listener shows the
 * next queued message or finishes without a transition when none remain. Critical messages use an
 * animated icon from the NotificationAnimator companion, and closing one sends a close-alert
 * action to the core service.
 */
package com.lorvirex.earthquake.usecases.notifications

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvirex.earthquake.R
import logging.ErrorLogger
import app.binding.PlainRelativeBinding
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.DrawableResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.time.DateFormatter
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.usecases.main.MainActivity
import java.util.Objects

class NotificationActivity : AppCompatActivity() {

    private lateinit var binding: PlainRelativeBinding

    /**
     * Queue of messages not yet shown; showNotification removes its head each time it shows a
     * dialog, and new messages stay here while another dialog is showing.
     */
    private val pendingMessages: MutableList<Message> = mutableListOf()
    private var dialog: AlertDialog? = null
    /**
     * Created on the first critical message and reused afterwards, so every start and stop from
     * toggleAnimation acts on this one drawable.
     */
    private var animatedDrawable: Drawable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupContentView()
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(getIntent())

        // handleIntent reads the activity's intent property, so without replacing it here the
        // previous extras would be read again.
        setIntent(newIntent)
        // With false, an invalid or expired follow-up intent is ignored instead of closing a
        // dialog that may already be on screen.
        handleIntent(finishIfNoMessage = false)
    }

    override fun onStop() {
        super.onStop()

        NotificationAnimator.toggleAnimation(animatedDrawable, isVisible = false)
    }

    private fun setupContentView() {
        binding = PlainRelativeBinding.inflate(layoutInflater)
        // Layout params given with the view never reach the window, so its lock-screen flags are set on it.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        setContentView(binding.rootView, createOverlayLayoutParams())
        // With true, a launch without a title and text, or with an expired message, finishes the
        // activity at once with no transition.
        handleIntent(finishIfNoMessage = true)
    }

    private fun createOverlayLayoutParams(): WindowManager.LayoutParams {
        val wlp = WindowManager.LayoutParams()
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.alpha = 1f
        wlp.x = 0
        wlp.y = 0
        wlp.flags = (0
            or WindowManager.LayoutParams.FLAG_FULLSCREEN
            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            or WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE
            or WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )
        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION
        return wlp
    }

    private fun handleIntent(finishIfNoMessage: Boolean) {
        val title = intent.getStringExtra(Intent.EXTRA_TITLE)
        val message = intent.getStringExtra(Intent.EXTRA_TEXT)
        // The as? cast gives null when the extra is absent or of another type, and a null policy
        // skips the age check entirely.
        val timePolicy = intent.extras?.get("com.lorvirex.earthquake.usecases.eqw.TIME_POLICY_EXTRA") as? CloudMessageTimePolicy
        val isCritical = intent.getBooleanExtra("com.lorvirex.earthquake.usecases.notifications.IS_CRITICAL_NOTIFICATION", false)

        if (title == null || message == null) {
            if (finishIfNoMessage) finishSilently()
            return
        }

        if (timePolicy != null && !timePolicy.neverExpires) {
            // A missing origin timestamp or date is replaced with a default so isWithinAge always
            // gets non-null values along with the time to live.
            val withinAge = DateFormatter.isWithinAge((timePolicy.originTimestampInMills ?: 0), timePolicy.originDate ?: "", timePolicy.timeToLiveInSec)
            if (!withinAge) {
                if (finishIfNoMessage) finishSilently()
                return
            }
        }

        val messageRef = Message(
            title = title,
            body = message,
            isCritical = isCritical,
        ).apply { toString() }

        pendingMessages.add(messageRef)
        showNotification(messageRef, isNewIntent = true)
    }

    private fun showNotification(message: Message, isNewIntent: Boolean) {
        // Example: message A shows and leaves the queue empty. B then arrives while A is on
        // screen, so B stays queued and this returns. When A is dismissed, onDialogDismissed shows
        // B with isNewIntent = false, which passes this check and removes B from the queue.
        if (dialog?.isShowing == true && isNewIntent) return

        if (pendingMessages.isNotEmpty()) pendingMessages.removeAt(0)

        val drawable = if (message.isCritical) {
            if (animatedDrawable == null) animatedDrawable = NotificationAnimator.createAnimatedDrawable(this)
            animatedDrawable
        } else {
            ContextCompat.getDrawable(this, DrawableResourceIds.ic_notification)
        }

        // Not cancelable, so only a button closes the dialog, and the dismiss listener then moves
        // on to the next queued message.
        val dialogBuilder = MaterialAlertDialogBuilder(this, R.style.dialogTheme)
            .setIcon(drawable)
            .setTitle(message.title)
            .setMessage(message.body)
            .setCancelable(false)
            .setPositiveButton(resources.getString(StringRes.notification_close)) { _, _ -> sendCloseAlertAction(message) }
            .setOnDismissListener { onDialogDismissed() }

        // The open-app button is added only when the EXTRA_KEY_EVENT boolean is true and the
        // IS_TV_DEVICE preference is false or unset.
        intent.extras?.let { extras ->
            if (extras.getBoolean(Intent.EXTRA_KEY_EVENT) && !PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
                dialogBuilder.setNegativeButton(resources.getString(StringRes.notification_open_app)) { _, _ -> openMainActivity() }
            }
        }

        dialog = dialogBuilder.create()

        // A failure while showing is logged and the activity finishes instead of staying open with
        // no dialog.
        try {
            dialog?.show()
            NotificationAnimator.toggleAnimation(animatedDrawable, isVisible = true)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
            finishSilently()
        }
    }

    private fun onDialogDismissed() {
        NotificationAnimator.toggleAnimation(animatedDrawable, isVisible = false)
        if (pendingMessages.isEmpty()) return finishSilently()

        val message = pendingMessages[0]
        Objects.toString(message)
        showNotification(message, isNewIntent = false)
    }

    private fun sendCloseAlertAction(message: Message) {
        // Non-critical messages close with the dialog dismissal alone; the close-alert action is
        // sent only for critical ones.
        if (!message.isCritical) return
        ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_CLOSE_ALERT")
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun finishSilently() {
        finish()
        overridePendingTransition(0, 0)
    }

    private data class Message(
        val title: String,
        val body: String,
        val isCritical: Boolean,
    )

    companion object NotificationAnimator {

        /**
         * Sets the animated resource on a throwaway ImageView and reads its drawable back. The as?
         * cast yields null if that drawable is not an AnimationDrawable, leaving the icon null,
         * and the next critical message tries again. An exception is logged and the static
         * ic_alert is returned instead.
         */
        private fun createAnimatedDrawable(context: Context): Drawable? {
            return try {
                val imageView = ImageView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setImageResource(DrawableResourceIds.animated_alert)
                }
                imageView.drawable as? AnimationDrawable
            } catch (ex: Exception) {
                ErrorLogger.log(ex)
                ContextCompat.getDrawable(context, DrawableResourceIds.ic_alert)
            }
        }

        /**
         * Does nothing for null or non-animated drawables such as the static fallback icon, and
         * any exception is logged rather than rethrown, so callers need no handling of their own.
         */
        private fun toggleAnimation(animatedDrawable: Drawable?, isVisible: Boolean) {
            try {
                animatedDrawable?.let {
                    if (it is AnimationDrawable) {
                        if (isVisible) {
                            it.start()
                        } else {
                            it.stop()
                        }
                    }
                }
            } catch (ex: Exception) {
                ErrorLogger.log(ex)
            }
        }


    }
}
