/*
 * Shows the signed-in user's name, e-mail and photo, and runs each account change along one path.
 * A button opens a confirm dialog. E-mail, password and deletion changes first send the user to
 * LoginActivity to log in again, and onActivityResult then opens the matching input or final
 * dialog by request code. Each change runs as a lifecycleScope coroutine: it calls progress(true),
 * awaits a task object on a background dispatcher, then on the main thread updates the views,
 * shows a toast and calls progress(false). The binding must be inflated in onCreate before
 * setupProfile or any callback touches it.
 */
package com.lorvirex.earthquake.usecases.user.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.binding.DualInputBinding
import app.binding.SingleInputBinding
import app.binding.ToolbarScreenBinding
import com.lorvirex.earthquake.R.string as StringRes
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.squareup.picasso.Picasso
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.LoginState

/**
 * Account screen that changes name, email and password, signs out or deletes the account. It sets
 * RESULT_OK after sign-out or deletion and RESULT_CANCELED on back or toolbar navigation.
 */
// The account screen's views by their role: the toolbar, the spinner, the photo, the e-mail
// (title) and name (caption) texts and the five actions (change e-mail, change password, rename,
// delete, log out).
private val ToolbarScreenBinding.toolbar get() = appBar
private val ToolbarScreenBinding.progressBar get() = iconView
private val ToolbarScreenBinding.photoView get() = loadingView
private val ToolbarScreenBinding.titleView get() = btnSubjectView
private val ToolbarScreenBinding.captionView get() = menuActionView
private val ToolbarScreenBinding.firstButton get() = btnResetReader
private val ToolbarScreenBinding.secondButton get() = btnSwitchPortrait
private val ToolbarScreenBinding.thirdButton get() = btnConfigLogs
private val ToolbarScreenBinding.fourthButton get() = btnSwitchPrompt
private val ToolbarScreenBinding.fifthButton get() = btnNavButton

class AccountActivity : AppCompatActivity() {

    /**
     * Set in onCreate before setupProfile runs; every lambda, listener and coroutine below reads
     * it, so none of them may run before onCreate.
     */
    lateinit var binding: ToolbarScreenBinding

    /**
     * Shared failure handler: it ignores the exception it is given, including the null passed when
     * logging in again did not return RESULT_OK, and always shows the same long request_failed
     * toast.
     */
    private val error: (Exception?) -> Unit = {
        Toast.makeText(this, getString(StringRes.request_failed), Toast.LENGTH_LONG).show()
    }

    /**
     * true shows the spinner and disables all five actions; false hides it (INVISIBLE keeps its
     * layout space) and enables them again. The e-mail and password actions stay disabled unless
     * LoginState.hasPasswordProvider() is true, the same rule setupProfile applies. For example,
     * progress(false) for an account without a password provider leaves the first and second
     * buttons disabled. Each operation calls it with true before its task and with false on both
     * the success and the failure path.
     */
    private val progress: (Boolean) -> Unit = {
        binding.progressBar.visibility = when (it) {
            true -> View.VISIBLE
            false -> View.INVISIBLE
        }
        binding.thirdButton.isEnabled = !it
        binding.firstButton.isEnabled = !it && LoginState.hasPasswordProvider()
        binding.secondButton.isEnabled = !it && LoginState.hasPasswordProvider()
        binding.fifthButton.isEnabled = !it
        binding.fourthButton.isEnabled = !it
    }

    private val emailEntered = { inputs: DualInputBinding, user: FirebaseUser, _: DialogInterface, _: Int ->
        val p = inputs.firstEditText.text
        val c = inputs.secondEditText.text
        if (!p.isNullOrEmpty() && !c.isNullOrEmpty() && p.toString() == c.toString())
            updateEmail(user, c.toString())
        else
            Toast.makeText(this, resources.getString(StringRes.invalid_input), Toast.LENGTH_SHORT).show()
    }

