/*
 * Runs a sign-in screen on Firebase Authentication that has three modes, picked by the
 * "signin-type" intent extra: "default", "create" or "re-authenticate". onCreate picks a layout
 * and binds its views. configureFromIntent then attaches one of three click handlers to the main
 * button. Each handler checks its fields and passes a credential to signInWithCredential. That
 * method reads the mode again and starts the matching Firebase task behind a progress dialog that
 * cannot be cancelled. The completion callbacks close the dialog, show a toast and, on success,
 * finish with RESULT_SIGNED_IN. The Google button reaches the same path through onActivityResult.
 */
package com.lorvirex.earthquake

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/**
 * A caller sees RESULT_SIGNED_IN after successful authentication, RESULT_ALERT_FREQ_CHANGED when
 * setup cannot continue, and RESULT_FIRST_USER when the user presses back.
 */
class SignInActivity : AppCompatActivity() {

    /**
     * It is only touched through safe calls, so the mode setup works whether or not it has been
     * assigned.
     */
    private var noticeView: TextView? = null
    /**
     * The lateinit views are assigned by bindViews in both layouts; reading them before bindViews
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var signInButton: MaterialButton
    /**
     * It is bound only in the plain layout; in the extended layout it stays null and
     * setupForgotPasswordButton attaches nothing.
     */
    private var forgotPasswordButton: MaterialButton? = null
    private lateinit var emailInput: TextInputEditText
    private lateinit var passwordInput: TextInputEditText
    /**
     * nameInput and confirmPasswordInput exist only in the extended "create" layout;
     * onCreateAccountClick treats a null view as an empty field.
     */
    private var nameInput: TextInputEditText? = null
    private var confirmPasswordInput: TextInputEditText? = null
    private lateinit var signInTerms: TextView
    private lateinit var googleSignInButton: ImageView

    /**
     * It is assigned only in configureFromIntent, and only when the mode extra is non-null;
     * sendPasswordReset, signInWithCredential and updateDisplayName all read it later.
     */
    private lateinit var firebaseAuth: FirebaseAuth

    companion object {
        /**
         * These codes are returned to the caller: 2 means authenticated, and 3 is used for every
         * setup failure in configureFromIntent.
         */
        const val RESULT_SIGNED_IN          = 2
        const val RESULT_ALERT_FREQ_CHANGED = 3
        /**
         * This request code links startActivityForResult in setupGoogleButton to the check in
         * onActivityResult.
         */
        const val RC_GOOGLE_SIGN_IN         = 1
    }

    // OVERRIDES

