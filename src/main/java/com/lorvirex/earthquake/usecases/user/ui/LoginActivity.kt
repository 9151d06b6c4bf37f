/*
 * Runs a sign-in screen with two modes: an e-mail and password log-in form with Google sign-in and
 * password reset, or a four-field sign-up form with Google sign-up, each backed by FirebaseAuth.
 * onCreate reads the intent extras, inflates exactly one of the two bindings and wires its
 * listeners. Button presses disable the form, show a progress indicator and launch a coroutine on
 * the main dispatcher. That coroutine does the Firebase call on IO and either finishes with
 * RESULT_OK or calls showAuthFailure to re-enable the form. When the re-authentication extra is
 * true, each path re-authenticates the current user instead of signing in or creating an account.
 */
package com.lorvirex.earthquake.usecases.user.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.lifecycleScope
import app.binding.FormProgressBinding
import app.binding.FormScreenBinding
import com.lorvirex.earthquake.R.string as StringRes
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import login.LoginState

// The sign-up form's fields by their place in the form: e-mail confirmation, password
// confirmation, e-mail, password.
private val FormScreenBinding.field1Layout get() = firstNameLayout
private val FormScreenBinding.field2Layout get() = lastNameLayout
/**
 * field3 and field4 hold the values sent for authentication; field1 and field2 only have to equal
 * them for the sign-up button to enable.
 */
private val FormScreenBinding.field3Layout get() = emailLayout
private val FormScreenBinding.field4Layout get() = passwordLayout

/**
 * Every finishing path sets a result first: RESULT_OK after a successful Firebase call,
 * RESULT_CANCELED from the toolbar or back navigation.
 */
class LoginActivity : AppCompatActivity() {
    companion object ValidationPatterns {
        // Simple e-mail
        val EMAIL_PATTERN: Regex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$")
        // Minimum 8 characters
        // At least one digit
        // At least one uppercase alphabetic character
        // At least one lowercase alphabetic character
        // At least one special character
        val PASSWORD_PATTERN: Regex = Regex("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#\$%^&+=!?.*_-])[A-Za-z\\d@#\$%^&+=!?.*_-]{8,}$")
    }

    // Views
    private lateinit var loginBinding: FormProgressBinding
    /**
     * Only one of loginBinding and signupBinding is assigned per activity instance, chosen in
     * onCreate, so shared code checks isInitialized before touching either.
     */
    private lateinit var signupBinding: FormScreenBinding
    /**
     * Rebuilt on every startGoogleSignIn call so each request carries a fresh nonce from
     * LoginState; it is read only there.
     */
    private lateinit var googleRequest: GetSignInWithGoogleOption

    /**
     * Shows authentication failure messages so that the user knows what happened.
     */
    private fun showAuthFailure(authException: Exception?) {
        // Restores whichever form is showing to its editable state after a failed attempt, undoing
        // what onLoginClicked, onGoogleLoginClicked, onSignupClicked or onGoogleSignupClicked
        // disabled.
        if (::loginBinding.isInitialized) {
            loginBinding.progressIndicator.visibility = View.GONE
            loginBinding.deleteButton.isEnabled = true
            loginBinding.emailLayout.isEnabled = true
            loginBinding.passwordLayout.isEnabled = true
            loginBinding.cancelButton.isEnabled = (!loginBinding.emailLayout.editText?.text.isNullOrEmpty()) and EMAIL_PATTERN.matches(loginBinding.emailLayout.editText?.text.toString()) and !loginBinding.passwordLayout.editText?.text.isNullOrEmpty()
        }
        if (::signupBinding.isInitialized) {
            signupBinding.progressIndicator.visibility = View.GONE
            signupBinding.submitButton.isEnabled = true
            signupBinding.field3Layout.isEnabled = true
            signupBinding.field1Layout.isEnabled = true
            signupBinding.field4Layout.isEnabled = true
            signupBinding.field2Layout.isEnabled = true
            // Same rule as updateSignupButton, so the sign-up button is re-enabled only if the
            // entries would have enabled it before the attempt.
            signupBinding.cancelButton.isEnabled = (!signupBinding.field1Layout.editText?.text.isNullOrEmpty()) and EMAIL_PATTERN.matches(signupBinding.field1Layout.editText?.text.toString()) and (!signupBinding.field2Layout.editText?.text.isNullOrEmpty()) and PASSWORD_PATTERN.matches(signupBinding.field2Layout.editText?.text.toString()) and (signupBinding.field3Layout.editText?.text.toString() == signupBinding.field1Layout.editText?.text.toString()) and (signupBinding.field4Layout.editText?.text.toString() == signupBinding.field2Layout.editText?.text.toString())
        }
        // The toast text is the same for every failure, whether or not an exception was passed.
        Toast.makeText(this, getString(StringRes.authentication_failed), Toast.LENGTH_LONG).show()
    }