    /**
     * Same rule for the new password dialog; the confirmed value is passed to updatePassword.
     */
    private val passwordEntered = { inputs: DualInputBinding, user: FirebaseUser, _: DialogInterface, _: Int ->
        val p = inputs.firstEditText.text
        val c = inputs.secondEditText.text
        if (!p.isNullOrEmpty() && !c.isNullOrEmpty() && p.toString() == c.toString())
            updatePassword(user, c.toString())
        else
            Toast.makeText(this, resources.getString(StringRes.invalid_input), Toast.LENGTH_SHORT).show()
    }

    /**
     * Main.immediate runs progress(true) at once on the main thread that handled the click, before
     * the delete runs on IO; on success the screen finishes with RESULT_OK.
     */
    private fun deleteUser(user: FirebaseUser) = lifecycleScope.launch(Dispatchers.Main.immediate) {
        try {
            progress.invoke(true)
            // DeleteUserTask logs a credential-clearing failure instead of throwing it, so only a
            // failed delete reaches the catch block below.
            withContext(Dispatchers.IO) { DeleteUserTask(user, this@AccountActivity).execute() }
            progress.invoke(false)
            Toast.makeText(this@AccountActivity, getString(StringRes.account_deleted), Toast.LENGTH_LONG).show()
            setResult(RESULT_OK)
            finish()
        } catch (bang: Exception) {
            // A cancelled lifecycleScope must keep propagating its cancellation, not be reported
            // to the user as a failed request.
            if (bang is CancellationException) throw bang
            error.invoke(bang)
            progress.invoke(false)
        }
    }

    /**
     * An empty string launches nothing and yields Unit. On success the title view shows the e-mail
     * that was just submitted, not a value read back from Firebase.
     */
    private fun updateEmail(user: FirebaseUser, email: String) = when {
        email.isEmpty() -> { /* Do nothing */
        }
        else -> lifecycleScope.launch(Dispatchers.Main.immediate) {
            try {
                progress.invoke(true)
                withContext(Dispatchers.IO) { UpdateEmailTask(user, email).execute() }
                progress.invoke(false)
                binding.titleView.text = email
                Toast.makeText(this@AccountActivity, getString(StringRes.profile_updated), Toast.LENGTH_LONG).show()
            } catch (bang: Exception) {
                if (bang is CancellationException) throw bang
                error.invoke(bang)
                progress.invoke(false)
            }
        }
    }

    /**
     * Same flow as updateEmail; since no view shows the password, success only produces the toast.
     */
    private fun updatePassword(user: FirebaseUser, password: String) = when {
        password.isEmpty() -> { /* Do nothing */
        }
        else -> lifecycleScope.launch(Dispatchers.Main.immediate) {
            try {
                progress.invoke(true)
                withContext(Dispatchers.IO) { UpdatePasswordTask(user, password).execute() }
                progress.invoke(false)
                Toast.makeText(this@AccountActivity, getString(StringRes.profile_updated), Toast.LENGTH_LONG).show()
            } catch (bang: Exception) {
                if (bang is CancellationException) throw bang
                error.invoke(bang)
                progress.invoke(false)
            }
        }
    }