    override fun onBackPressed() {
        // RESULT_FIRST_USER is 1, which lets the caller tell a back-out apart from success (2) and
        // setup failure (3); it is set before super so it is in place when the activity finishes.
        setResult(RESULT_FIRST_USER)
        super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            if (data != null) {
                val signedInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // resultCode is not checked; getResult raises any sign-in failure as the
                    // ApiException caught below.
                    val account = signedInAccountTask.getResult(ApiException::class.java)!!

                    // The second argument is the access token; only the ID token is used.
                    val googleAuthCredential = GoogleAuthProvider.getCredential(account.idToken, null)
                    signInWithCredential(googleAuthCredential, null, null, null)

                } catch (exception: ApiException) {

                    val message = "Error al iniciar sesión: " + exception.localizedMessage
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()

                }
            } else {

                val message = "Ocurrió un error al iniciar sesión. Intenta nuevamente."
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()

            }
        }
    }

    // LIFECYCLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // "create" selects the extended layout with the name and confirm-password fields; any
        // other value, or missing extras (the safe call yields null), selects the plain layout.
        // The layout id is kept so bindViews knows which views exist.
        val activityMode = if (intent.extras?.getString("signin-type", "default") == "create") {

            setContentView(R.layout.activity_sign_in_extended)
            R.layout.activity_sign_in_extended

        } else {

            setContentView(R.layout.activity_sign_in)
            R.layout.activity_sign_in

        }

        // The order matters: bindViews must assign the lateinit views before configureFromIntent
        // and setupGoogleButton attach listeners to them.
        bindViews(activityMode)
        configureFromIntent()
        setupGoogleButton()
        setupForgotPasswordButton()
    }

    // PRIVATE

    private fun finishWithResult(resultCode: Int) {
        // setResult must come before finish so the code is delivered to the caller.
        setResult(resultCode)
        finish()
    }

    /**
     * The views present in each layout are bound. An id matching neither layout leaves the
     * lateinit fields unset, and the signInTerms line below would then throw.
     */
    private fun bindViews(activityMode: Int) {
        if (activityMode == R.layout.activity_sign_in) {

            signInTerms = findViewById(R.id.signInTerms)
            emailInput = findViewById(R.id.emailInput)
            passwordInput = findViewById(R.id.passwordInput)

            googleSignInButton = findViewById(R.id.googleSignInButton)
            forgotPasswordButton = findViewById(R.id.forgotPasswordButton)
            signInButton = findViewById(R.id.signInButton)

        } else if (activityMode == R.layout.activity_sign_in_extended) {

            signInTerms = findViewById(R.id.signInTerms)
            emailInput = findViewById(R.id.emailInput)
            passwordInput = findViewById(R.id.passwordInput)

            googleSignInButton = findViewById(R.id.googleSignInButton)
            signInButton = findViewById(R.id.signInButton)
            nameInput = findViewById(R.id.nameInput)
            confirmPasswordInput = findViewById(R.id.confirmPasswordInput)

        }

        // Opens the terms page in whatever app handles ACTION_VIEW for that address.
        signInTerms.setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://quakeapp.example/legal")
            startActivity(intent)
        }

    }

    /**
     * If there are no extras or no mode, a toast is shown and the activity finishes with 3. An
     * unrecognised mode finishes with 3 and shows no toast. finish() does not stop onCreate, which
     * still runs the remaining setup calls.
     */
    private fun configureFromIntent() {
        val intentExtras = intent.extras
        val signInMode = if (intentExtras != null) {

            intentExtras.getString("signin-type")

        } else {

            val message = "Ocurrió un error al autenticar. Intenta de nuevo."
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

            finishWithResult(RESULT_ALERT_FREQ_CHANGED)
            return
        }

        if (signInMode != null) {

            // Firebase.auth returns the FirebaseAuth instance of the default Firebase app.
            firebaseAuth = Firebase.auth
            // Each branch only attaches a click listener. signInWithCredential reads the same
            // extra again, so the two must keep recognising the same mode strings.
            when (signInMode) {

                "re-authenticate" -> {

                    noticeView?.visibility = View.GONE
                    val currentUser = firebaseAuth.currentUser

                    // This mode needs a signed-in user, because signInWithCredential later calls
                    // reauthenticate on firebaseAuth.currentUser with !!.
                    if (currentUser == null) {

                        val message = "Ocurrió un error al obtener información de tu cuenta. Vuelve a iniciar sesión."
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

                        finishWithResult(RESULT_ALERT_FREQ_CHANGED)

                    }

                    signInButton.setOnClickListener { view ->
                        onReauthenticateClick(this, view)
                    }

                }

                "create" -> {

                    signInButton.setOnClickListener { view ->
                        onCreateAccountClick(this, view)
                    }

                }

                "default" -> {

                    noticeView?.visibility = View.VISIBLE
                    signInButton.setOnClickListener { view ->
                        onEmailSignInClick(this, view)
                    }

                }

                else -> finishWithResult(RESULT_ALERT_FREQ_CHANGED)
            }

        } else {

            val message = "Ocurrió un error al autenticar. Intenta de nuevo."
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

            finishWithResult(RESULT_ALERT_FREQ_CHANGED)

        }
    }

    /**
     * The options are built on each click. requestIdToken is what makes account.idToken available
     * in onActivityResult.
     */
    private fun setupGoogleButton() {
        googleSignInButton.setOnClickListener { view ->

            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()

            val googleSignInClient = GoogleSignIn.getClient(this, gso)
            val intent = googleSignInClient.signInIntent

            startActivityForResult(intent, RC_GOOGLE_SIGN_IN)
        }
    }

    private fun setupForgotPasswordButton() {
        forgotPasswordButton?.setOnClickListener { view ->
            onForgotPasswordClick(this, view)
        }
    }

    /**
     * Both fields must be non-empty; `text?.isNotEmpty() == true` treats null text as empty. Text
     * is not trimmed, so a password of " " passes. In "default" mode the credential goes to
     * firebaseAuth.signInWithCredential.
     */
    private fun onEmailSignInClick(activity: SignInActivity, view: View) {
        if (activity.emailInput.text?.isNotEmpty() == true && activity.passwordInput.text?.isNotEmpty() == true) {

            val email = activity.emailInput.text.toString()
            val password = activity.passwordInput.text.toString()

            val emailAuthCredential = EmailAuthProvider.getCredential(email, password)
            activity.signInWithCredential(emailAuthCredential, null, null, null)

        } else {
            val message = "No puedes dejar campos vacíos."
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The checks are the same as for email sign-in; in "re-authenticate" mode signInWithCredential
     * passes the credential to currentUser.reauthenticate.
     */
    private fun onReauthenticateClick(activity: SignInActivity, view: View) {
        if (activity.emailInput.text?.isNotEmpty() == true && activity.passwordInput.text?.isNotEmpty() == true) {

            val email = activity.emailInput.text.toString()
            val password = activity.passwordInput.text.toString()

            val emailAuthCredential = EmailAuthProvider.getCredential(email, password)
            activity.signInWithCredential(emailAuthCredential, null, null, null)

        } else {
            val message = "No puedes dejar campos vacíos."
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onCreateAccountClick(activity: SignInActivity, view: View) {
        // All four fields must be non-empty. A null name or confirm view counts as empty, because
        // the safe call yields null and `null == true` is false.
        if (activity.emailInput.text?.isNotEmpty() == true && activity.passwordInput.text?.isNotEmpty() == true && activity.nameInput?.text?.isNotEmpty() == true && activity.confirmPasswordInput?.text?.isNotEmpty() == true) {
            // The templates compare text contents rather than Editable objects; "abc" against "abc
            // " shows the mismatch toast.
            if ("${activity.passwordInput.text}" == "${activity.confirmPasswordInput?.text}") {

                val email = activity.emailInput.text.toString()
                val password = activity.passwordInput.text.toString()

                val emailAuthCredential = EmailAuthProvider.getCredential(email, password)
                // displayName is always non-null here, so onCreateAccountComplete goes on to
                // updateDisplayName. Passing email and password makes signInWithCredential use
                // createUserWithEmailAndPassword; the credential is not used on that path.
                var displayName: String?

                displayName = activity.nameInput?.text.toString()
                activity.signInWithCredential(emailAuthCredential, displayName, email, password)

            } else {
                val message = "Las contraseñas no coinciden."
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        } else {
            val message = "No puedes dejar campos vacíos."
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onForgotPasswordClick(activity: SignInActivity, view: View) {
        activity.showPasswordResetDialog(activity)
    }

    /**
     * A new view is inflated on each call. Clicking a button closes the dialog by default, so a
     * retry opens a fresh dialog instead of keeping this one.
     */
    private fun showPasswordResetDialog(context: Context) {
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_password_reset, null)

        val emailInputView = v.findViewById<TextInputEditText>(R.id.alertCreatePassInput1)

        val alertDialog = MaterialAlertDialogBuilder(context)
        alertDialog.setTitle("Recuperar contraseña")
        alertDialog.setMessage("Ingresa tu email para enviarte un correo de recuperación:")
        alertDialog.setView(v)

        alertDialog.setCancelable(true)
        alertDialog.setNegativeButton("Cancelar", null)
        alertDialog.setPositiveButton("Continuar") {
            dialog, id -> onResetEmailConfirmed(emailInputView, this, context, dialog, id)
        }

        alertDialog.show()
    }

    /**
     * Empty input shows a toast and reopens the dialog; otherwise the reset email is requested.
     * dialog and id are not used.
     */
    private fun onResetEmailConfirmed(emailInputView: TextInputEditText, activity: SignInActivity, context: Context, dialog: DialogInterface, id: Int) {
        if (emailInputView.text?.isNotEmpty() == true) {

            activity.sendPasswordReset(emailInputView.text.toString())

        } else {

            val message = "No puedes dejar campos vacíos."
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

            activity.showPasswordResetDialog(context)
        }
    }

    /**
     * The progress dialog blocks the screen until Firebase reports completion. firebaseAuth must
     * already be assigned, which configureFromIntent does before this button can be clicked.
     */
    private fun sendPasswordReset(email: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Enviando email de configuración")
        progressDialog.setCancelable(false)
        progressDialog.show()

        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener { task ->
            onPasswordResetComplete(progressDialog, this, task)
        }
    }

    /**
     * Dismissal is guarded because the window may be gone by the time the callback runs. A failure
     * shows a dialog with a generic message, not the Firebase error.
     */
    private fun onPasswordResetComplete(progressDialog: ProgressDialog, activity: SignInActivity, task: Task<*>) {
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (exception : Exception) {

            // Ignored: the dialog may already be detached from its window.

        }

        if (task.isSuccessful) {
            val message = "Se envió un correo de recuperación."
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        } else {

            MaterialAlertDialogBuilder(activity)
                .setTitle("Error")
                .setMessage("No fue posible recuperar contraseña. Intenta de nuevo.")
                .setPositiveButton("Aceptar", null)
                .show()

        }
    }

    /**
     * The mode is read again from the intent; the `!!` relies on configureFromIntent having
     * finished the activity when the extras were null. In "create" mode, non-null email and
     * password (from the form) create a user, while nulls (from Google) sign in with the
     * credential. An unknown mode does nothing.
     */
    private fun signInWithCredential(credential: AuthCredential, displayName: String?, email: String?, password: String?) {

        val intentExtras = intent.extras!!
        val signInMode = intentExtras.getString("signin-type")

        when {
            signInMode == "create" -> {
                    val progressDialog = ProgressDialog(this)

                    progressDialog.setMessage("Creando cuenta")
                    progressDialog.setCancelable(false)
                    progressDialog.show()
                    // For example, the form passes an email and password and reaches
                    // createUserWithEmailAndPassword; onActivityResult passes null, null and null
                    // and reaches signInWithCredential.
                    if (email != null && password != null) {

                        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { task ->
                            onCreateAccountComplete(progressDialog, this, displayName, task)
                        }

                    } else {

                        firebaseAuth.signInWithCredential(credential).addOnCompleteListener { task ->
                            onCreateAccountFallbackComplete(progressDialog, this, task)
                        }

                    }
                }
            signInMode == "default" -> {
                    val progressDialog = ProgressDialog(this)

                    progressDialog.setMessage("Iniciando sesión")
                    progressDialog.setCancelable(false)
                    progressDialog.show()

                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener { task ->
                        onDefaultSignInComplete(progressDialog, this, task)
                    }
                }
            signInMode == "re-authenticate" -> {
                    val progressDialog = ProgressDialog(this)

                    progressDialog.setMessage("Iniciando sesión")
                    progressDialog.setCancelable(false)
                    progressDialog.show()

                    // This throws NullPointerException if no user is signed in when the button is
                    // clicked.
                    val currentUser : FirebaseUser = firebaseAuth.currentUser!!
                    currentUser.reauthenticate(credential).addOnCompleteListener { task ->
                        onReauthenticateComplete(progressDialog, this, task)
                    }
                }
            else -> {
                }
        }
    }

    /**
     * On success the activity finishes with RESULT_SIGNED_IN; on failure it stays open so the user
     * can try again.
     */
    private fun onDefaultSignInComplete(progressDialog: ProgressDialog, activity: SignInActivity, task: Task<*>) {
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (exception : Exception) {

            // Ignored: the dialog may already be detached from its window.

        }

        if (task.isSuccessful) {
            val message = "Autenticación exitosa."
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            activity.finishWithResult(RESULT_SIGNED_IN)
        } else {
            // println writes to standard output. A null exception message is printed as "null" by
            // the template.
            println("QuakeApp SignInActivity: Error al autenticar: ${task.exception?.localizedMessage}")

            val message = "Error al iniciar sesión. Inténtalo de nuevo. ${task.exception?.localizedMessage}"
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The flow is the same as default sign-in, but the user is told that re-authentication failed.
     */
    private fun onReauthenticateComplete(progressDialog: ProgressDialog, activity: SignInActivity, task: Task<*>) {
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (exception : Exception) {

            // Ignored: the dialog may already be detached from its window.

        }

        if (task.isSuccessful) {
            val message = "Autenticación exitosa."
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            activity.finishWithResult(RESULT_SIGNED_IN)
        } else {
            println("QuakeApp SignInActivity: Error al re-autenticar: ${task.exception?.localizedMessage}")
            val errorMessage = "Error al re-autenticarte. Inténtalo de nuevo. ${task.exception?.localizedMessage}"
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On success with a display name, finishing is left to onDisplayNameUpdated after the profile
     * update; otherwise the activity finishes here. On failure it stays open.
     */
    private fun onCreateAccountComplete(progressDialog: ProgressDialog, activity: SignInActivity, displayName: String?, task: Task<*>) {
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (exception : Exception) {

            // Ignored: the dialog may already be detached from its window.

        }

        if (task.isSuccessful) {
            Toast.makeText(activity, "Autenticación exitosa.", Toast.LENGTH_SHORT).show()
            if (displayName != null) {
                activity.updateDisplayName(displayName)
            } else {
                activity.finishWithResult(RESULT_SIGNED_IN)
            }
        } else {
            println("QuakeApp SignInActivity: Error al crear cuenta: ${task.exception?.localizedMessage}")
            val message = "Error al crear cuenta. Inténtalo de nuevo. ${task.exception?.localizedMessage}"
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This handles "create" mode when only a credential arrived, as from Google sign-in, so no
     * display name is set.
     */
    private fun onCreateAccountFallbackComplete(progressDialog: ProgressDialog, activity: SignInActivity, task: Task<*>) {
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (exception : Exception) {

            // Ignored: the dialog may already be detached from its window.

        }

        if (task.isSuccessful) {
            Toast.makeText(activity, "Autenticación exitosa.", Toast.LENGTH_SHORT).show()
            activity.finishWithResult(RESULT_SIGNED_IN)
        } else {
            println("QuakeApp SignInActivity: Error al autenticar: ${task.exception?.localizedMessage}")
            val message = "Error al iniciar sesión. Inténtalo de nuevo. ${task.exception?.localizedMessage}"
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * After createUserWithEmailAndPassword succeeds, currentUser is the new account. If it is
     * null, a toast is shown and the activity stays open.
     */
    private fun updateDisplayName(displayName : String) {

        val currentUser = firebaseAuth.currentUser
        if (currentUser != null) {
            val profileUpdateRequest = UserProfileChangeRequest.Builder()
                .setDisplayName(displayName)
                .build()

            currentUser.updateProfile(profileUpdateRequest).addOnCompleteListener { task ->
                onDisplayNameUpdated(this, task)
            }

        } else {
            println("QuakeApp SignInActivity: Error al crear cuenta (actualización).")
            val message = "Error al crear tu cuenta. Inténtalo de nuevo."
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The result is RESULT_SIGNED_IN even when setting the name fails, because the account already
     * exists and is signed in.
     */
    private fun onDisplayNameUpdated(activity: SignInActivity, task: Task<*>) {
        if (task.isSuccessful) {
            Toast.makeText(activity, "Se creó tu cuenta.", Toast.LENGTH_SHORT).show()
        } else {
            println("QuakeApp SignInActivity: Error al fijar nombre de usuario: ${task.exception?.localizedMessage}")
            Toast.makeText(activity, "Error al fijar tu nombre de usuario.", Toast.LENGTH_SHORT).show()
        }

        activity.finishWithResult(RESULT_SIGNED_IN)
    }
}