    /**
     * Signs the user in with the Google ID token carried by the [credential].
     */
    private fun handleCredentialResponse(credential: Credential) {
        // Only a CustomCredential of the Google ID token type leads to a Firebase call; every
        // other credential ends in showAuthFailure(null) with the form restored.
        when (credential) {
            // Custom credential
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    // Google's ID token
                    try {
                        // createFrom throws GoogleIdTokenParsingException when the credential data
                        // cannot be parsed, which the outer catch turns into a failure message.
                        // That outer try covers only this synchronous part; errors inside the
                        // launched coroutine are caught within it.
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        // The second argument is the access token, passed as null so Firebase
                        // relies on the ID token alone.
                        val firebaseCredential = GoogleAuthProvider.getCredential(googleIdTokenCredential.idToken, null)
                        // Main.immediate runs the block at once when already on the main thread,
                        // so UI calls before and after withContext stay on main while the network
                        // wait happens on IO.
                        lifecycleScope.launch(Dispatchers.Main.immediate) {
                            try {
                                withContext(Dispatchers.IO) {
                                    // getBoolean on a null extras bundle short-circuits to null,
                                    // which falls into the else branch, so a missing bundle means
                                    // a normal sign-in.
                                    when (intent.extras?.getBoolean("com.lorvirex.earthquake.usecases.user.ui.IS_REAUTH_EXTRA", false)) {
                                        true -> reauthenticateUser(firebaseCredential)
                                        else -> FirebaseAuth.getInstance().signInWithCredential(firebaseCredential).await()
                                    }
                                }
                                // Reached only after the Firebase task's await returned without
                                // throwing.
                                Toast.makeText(this@LoginActivity, resources.getString(StringRes.authentication_succeeded), Toast.LENGTH_SHORT).show()
                                setResult(RESULT_OK)
                                finish()
                            } catch (authException: Exception) {
                                // Coroutine cancellation, for example when lifecycleScope is
                                // cancelled as the activity is destroyed, is rethrown so it is not
                                // reported as an authentication failure.
                                if (authException is CancellationException) {
                                    throw authException
                                }
                                showAuthFailure(authException)
                            }
                        }
                    } catch (authException: GoogleIdTokenParsingException) {
                        showAuthFailure(authException)
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    showAuthFailure(null)
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                showAuthFailure(null)
            }
        }
    }