    /**
     * Builds a change request that sets only the display name, runs it like updateEmail, and on
     * success shows the new name in the caption view.
     */
    private fun updateProfileName(user: FirebaseUser, name: String) = when {
        name.isEmpty() -> { /* Do nothing */
        }
        else -> UserProfileChangeRequest.Builder().setDisplayName(name).build().let {
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                try {
                    progress.invoke(true)
                    withContext(Dispatchers.IO) { UpdateProfileTask(user, it).execute() }
                    progress.invoke(false)
                    binding.captionView.text = name
                    Toast.makeText(this@AccountActivity, getString(StringRes.profile_updated), Toast.LENGTH_LONG).show()
                } catch (bang: Exception) {
                    if (bang is CancellationException) throw bang
                    error.invoke(bang)
                    progress.invoke(false)
                }
            }
        }
    }

    /**
     * Signs out of Firebase synchronously first, then clears stored credentials on Default. A
     * clearing failure is ignored, and the finally block also runs on cancellation, so the
     * coroutine always ends with RESULT_OK, progress(false) and finish.
     */
    private fun signOutAndFinish() {
        progress.invoke(true)
        FirebaseAuth.getInstance().signOut()
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            try {
                withContext(Dispatchers.Default) { ClearCredentialStateTask(this@AccountActivity).execute() }
            } catch (bang: Exception) {
                // Only cancellation is rethrown; any other failure falls through to finally.
                if (bang is CancellationException) throw bang
            } finally {
                setResult(RESULT_OK)
                progress.invoke(false)
                this@AccountActivity.finish()
            }
        }
    }

    /**
     * Runs only when a user is signed in. With no current user nothing is wired: the actions have
     * no listeners and toolbar navigation does nothing. The e-mail and password actions start
     * enabled only for accounts with a password provider, the same rule progress uses.
     */
    private fun setupProfile() = FirebaseAuth.getInstance().currentUser?.let { user ->
        binding.toolbar.setNavigationOnClickListener { cancelAndFinish() }
        when {
            LoginState.hasPasswordProvider() -> {
                binding.firstButton.isEnabled = true
                binding.secondButton.isEnabled = true
            }

            else -> {
                binding.firstButton.isEnabled = false
                binding.secondButton.isEnabled = false
            }
        }
        binding.captionView.text = LoginState.userName(this)
        // Falls back to the no_email string when LoginState returns no e-mail.
        binding.titleView.text = LoginState.userEmail()
            ?: getString(StringRes.no_email)
        binding.fifthButton.setOnClickListener { showLogoutDialog() }
        binding.thirdButton.setOnClickListener { showChangeNameDialog(user) }
        binding.firstButton.setOnClickListener { showChangeEmailDialog() }
        binding.secondButton.setOnClickListener { showChangePasswordDialog() }
        binding.fourthButton.setOnClickListener { showDeleteAccountDialog() }
        // Picasso loads the photo asynchronously, and fit() scales it to the view's measured size;
        // with no photo URL the view is left as laid out.
        user.photoUrl?.let { photo -> Picasso.get().load(photo).fit().into(binding.photoView) }
    }

    private fun cancelAndFinish() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Deletion needs a fresh login: proceeding starts LoginActivity with request code 3, and the
     * final confirmation only appears in onActivityResult.
     */
    private fun showDeleteAccountDialog() {
        val message = "${getString(StringRes.delete_account_message)}\n\n${getString(StringRes.delete_account_warning)}"
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(StringRes.delete_account_title))
            .setMessage(message)
            .setNegativeButton(getString(StringRes.cancel), null)
            .setPositiveButton(getString(StringRes.proceed)) { _, _ ->
                startActivityForResult(reauthIntent(this), 3)
            }.show()
    }

    /**
     * Only the positive button signs out; cancel just dismisses the dialog.
     */
    private fun showLogoutDialog() = MaterialAlertDialogBuilder(this)
        .setTitle(getString(StringRes.sign_out_title))
        .setNegativeButton(getString(StringRes.cancel), null)
        .setPositiveButton(getString(StringRes.proceed)) { _, _ ->
            signOutAndFinish()
        }.show()

    /**
     * Pre-fills the current name; a blank entry shows the invalid_input toast instead of calling
     * updateProfileName.
     */
    private fun showChangeNameDialog(user: FirebaseUser) {
        val nameInput = SingleInputBinding.inflate(layoutInflater).also {
            it.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            it.editText.setText(LoginState.userName(this))
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(StringRes.change_name_title))
            .setView(nameInput.rootView)
            .setNegativeButton(getString(StringRes.cancel), null)
            .setPositiveButton(getString(StringRes.save)) { _, _ ->
                val name = nameInput.editText.text
                if (!name.isNullOrEmpty()) updateProfileName(user, name.toString())
                else Toast.makeText(this, resources.getString(StringRes.invalid_input), Toast.LENGTH_SHORT).show()
            }.show()
    }

    /**
     * Request code 1 marks the later login result as belonging to an e-mail change.
     */
    private fun showChangeEmailDialog() = MaterialAlertDialogBuilder(this)
        .setMessage(getString(StringRes.change_email_message))
        .setNegativeButton(getString(StringRes.cancel), null)
        .setPositiveButton(getString(StringRes.proceed)) { _, _ ->
            startActivityForResult(reauthIntent(this), 1)
        }.show()

    /**
     * Request code 2 marks the later login result as belonging to a password change.
     */
    private fun showChangePasswordDialog() = MaterialAlertDialogBuilder(this)
        .setMessage(getString(StringRes.change_password_message))
        .setNegativeButton(getString(StringRes.cancel), null)
        .setPositiveButton(getString(StringRes.proceed)) { _, _ ->
            startActivityForResult(reauthIntent(this), 2)
        }.show()

    /**
     * Routes the result of logging in again by request code: 1 opens the e-mail pair dialog, 2 the
     * password pair dialog, 3 the final delete confirmation. Any result other than RESULT_OK shows
     * the generic error toast, and with no current user nothing happens. The FirebaseUser read
     * here is the one the later save handler acts on.
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Objects.toString(intent)
        super.onActivityResult(requestCode, resultCode, intent)
        FirebaseAuth.getInstance().currentUser?.let {
            when (requestCode) {
                1 -> when (resultCode) {
                    // Both fields take e-mail input. EmailWatcher checks the first field and
                    // enables the second, while ConfirmEmailWatcher flags the second field when it
                    // differs from the first.
                    RESULT_OK -> DualInputBinding.inflate(layoutInflater).also { inputs ->
                        inputs.firstEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        inputs.secondEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        inputs.firstLayout.hint = getString(StringRes.new_email)
                        inputs.secondLayout.hint = getString(StringRes.confirm_email)
                        inputs.firstLayout.editText?.addTextChangedListener(EmailWatcher(inputs, this))
                        inputs.secondLayout.editText?.addTextChangedListener(ConfirmEmailWatcher(inputs, this))
                    }.let { inputs ->
                        MaterialAlertDialogBuilder(this)
                            .setTitle(getString(StringRes.new_email))
                            .setView(inputs.rootView)
                            .setNegativeButton(getString(StringRes.cancel), null)
                            .setPositiveButton(getString(StringRes.save)) { d, w -> emailEntered(inputs, it, d, w) }.show()
                    }
                    else -> error.invoke(null)
                }
                2 -> when (resultCode) {
                    RESULT_OK -> DualInputBinding.inflate(layoutInflater).let { inputs ->
                        inputs.firstEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        inputs.secondEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        inputs.firstLayout.hint = getString(StringRes.new_password)
                        inputs.secondLayout.hint = getString(StringRes.confirm_password)
                        // The toggle icons let the user reveal either password field.
                        inputs.firstLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                        inputs.secondLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                        inputs.firstLayout.editText?.addTextChangedListener(PasswordWatcher(inputs, this))
                        inputs.secondLayout.editText?.addTextChangedListener(ConfirmPasswordWatcher(inputs, this))
                        MaterialAlertDialogBuilder(this)
                            .setTitle(getString(StringRes.new_password))
                            .setView(inputs.rootView)
                            .setNegativeButton(getString(StringRes.cancel), null)
                            .setPositiveButton(getString(StringRes.save)) { d, w -> passwordEntered(inputs, it, d, w) }.show()
                    }
                    else -> error.invoke(null)
                }
                3 -> when (resultCode) {
                    // After logging in again, deletion still waits for this last confirmation.
                    RESULT_OK -> MaterialAlertDialogBuilder(this)
                        .setTitle(getString(StringRes.delete_account_confirm))
                        .setNegativeButton(getString(StringRes.cancel), null)
                        .setPositiveButton(getString(StringRes.save)) { _, _ -> deleteUser(it) }.show()
                    else -> error.invoke(null)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // RESULT_CANCELED is set before super finishes the activity, so back works like toolbar
        // navigation.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    /* Activity life-cycle */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // setupProfile needs the binding already inflated and set as the content view.
        setupProfile()
    }

    companion object {

        /**
         * Extra key put with the value true on every login intent built by reauthIntent.
         */
        private const val IS_REAUTH_EXTRA: String = "com.lorvirex.earthquake.usecases.user.ui.IS_REAUTH_EXTRA"

        /**
         * Shared by the e-mail, password and delete paths; only the request code passed to
         * startActivityForResult differs.
         */
        private fun reauthIntent(context: Context): Intent = Intent(context, LoginActivity::class.java).apply { putExtra(IS_REAUTH_EXTRA, true) }
    }
}
