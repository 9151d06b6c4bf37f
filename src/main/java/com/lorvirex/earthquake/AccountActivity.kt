/*
 * Runs the account screen for the signed-in Firebase user. It shows the user's name and email,
 * saves a changed display name, and guides the user through changing email or password, deleting
 * the account and signing out. Instance methods bind views, build dialogs and start Firebase
 * requests. The companion object holds the click and completion callbacks, and each one is handed
 * the activity explicitly. Email changes, password changes and some deletions first go through
 * SignInActivity for re-authentication, after which onActivityResult reopens the matching dialog.
 * Each Firebase request shows a non-cancelable progress dialog, and its completion callback
 * dismisses that dialog before reporting the outcome.
 */
package com.lorvirex.earthquake

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.ktx.auth

import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest

import logging.ErrorLogger

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.google.firebase.ktx.Firebase

import login.LoginState

import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.layout as LayoutIds
import com.lorvirex.earthquake.R.string as StringIds
import com.lorvirex.earthquake.R.id as ViewIds

import theme.ThemeUtils

import java.util.concurrent.TimeUnit

class AccountActivity : AppCompatActivity() {

    /**
     * These views are bound in initViews from the layout set in onCreate. Reading any of them
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var AccountToolBarBackArrow: ImageView
    private lateinit var AccountUserNameTextInput: TextInputEditText
    private lateinit var AccountUserEmailTextInput: TextInputEditText
    private lateinit var AccountUserImageView: ImageView
    private lateinit var AccountUserEmailButton: MaterialButton
    private lateinit var AccountUserPasswordButton: MaterialButton
    private lateinit var AccountUserDeleteButton: MaterialButton
    private lateinit var AccountSaveButton: MaterialButton
    private lateinit var AccountUserLogOutButton: ExtendedFloatingActionButton

    /**
     * The callbacks live here and take the activity as a parameter. Kotlin still lets them read
     * its private views and call its private methods, such as deleteAccount and updateEmail.
     */
    companion object {

        /**
         * This is the completion callback for FirebaseUser.delete, started by deleteAccount. It
         * runs whether the request succeeded or failed.
         */
        private fun onAccountDeleted(
                progressDialog: ProgressDialog,
                activity: AccountActivity,
                task: Task<*>
        ) {
            // Any exception thrown while dismissing is ignored. The outcome below is still
            // reported.
            try { if (progressDialog.isShowing) progressDialog.dismiss() } catch (_: Exception) {}
            if (task.isSuccessful) {
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.accountDeleted),
                        Toast.LENGTH_LONG).show()
                // Result code 1 goes back to the activity that started this screen. performLogOut
                // sends the same code.
                activity.setResult(1)
                activity.finish()
            } else {
                // On failure the screen stays open, and the user can start the delete flow again.
                MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.resources.getString(StringIds.errorTitle))
                        .setMessage(activity.resources.getString(StringIds.requestFailedMessage))
                        .setPositiveButton(activity.resources.getString(StringIds.ok), null)
                        .show()
            }
        }

        /**
         * This is the last step of every delete path: showDeleteConfirmation's positive button
         * leads here.
         */
        private fun onDeleteConfirmed(
                activity: AccountActivity,
                dialog: DialogInterface,
                which: Int
        ) {
            activity.deleteAccount()
        }

        /**
         * Handles the positive button of the dialog built by showEmailChangeDialog. The two input
         * views are the ones that dialog inflated.
         */
        private fun onEmailChangeConfirmed(
                emailInputText: TextInputEditText,
                verifyEmailInputText: TextInputEditText,
                activity: AccountActivity,
                context: Context,
                dialog: DialogInterface,
                which: Int
        ) {
            // Both fields must be non-null and non-empty before they are compared. Otherwise the
            // user gets the fieldsRequired toast and a new dialog.
            if (emailInputText.text != null && emailInputText.text!!.isNotEmpty() &&
                    verifyEmailInputText.text != null && verifyEmailInputText.text!!.isNotEmpty()) {
                if (emailInputText.text.toString() == verifyEmailInputText.text.toString()) {
                    activity.updateEmail(emailInputText.text.toString())
                } else {
                    Toast.makeText(activity,
                            activity.resources.getString(StringIds.emailsDoNotMatch),
                            Toast.LENGTH_LONG).show()
                    // A fresh dialog is inflated, so the user retypes both fields from empty. This
                    // repeats until the fields match or the user cancels.
                    activity.showEmailChangeDialog(context)
                }
            } else {
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.fieldsRequired),
                        Toast.LENGTH_LONG).show()
                activity.showEmailChangeDialog(context)
            }
        }

        /**
         * Mirrors onEmailChangeConfirmed for the dialog built by showPasswordChangeDialog. The
         * same empty and mismatch checks lead back to a new, empty dialog.
         */
        private fun onPasswordChangeConfirmed(
                passwordInputText: TextInputEditText,
                verifyPasswordInputText: TextInputEditText,
                activity: AccountActivity,
                context: Context,
                dialog: DialogInterface,
                which: Int
        ) {
            if (passwordInputText.text != null && passwordInputText.text!!.isNotEmpty() &&
                    verifyPasswordInputText.text != null && verifyPasswordInputText.text!!.isNotEmpty()) {
                // Only exact equality of the two entries leads to updatePassword. The password
                // itself is not checked here for length or content.
                if (passwordInputText.text.toString() == verifyPasswordInputText.text.toString()) {
                    activity.updatePassword(passwordInputText.text.toString())
                } else {
                    Toast.makeText(activity,
                            activity.resources.getString(StringIds.passwordsDoNotMatch),
                            Toast.LENGTH_LONG).show()
                    activity.showPasswordChangeDialog(context)
                }
            } else {
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.fieldsRequired),
                        Toast.LENGTH_LONG).show()
                activity.showPasswordChangeDialog(context)
            }
        }

        private fun onBackArrowClick(activity: AccountActivity, view: View) {
            activity.finish()
        }

        /**
         * The save button's handler. A request goes out only when the name field differs from the
         * account's display name. Otherwise the screen just closes, or stays open with a toast
         * when the field is empty.
         */
        private fun onSaveClicked(activity: AccountActivity, view: View) {
            val user = Firebase.auth.currentUser
            if (user != null) {
                // With no display name on the account a typed name is sent; an empty field, or
                // the placeholder the field starts with, just closes the screen.
                if (user.displayName != null) {
                    // While the account has a display name, an empty field is refused with a toast
                    // and the screen stays open.
                    if (!activity.AccountUserNameTextInput.text.isNullOrEmpty()) {
                        val currentName = user.displayName
                        // For example, account name "user1" with field "user1" closes the screen
                        // without a request, while field "user2" calls updateDisplayName. That
                        // method closes the screen only after Firebase reports success.
                        if (currentName != activity.AccountUserNameTextInput.text.toString()) {
                            activity.updateDisplayName(activity.AccountUserNameTextInput.text.toString())
                        } else {
                            activity.finish()
                        }
                    } else {
                        Toast.makeText(activity,
                                activity.resources.getString(StringIds.fieldsRequired),
                                Toast.LENGTH_LONG).show()
                    }
                } else {
                    // orEmpty turns a null Editable into "", so one isNotEmpty check covers both
                    // null and empty.
                    val typed = activity.AccountUserNameTextInput.text?.toString().orEmpty()
                    if (typed.isNotEmpty() && typed != activity.getString(StringIds.no_name)) {
                        activity.updateDisplayName(typed)
                    } else {
                        activity.finish()
                    }
                }
            } else {
                // With no signed-in user, nothing is saved and the screen closes right away.
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.noSignedInUser),
                        Toast.LENGTH_LONG).show()
                activity.finish()
            }
        }

        /**
         * The user argument is the FirebaseUser captured when populateUserInfo attached this
         * listener. Its providerData is what decides between the two delete paths.
         */
        private fun onDeleteAccountClicked(
                user: FirebaseUser,
                activity: AccountActivity,
                view: View
        ) {
            // Accounts linked to any provider besides "firebase" must re-authenticate before deletion
            var onlyFirebaseProvider = true
            // Every provider entry is visited, and no early exit is taken. A single non-"firebase"
            // id is enough to require the two-dialog warning path.
            for (providerProfile in user.providerData) {
                println("TIPO DE CUENTA: ${providerProfile.providerId}")
                if (providerProfile.providerId != "firebase") onlyFirebaseProvider = false
            }
            if (!onlyFirebaseProvider) {
                MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.resources.getString(StringIds.deleteAccountWarningTitle))
                        .setMessage(activity.resources.getString(StringIds.deleteAccountWarningMessage))
                        .setNegativeButton(activity.resources.getString(StringIds.cancel), null)
                        .setPositiveButton(activity.resources.getString(StringIds.accept),
                                DialogInterface.OnClickListener { dialog, which ->
                                    showSecondDeleteWarning(activity, dialog, which)
                                })
                        .show()
            } else {
                // The no-re-authentication path goes straight to the final confirmation dialog.
                // The warning path reaches the same dialog only after SignInActivity returns
                // result code 2 for request code 3.
                activity.showDeleteConfirmation(activity)
            }
        }

        /**
         * This is the second of two warnings on the re-authentication delete path. Cancel on
         * either dialog ends the flow with no request sent.
         */
        private fun showSecondDeleteWarning(
                activity: AccountActivity,
                dialog: DialogInterface,
                which: Int
        ) {
            MaterialAlertDialogBuilder(activity)
                    .setTitle(activity.resources.getString(StringIds.reauthenticationRequired))
                    .setMessage(activity.resources.getString(StringIds.reauthenticateToDelete))
                    .setNegativeButton(activity.resources.getString(StringIds.cancel), null)
                    .setPositiveButton(activity.resources.getString(StringIds.accept),
                            DialogInterface.OnClickListener { dialog, which ->
                                reauthenticateForDelete(activity, dialog, which)
                            })
                    .show()
        }

        private fun reauthenticateForDelete(
                activity: AccountActivity,
                dialog: DialogInterface,
                which: Int
        ) {
            val intent = Intent(activity, SignInActivity::class.java)
            intent.putExtra("signin-type", "re-authenticate")
            // Request code 3 routes the sign-in result to the delete branch of onActivityResult.
            activity.startActivityForResult(intent, 3)
        }

        /**
         * Sign-out happens only after the user accepts this confirmation dialog. Cancel just
         * dismisses it.
         */
        private fun onLogOutClicked(activity: AccountActivity, view: View) {
            MaterialAlertDialogBuilder(activity)
                    .setTitle(activity.resources.getString(StringIds.logOutConfirmation))
                    .setNegativeButton(activity.resources.getString(StringIds.cancel), null)
                    .setPositiveButton(activity.resources.getString(StringIds.accept),
                            DialogInterface.OnClickListener { dialog, which ->
                                performLogOut(activity, dialog, which)
                            })
                    .show()
        }

        private fun performLogOut(
                activity: AccountActivity,
                dialog: DialogInterface,
                which: Int
        ) {
            // The user is signed out before the pause and before the screen reports its result.
            Firebase.auth.signOut()
            // Pauses the thread running the dialog click for one second before setResult and
            // finish run.
            TimeUnit.SECONDS.sleep(1)
            activity.setResult(1)
            activity.finish()
        }

        /**
         * The password change always passes through re-authentication first. This dialog's
         * positive button starts SignInActivity with request code 2.
         */
        private fun showPasswordReauthWarning(activity: AccountActivity, view: View) {
            MaterialAlertDialogBuilder(activity)
                    .setTitle(activity.resources.getString(StringIds.reauthenticationRequired))
                    .setMessage(activity.resources.getString(StringIds.reauthenticateToChangePassword))
                    .setNegativeButton(activity.resources.getString(StringIds.cancel), null)
                    .setPositiveButton(activity.resources.getString(StringIds.ok),
                            DialogInterface.OnClickListener { dialog, which ->
                                reauthenticateForPassword(activity, dialog, which)
                            })
                    .show()
        }

        /**
         * This matches reauthenticateForEmail and reauthenticateForDelete except for the request
         * code. That code alone tells onActivityResult which dialog to reopen.
         */
        private fun reauthenticateForPassword(
                activity: AccountActivity,
                dialog: DialogInterface,
                which: Int
        ) {
            val intent = Intent(activity, SignInActivity::class.java)
            intent.putExtra("signin-type", "re-authenticate")
            activity.startActivityForResult(intent, 2)
        }

        private fun showEmailReauthWarning(activity: AccountActivity, view: View) {
            MaterialAlertDialogBuilder(activity)
                    .setTitle(activity.resources.getString(StringIds.reauthenticationRequired))
                    .setMessage(activity.resources.getString(StringIds.reauthenticateToChangeEmail))
                    .setNegativeButton(activity.resources.getString(StringIds.cancel), null)
                    .setPositiveButton(activity.resources.getString(StringIds.accept),
                            DialogInterface.OnClickListener { dialog, which ->
                                reauthenticateForEmail(activity, dialog, which)
                            })
                    .show()
        }

        /**
         * Request code 1 brings the sign-in result back to the email branch of onActivityResult.
         */
        private fun reauthenticateForEmail(
                activity: AccountActivity,
                dialog: DialogInterface,
                which: Int
        ) {
            val intent = Intent(activity, SignInActivity::class.java)
            intent.putExtra("signin-type", "re-authenticate")
            activity.startActivityForResult(intent, 1)
        }

        /**
         * The completion callback for FirebaseUser.updateEmail. Unlike the display-name callback,
         * it leaves the screen open on success too.
         */
        private fun onEmailUpdated(
                progressDialog: ProgressDialog,
                activity: AccountActivity,
                task: Task<*>
        ) {
            try { if (progressDialog.isShowing) progressDialog.dismiss() } catch (_: Exception) {}
            if (task.isSuccessful) {
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.emailUpdated),
                        Toast.LENGTH_LONG).show()
            } else {
                MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.resources.getString(StringIds.errorTitle))
                        .setMessage(activity.resources.getString(StringIds.requestFailedMessage))
                        .setPositiveButton(activity.resources.getString(StringIds.ok), null)
                        .show()
            }
        }

        /**
         * The completion callback for FirebaseUser.updatePassword. Failure shows the generic error
         * dialog, and the exception is not inspected.
         */
        private fun onPasswordUpdated(
                progressDialog: ProgressDialog,
                activity: AccountActivity,
                task: Task<*>
        ) {
            try { if (progressDialog.isShowing) progressDialog.dismiss() } catch (_: Exception) {}
            if (task.isSuccessful) {
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.passwordUpdated),
                        Toast.LENGTH_LONG).show()
            } else {
                MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.resources.getString(StringIds.errorTitle))
                        .setMessage(activity.resources.getString(StringIds.requestFailedMessage))
                        .setPositiveButton(activity.resources.getString(StringIds.ok), null)
                        .show()
            }
        }

        /**
         * The completion callback for updateProfile, started by updateDisplayName. It is the only
         * callback here that logs the failure's exception.
         */
        private fun onDisplayNameUpdated(
                progressDialog: ProgressDialog,
                activity: AccountActivity,
                task: Task<*>
        ) {
            try { if (progressDialog.isShowing) progressDialog.dismiss() } catch (_: Exception) {}
            if (task.isSuccessful) {
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.userNameUpdated),
                        Toast.LENGTH_LONG).show()
                // Closing on success is the only way a changed name ends the screen after the
                // request returns.
                activity.finish()
            } else {
                // ErrorLogger is called only when the task carries an exception. The console line
                // below still prints, with "null" in place of the message when there is none.
                if (task.exception != null) {
                    ErrorLogger.log(task.exception!!)
                }
                println("SASSLA AccountActivity: " +
                        "Error al actualizar nombre de usuario: " +
                        "${task.exception?.localizedMessage}")
                // On failure the screen stays open with the typed name still in the field, so
                // pressing save again retries.
                Toast.makeText(activity,
                        activity.resources.getString(StringIds.operationFailed),
                        Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Reached only from onDeleteConfirmed. The progress dialog is shown before the user check, and
     * only the completion callback dismisses it.
     */
    private fun deleteAccount() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getString(StringIds.deletingAccount))
        progressDialog.setCancelable(false)
        progressDialog.show()
        val user = Firebase.auth.currentUser
        if (user != null) {
            // Deletion is asynchronous. onAccountDeleted receives the task, the dialog and this
            // activity once Firebase finishes.
            user.delete().addOnCompleteListener { onAccountDeleted(progressDialog, this, it) }
        } else {
            Toast.makeText(this,
                    resources.getString(StringIds.operationFailed),
                    Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The final confirmation before deletion, shared by both delete paths. The context argument
     * only hosts the dialog, and the labels come from this activity's resources.
     */
    private fun showDeleteConfirmation(context: Context) {
        MaterialAlertDialogBuilder(context)
                .setTitle(resources.getString(StringIds.deleteAccountConfirmation))
                .setNegativeButton(resources.getString(StringIds.deleteCancel), null)
                .setPositiveButton(resources.getString(StringIds.deleteConfirm), DialogInterface.OnClickListener { dialog, which ->
                    onDeleteConfirmed(this, dialog, which)
                })
                .show()
    }

    /**
     * Each call inflates a new view, so the fields always start empty. The lambda below captures
     * these two views and reads them when the positive button is pressed.
     */
    private fun showEmailChangeDialog(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, since the dialog attaches the view through setView.
        val dialogView = inflater.inflate(LayoutIds.dialogChangeEmail, null)
        val emailInputText = dialogView.findViewById<TextInputEditText>(ViewIds.changeEmailInput)
        val verifyEmailInputText = dialogView.findViewById<TextInputEditText>(ViewIds.changeEmailConfirmInput)
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(resources.getString(StringIds.changeEmailTitle))
        builder.setMessage(resources.getString(StringIds.changeEmailMessage))
        builder.setView(dialogView)
        builder.setCancelable(true)
        builder.setNegativeButton(resources.getString(StringIds.cancel), null)
        // The negative button and a back press dismiss with no callback. Only this button reaches
        // onEmailChangeConfirmed.
        builder.setPositiveButton(resources.getString(StringIds.accept),
                DialogInterface.OnClickListener { dialog, which ->
                    onEmailChangeConfirmed(
                            emailInputText, verifyEmailInputText, this, context, dialog, which
                    )
                })
        builder.show()
    }

    /**
     * Same structure as showEmailChangeDialog, but with the password layout and IDs. Confirmation
     * goes through onPasswordChangeConfirmed.
     */
    private fun showPasswordChangeDialog(context: Context) {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(LayoutIds.dialogChangePassword, null)
        val passwordInputText = dialogView.findViewById<TextInputEditText>(ViewIds.changePasswordInput)
        val verifyPasswordInputText = dialogView.findViewById<TextInputEditText>(ViewIds.changePasswordConfirmInput)
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(resources.getString(StringIds.changePasswordTitle))
        builder.setMessage(resources.getString(StringIds.changePasswordMessage))
        builder.setView(dialogView)
        builder.setCancelable(true)
        builder.setNegativeButton(resources.getString(StringIds.cancel), null)
        builder.setPositiveButton(resources.getString(StringIds.accept),
                DialogInterface.OnClickListener { dialog, which ->
                    onPasswordChangeConfirmed(
                            passwordInputText, verifyPasswordInputText, this, context, dialog, which
                    )
                })
        builder.show()
    }

    /**
     * Every view must be bound before populateUserInfo and setupSaveButton run, because both read
     * these lateinit fields.
     */
    private fun initViews() {
        AccountToolBarBackArrow = findViewById(ViewIds.accountToolBarBackArrow)
        AccountUserImageView = findViewById(ViewIds.accountUserImageView)
        AccountUserNameTextInput = findViewById(ViewIds.accountUserNameTextInput)
        AccountUserEmailTextInput = findViewById(ViewIds.accountUserEmailTextInput)
        AccountUserEmailButton = findViewById(ViewIds.accountUserEmailButton)
        AccountUserPasswordButton = findViewById(ViewIds.accountUserPasswordButton)
        AccountUserDeleteButton = findViewById(ViewIds.accountUserDeleteButton)
        AccountSaveButton = findViewById(ViewIds.accountSaveButton)
        AccountUserLogOutButton = findViewById(ViewIds.accountUserLogOutButton)
        // If populateUserInfo finds no user and calls finish, the rest of this method still runs.
        // finish only asks the activity to close.
        populateUserInfo()
        setupSaveButton()
        AccountToolBarBackArrow.setOnClickListener { view -> onBackArrowClick(this, view) }
    }

    private fun setupSaveButton() {
        AccountSaveButton.setOnClickListener { view -> onSaveClicked(this, view) }
    }

    /**
     * Fills the form from LoginState and decides which buttons are visible and wired. All of this
     * depends on the current Firebase user.
     */
    private fun populateUserInfo() {
        val user = Firebase.auth.currentUser
        if (user != null) {
            AccountUserNameTextInput.setText(LoginState.userName(this))
            AccountUserEmailTextInput.setText(
                    LoginState.userEmail() ?: resources.getString(StringIds.noEmail)
            )
            // Both buttons start hidden and get no listener. The loop below reveals and wires them
            // only when a "password" provider entry exists.
            AccountUserEmailButton.visibility = View.GONE
            AccountUserPasswordButton.visibility = View.GONE
            // Email and password can only be changed on accounts that use the password provider
            for (profile in user.providerData) {
                if (profile.providerId == "password") {
                    AccountUserEmailButton.visibility = View.VISIBLE
                    AccountUserPasswordButton.visibility = View.VISIBLE
                    // If several entries had the "password" id, each one would just replace these
                    // listeners with identical ones.
                    AccountUserPasswordButton.setOnClickListener { view ->
                        showPasswordReauthWarning(this, view)
                    }
                    AccountUserEmailButton.setOnClickListener { view ->
                        showEmailReauthWarning(this, view)
                    }
                }
            }
            // The user image follows the current theme, as reported by ThemeUtils.isDarkMode.
            if (ThemeUtils.isDarkMode(this)) {
                AccountUserImageView.setImageResource(DrawableIds.userImageDark)
            } else {
                AccountUserImageView.setImageResource(DrawableIds.userImageLight)
            }
            // The delete and sign-out listeners are attached for every signed-in user, whatever
            // the provider.
            AccountUserDeleteButton.setOnClickListener { view ->
                onDeleteAccountClicked(user, this, view)
            }
            AccountUserLogOutButton.setOnClickListener { view -> onLogOutClicked(this, view) }
        } else {
            // With no signed-in user, the screen shows a toast and closes instead of showing an
            // empty form.
            Toast.makeText(this,
                    resources.getString(StringIds.noSignedInUser),
                    Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Called only after the two email fields matched. The progress dialog stays up until
     * onEmailUpdated dismisses it.
     */
    private fun updateEmail(email: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getString(StringIds.updatingEmail))
        progressDialog.setCancelable(false)
        progressDialog.show()
        val user = Firebase.auth.currentUser
        if (user != null) {
            user.updateEmail(email).addOnCompleteListener { onEmailUpdated(progressDialog, this, it) }
        } else {
            Toast.makeText(this,
                    resources.getString(StringIds.noSignedInUser),
                    Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called only after the two password fields matched. onPasswordUpdated dismisses the progress
     * dialog and reports the outcome.
     */
    private fun updatePassword(password: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getString(StringIds.updatingPassword))
        progressDialog.setCancelable(false)
        progressDialog.show()
        val user = Firebase.auth.currentUser
        if (user != null) {
            user.updatePassword(password).addOnCompleteListener { onPasswordUpdated(progressDialog, this, it) }
        } else {
            Toast.makeText(this,
                    resources.getString(StringIds.noSignedInUser),
                    Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called from onSaveClicked when the field holds a name different from the account's.
     */
    private fun updateDisplayName(displayName: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.setMessage(resources.getString(StringIds.updatingUserName))
        progressDialog.show()
        // Only the display name is set on this request, so updateProfile is asked to change
        // nothing else.
        val profileChangeRequest = UserProfileChangeRequest.Builder().setDisplayName(displayName).build()
        val user = Firebase.auth.currentUser
        if (user != null) {
            // The callback is attached only when a user exists. The progress dialog above is
            // dismissed only by onDisplayNameUpdated.
            user.updateProfile(profileChangeRequest)?.addOnCompleteListener {
                onDisplayNameUpdated(progressDialog, this, it)
            }
        }
    }

    // Request codes: 1 = change email, 2 = change password, 3 = delete account.
    // SignInActivity reports a successful re-authentication with result code 2.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code falls through with no action.
        when (requestCode) {
            1 -> {
                // Any other result code, including a cancelled sign-in, shows the generic failure
                // dialog, and the email dialog is not reopened.
                if (resultCode == 2) {
                    showEmailChangeDialog(this)
                } else {
                    MaterialAlertDialogBuilder(this)
                            .setMessage(resources.getString(StringIds.operationFailed))
                            .setPositiveButton(resources.getString(StringIds.ok), null)
                            .show()
                }
            }
            2 -> {
                if (resultCode == 2) {
                    showPasswordChangeDialog(this)
                } else {
                    MaterialAlertDialogBuilder(this)
                            .setMessage(resources.getString(StringIds.operationFailed))
                            .setPositiveButton(resources.getString(StringIds.ok), null)
                            .show()
                }
            }
            3 -> {
                if (resultCode == 2) {
                    showDeleteConfirmation(this)
                } else {
                    MaterialAlertDialogBuilder(this)
                            .setMessage(resources.getString(StringIds.operationFailed))
                            .setPositiveButton(resources.getString(StringIds.ok), null)
                            .show()
                }
            }
        }
    }

    /**
     * The account layout must be set before initViews, because its findViewById calls look up
     * views in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAccount)
        initViews()
    }

}