    /**
     * Authenticates with the chosen [email] and [password] once the sign-up or log-in button is pressed.
     *
     * [reauthenticateUser] is called in the case it's used for re-authorization.
     * [showAuthFailure] is called with a 'null' Exception if email or password is empty.
     * @param email The user's email credential
     * @param password The user's password credential
     * @param isSignUp Whether this is a sign-up form or a log-in form
     */
    private fun authenticateWithEmail(email: String, password: String, isSignUp: Boolean) {
        // The non-short-circuit or evaluates both checks. If either value is empty, no request is
        // made and the form is restored with a failure toast.
        if (!(email.isEmpty() or password.isEmpty())) {
            // Use email & password directly for authentication.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                try {
                    withContext(Dispatchers.IO) {
                        // In re-authentication mode isSignUp is ignored: the e-mail and password
                        // only confirm the already signed-in user.
                        when (intent.extras?.getBoolean("com.lorvirex.earthquake.usecases.user.ui.IS_REAUTH_EXTRA", false)) {
                            true -> {
                                val credential = EmailAuthProvider.getCredential(email, password)
                                reauthenticateUser(credential)
                            }
                            else -> when (isSignUp) {
                                // createUserWithEmailAndPassword both creates the account and
                                // signs it in, so success finishes the screen just like a log-in
                                // does.
                                true -> FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).await()
                                else -> FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).await()
                            }
                        }
                    }
                    Toast.makeText(this@LoginActivity, resources.getString(StringRes.authentication_succeeded), Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    // finish runs only after setResult, so the caller always receives RESULT_OK
                    // with no data intent.
                    finish()
                } catch (authException: Exception) {
                    // Cancellation is rethrown as in the other coroutines, so a destroyed activity
                    // does not try to show a toast or restore views.
                    if (authException is CancellationException) {
                        throw authException
                    }
                    showAuthFailure(authException)
                }
            }
        } else showAuthFailure(null)
    }

    /**
     * Starts the Google sign in flow.
     *
     * This function will retrieve the [Credential] that the user chooses through the system UI
     * and pass it on to [handleCredentialResponse].
     */
    private fun startGoogleSignIn() {
        val resId = StringRes.google_client_id
        // The client ID comes from string resources and identifies the server client the Google ID
        // token is issued for.
        val googleClientId = getString(resId)
        googleRequest = GetSignInWithGoogleOption.Builder(googleClientId).setNonce(LoginState.nonce()).build()
        val request: GetCredentialRequest = GetCredentialRequest.Builder().addCredentialOption(googleRequest).build()
        val credentialManager: CredentialManager = CredentialManager.create(this@LoginActivity)
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            try {
                // getCredential suspends while the system account picker is shown; the activity is
                // passed as the context the picker is launched from.
                val result: GetCredentialResponse = withContext(Dispatchers.Default) {
                    credentialManager.getCredential(this@LoginActivity, request)
                }
                // Runs back on the main thread, so handleCredentialResponse can touch views
                // directly.
                handleCredentialResponse(result.credential)
            } catch (gce: GetCredentialException) {
                // Only GetCredentialException is caught here; dismissing the picker or having no
                // matching account ends in a failure toast and restored controls.
                showAuthFailure(gce)
            }
        }
    }

    /**
     * Re-authenticates the currently signed in user with the [credential].
     */
    private suspend fun reauthenticateUser(credential: AuthCredential) {
        // If no user is signed in, the !! throws a NullPointerException inside the caller's
        // withContext, which its catch of Exception turns into showAuthFailure.
        FirebaseAuth.getInstance().currentUser!!.reauthenticate(credential).await()
    }

    /**
     * Sends a password reset e-mail to [email] and shows a toast once it was sent.
     * @param email The user's email address to send a password reset
     */
    private fun sendPasswordReset(email: String) {
        // An empty address skips the request entirely and only shows the failure toast.
        when (email.isEmpty()) {
            true -> {
                onAuthFailureWithoutEmail()
            }

            else -> {
                // The forgot-password listener is replaced before the request starts and stays
                // replaced whatever the outcome, so later presses show the notice without opening
                // the dialog again.
                lifecycleScope.launch(Dispatchers.Main.immediate) {
                    try {
                        // From now on the forgot-password button only repeats the notice
                        loginBinding.saveButton.setOnClickListener { _: View ->
                            Toast.makeText(this@LoginActivity, resources.getString(StringRes.reset_password), Toast.LENGTH_SHORT).show()
                        }
                        withContext(Dispatchers.IO) {
                            FirebaseAuth.getInstance().sendPasswordResetEmail(email).await()
                        }
                        // The long toast confirms the send; later presses of the replaced button
                        // show the same text as a short toast.
                        Toast.makeText(this@LoginActivity, resources.getString(StringRes.reset_password), Toast.LENGTH_LONG).show()
                    } catch (authException: Exception) {
                        if (authException is CancellationException) {
                            throw authException
                        }
                        showAuthFailure(authException)
                    }
                }
            }
        }
    }

    /**
     * Routes the empty-address case to the generic failure handler, which also re-enables the
     * log-in form.
     */
    private fun onAuthFailureWithoutEmail() {
        showAuthFailure(null)
    }

    /**
     * Returns early unless onCreate inflated the log-in binding, so calling it in sign-up mode
     * does nothing.
     */
    private fun setupLoginForm() {
        if (!::loginBinding.isInitialized) return
        // e-mail
        loginBinding.toolbar.setNavigationOnClickListener { cancelAndFinish() }
        loginBinding.emailLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                loginBinding.emailLayout.error = when (text != null && EMAIL_PATTERN.matches(text)) {
                    true -> {
                        loginBinding.saveButton.isEnabled = true and true
                        loginBinding.cancelButton.isEnabled = loginBinding.passwordLayout.editText?.text?.isNotEmpty() == true
                        null
                    }

                    else -> {
                        loginBinding.cancelButton.isEnabled = false
                        loginBinding.saveButton.isEnabled = false
                        getString(StringRes.invalid_email)
                    }
                }
            }
        })

        // password
        loginBinding.passwordLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Here the log-in button depends only on the password text; the e-mail's validity
                // is set by the e-mail watcher.
                loginBinding.cancelButton.isEnabled = text != null && text.isNotEmpty() && loginBinding.passwordLayout.editText?.text?.isNotEmpty() == true
            }
        })

        // login screen buttons
        loginBinding.saveButton.setOnClickListener { onForgotPasswordClicked() }
        loginBinding.cancelButton.setOnClickListener { onLoginClicked() }
        loginBinding.deleteButton.setOnClickListener { onGoogleLoginClicked() }
    }

    private fun onForgotPasswordClicked() {
        // The e-mail is read when Confirm is pressed, not when the dialog opens; Cancel simply
        // dismisses it.
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(StringRes.reset_password))
            .setNegativeButton(resources.getString(StringRes.cancel), null)
            .setPositiveButton(resources.getString(StringRes.confirm)) { _: DialogInterface, _: Int ->
                val userEmail = loginBinding.emailLayout.editText?.text.toString()
                sendPasswordReset(userEmail)
            }.show()
    }

    private fun onLoginClicked() {
        // The controls are disabled before the request so no second attempt can start;
        // showAuthFailure or finish undoes this.
        loginBinding.progressIndicator.visibility = View.VISIBLE
        loginBinding.deleteButton.isEnabled = false
        loginBinding.emailLayout.isEnabled = false
        loginBinding.passwordLayout.isEnabled = false
        loginBinding.cancelButton.isEnabled = false
        val userEmail = loginBinding.emailLayout.editText?.text.toString()
        val userPass = loginBinding.passwordLayout.editText?.text.toString()
        // false selects signInWithEmailAndPassword rather than account creation in
        // authenticateWithEmail.
        authenticateWithEmail(userEmail, userPass, false)
    }

    /**
     * Disables the same controls as onLoginClicked before handing over to the Google credential
     * flow.
     */
    private fun onGoogleLoginClicked() {
        loginBinding.progressIndicator.visibility = View.VISIBLE
        loginBinding.deleteButton.isEnabled = false
        loginBinding.emailLayout.isEnabled = false
        loginBinding.passwordLayout.isEnabled = false
        loginBinding.cancelButton.isEnabled = false
        startGoogleSignIn()
    }

    /**
     * Sets RESULT_CANCELED so the caller can tell a closed screen from a successful sign-in.
     */
    private fun cancelAndFinish() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * The sign-up fields unlock in a chain: a valid e-mail enables its confirmation, a matching
     * confirmation enables the password, and a valid password enables its confirmation. Each
     * watcher also recomputes the sign-up button from all four fields.
     */
    private fun setupSignupForm() {
        if (!::signupBinding.isInitialized) return
        // e-mail
        signupBinding.toolbar.setNavigationOnClickListener { cancelSignupAndFinish() }
        signupBinding.field3Layout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // updateSignupButton reads only field text, so calling it before the error update
                // below gives the same result.
                updateSignupButton()
                signupBinding.field3Layout.error = when (text != null && EMAIL_PATTERN.matches(text)) {
                    true -> null.also {
                        // Clearing the e-mail error enables the confirmation field; an invalid
                        // e-mail disables it again, but its text is kept.
                        signupBinding.field1Layout.isEnabled = true and true
                    }

                    else -> {
                        signupBinding.field1Layout.isEnabled = false
                        getString(StringRes.invalid_email)
                    }
                }
            }
        })

        // e-mail confirmation
        signupBinding.field1Layout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                updateSignupButton()
                // The mismatch error on this field is refreshed only when this field changes;
                // edits to the e-mail alone leave it as it was, though the sign-up button is still
                // recomputed.
                signupBinding.field1Layout.setError(when (text?.toString() == signupBinding.field3Layout.editText?.text.toString()) {
                    true -> null.also {
                        signupBinding.field4Layout.isEnabled = true
                    }
                    else -> {
                        signupBinding.field4Layout.isEnabled = false
                        getString(StringRes.email_mismatch)
                    }
                })
            }
        })

        // password
        signupBinding.field4Layout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                updateSignupButton()
                // For example, "Abcdef1!" clears the error and enables the confirmation field,
                // while "Abcdefg!" without a digit disables it and shows the password error.
                signupBinding.field4Layout.setError(when (text != null && PASSWORD_PATTERN.matches(text)) {
                    true -> null.also { signupBinding.field2Layout.isEnabled = true }
                    else -> {
                        signupBinding.field2Layout.isEnabled = false
                        getString(StringRes.invalid_password)
                    }
                })
            }
        })

        // password confirmation
        signupBinding.field2Layout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                updateSignupButton()
                // Comparing against field4's current text means "Abcdef1!" in both clears the
                // error, while any difference, including case, shows the mismatch.
                signupBinding.field2Layout.setError(when (text?.toString() == signupBinding.field4Layout.editText?.text.toString()) {
                    true -> null
                    else -> {
                        getString(StringRes.password_mismatch)
                    }
                })
            }
        })

        // signup screen buttons
        signupBinding.cancelButton.setOnClickListener { onSignupClicked() }
        signupBinding.submitButton.setOnClickListener { onGoogleSignupClicked() }
    }

    /**
     * Used only by the sign-up toolbar, with the same result as the log-in form's cancel path.
     */
    private fun cancelSignupAndFinish() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun onSignupClicked() {
        signupBinding.progressIndicator.visibility = View.VISIBLE
        signupBinding.submitButton.isEnabled = false
        signupBinding.field3Layout.isEnabled = false
        signupBinding.field1Layout.isEnabled = false
        signupBinding.field4Layout.isEnabled = false
        signupBinding.field2Layout.isEnabled = false
        signupBinding.cancelButton.isEnabled = false
        // The primary e-mail and password fields are sent; their confirmations were checked only
        // to enable the button.
        val userEmail = signupBinding.field3Layout.editText?.text.toString()
        val userPass = signupBinding.field4Layout.editText?.text.toString()
        // true selects createUserWithEmailAndPassword unless the re-authentication extra is set.
        authenticateWithEmail(userEmail, userPass, true)
    }

    private fun onGoogleSignupClicked() {
        signupBinding.progressIndicator.visibility = View.VISIBLE
        signupBinding.submitButton.isEnabled = false
        signupBinding.field3Layout.isEnabled = false
        signupBinding.field1Layout.isEnabled = false
        signupBinding.field4Layout.isEnabled = false
        signupBinding.field2Layout.isEnabled = false
        signupBinding.cancelButton.isEnabled = false
        // The Google flow is the same for both forms; showAuthFailure restores whichever binding
        // is initialized.
        startGoogleSignIn()
    }

    // The sign-up button is enabled only for valid, confirmed e-mail and password entries
    private fun updateSignupButton() {
        signupBinding.cancelButton.isEnabled = (!signupBinding.field1Layout.editText?.text.isNullOrEmpty()) and EMAIL_PATTERN.matches(signupBinding.field1Layout.editText?.text.toString()) and (!signupBinding.field2Layout.editText?.text.isNullOrEmpty()) and PASSWORD_PATTERN.matches(signupBinding.field2Layout.editText?.text.toString()) and (signupBinding.field3Layout.editText?.text.toString() == signupBinding.field1Layout.editText?.text.toString()) and (signupBinding.field4Layout.editText?.text.toString() == signupBinding.field2Layout.editText?.text.toString())
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so back navigation
        // reports a cancellation.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Signs the user out on creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any existing session is cleared before the form is shown, so a successful result always
        // comes from a sign-in done in this screen. Re-authentication keeps the signed-in user it
        // confirms.
        if (intent.extras?.getBoolean("com.lorvirex.earthquake.usecases.user.ui.IS_REAUTH_EXTRA", false) != true) FirebaseAuth.getInstance().signOut()
        // The sign-up extra picks which binding is inflated; a missing bundle or false selects the
        // log-in form.
        when (intent.extras?.getBoolean("com.lorvirex.earthquake.usecases.user.ui.IS_SIGN_UP_EXTRA", false)) {
            true -> {
                // Assigning signupBinding here is what makes the isInitialized checks in
                // setupSignupForm and showAuthFailure pass.
                signupBinding = FormScreenBinding.inflate(layoutInflater)
                setContentView(signupBinding.rootView)
                setupSignupForm()
            }
            else -> {
                loginBinding = FormProgressBinding.inflate(layoutInflater)
                // setContentView must come before setupLoginForm, which attaches listeners to the
                // views of this binding.
                setContentView(loginBinding.rootView)
                setupLoginForm()
            }
        }
    }
}
