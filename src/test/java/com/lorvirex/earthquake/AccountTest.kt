/*
 * Robolectric tests that walk through the account flows on the real screens. From the Menu's
 * Settings tab, the toolbar's account entry either offers a log-in/sign-up choice (anonymous
 * session) or opens AccountActivity (email account). The tests sign up and sign back in, rename,
 * log out, and delete the account or change its password behind a re-authentication in
 * LoginActivity; another tries Google sign-in with no credential provider. Started activities are
 * taken from the shadows and built by hand, and their results are passed back with receiveResult.
 * The blocks given to AppTestSupport.await yield null until the awaited state holds, and their
 * value is used once it does.
 */
package com.lorvirex.earthquake

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.onboarding.OnboardActivity
import com.lorvirex.earthquake.usecases.user.ui.AccountActivity
import com.lorvirex.earthquake.usecases.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Runs before each test. The credential service is switched off so that Google sign-in has no
     * provider, which the last test relies on.
     */
    @Before
    fun reset() {
        AppTestSupport.reset()
        // The host has no credential provider: no Credential Manager service runs on it.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    /**
     * A getter, so every use reads FirebaseAuth.getInstance() again rather than keeping a
     * reference.
     */
    private val auth get() = FirebaseAuth.getInstance()
    /**
     * Resolves a string resource from the test Application, so toast texts can be compared with
     * what the app shows.
     */
    private fun text(id: Int) = org.robolectric.RuntimeEnvironment.getApplication().getString(id)

    /** The next activity [from] started that is of [type]. */
    private fun started(from: Activity, type: Class<*>): Intent = AppTestSupport.await {
        // Each nextStartedActivity call removes one intent from the shadow's queue, and the
        // sequence ends at null. Intents of other types before the match are consumed and lost.
        // When nothing matches, the block yields null and await tries again.
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    }

    private fun startedForResult(from: Activity, type: Class<*>) = AppTestSupport.await {
        // Same draining for startActivityForResult. The result wraps the intent: tests build the
        // activity from .intent and later pass it to receiveResult.
        generateSequence { shadowOf(from).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == type.name }
    }

    /** The Menu's Settings tab, its toolbar's account entry: returns the menu. */
    private fun tapAccountEntry(): MenuActivity {
        // setup takes the menu through create, start and resume, so its bottom navigation and
        // fragments are live.
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.settings
        // Lets the fragment transaction for the Settings tab run, so findFragmentByTag below can
        // find the fragment.
        ShadowLooper.idleMainLooper()
        val settings = menu.supportFragmentManager.findFragmentByTag("SettingsFragment")!!
        // Fires the account menu item as a tap would, through the Settings fragment's own toolbar.
        settings.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.accountMenuItem, 0)
        // Lets the posted dialog or activity start happen before the caller looks for it.
        ShadowLooper.idleMainLooper()
        return menu
    }

    /** The login choice the account entry shows to a user without an account: 0 log in, 1 sign up. */
    private fun chooseLogin(which: Int): LoginActivity {
        val menu = tapAccountEntry()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // The click carries which as both position and id, so 0 and 1 pick the list items in
        // order.
        choice.listView.performItemClick(choice.listView, which, which.toLong())
        // Builds LoginActivity from the intent the menu started, since Robolectric does not launch
        // it.
        return Robolectric.buildActivity(LoginActivity::class.java, started(menu, LoginActivity::class.java)).setup().get()
    }

    /**
     * Sets the EditText inside a TextInputLayout, which runs the screen's text watchers just as
     * typing would.
     */
    private fun Activity.type(id: Int, value: String) = findViewById<TextInputLayout>(id).editText!!.setText(value)

    @Test
    fun signUpThenSignInFromTheMenusAccountEntry() {
        // Without this session the account entry would not show the login choice.
        auth.signInAnonymously() // the session the app opens on start
        // nanoTime gives each run a new address, so the sign-up never collides with an account
        // made earlier.
        val email = "ana${System.nanoTime()}@example.com"
        val signUp = chooseLogin(1)
        // dismissButton is the view whose enabled state is checked and which is clicked to submit
        // the sign-up.
        val button = signUp.findViewById<android.view.View>(R.id.dismissButton)
        // An incomplete address shows an error and leaves the next field, first name, disabled:
        // the fields unlock one after another.
        signUp.type(R.id.emailLayout, "ana@")
        assertNotNull(signUp.findViewById<TextInputLayout>(R.id.emailLayout).error)
        assertFalse(signUp.findViewById<TextInputLayout>(R.id.firstNameLayout).isEnabled)
        signUp.type(R.id.emailLayout, email)
        // Any text fills the first name; the email is reused only to have some text.
        signUp.type(R.id.firstNameLayout, email)
        // A short password shows an error, leaves last name disabled and keeps the submit button
        // off.
        signUp.type(R.id.passwordLayout, "short")
        assertNotNull(signUp.findViewById<TextInputLayout>(R.id.passwordLayout).error)
        assertFalse(signUp.findViewById<TextInputLayout>(R.id.lastNameLayout).isEnabled)
        assertFalse(button.isEnabled)
        // A valid password unlocks last name; once that is filled the submit button turns on.
        signUp.type(R.id.passwordLayout, "Str0ng!pass")
        signUp.type(R.id.lastNameLayout, "Str0ng!pass")
        assertTrue(button.isEnabled)
        button.performClick()
        // takeIf turns false into null, so await keeps polling until the activity finishes.
        AppTestSupport.await { signUp.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).resultCode)
        assertEquals(email, auth.currentUser!!.email)

        // A later session without the account: the account entry offers the login choice again.
        auth.signOut()
        auth.signInAnonymously()
        // Index 0 of the choice opens the log-in form instead of sign-up.
        val logIn = chooseLogin(0)
        logIn.type(R.id.emailLayout, email)
        logIn.type(R.id.passwordLayout, "Wr0ng!pass")
        // On the log-in form, cancelButton is the view clicked to submit.
        logIn.findViewById<android.view.View>(R.id.cancelButton).performClick()
        // A wrong password ends in the authentication_failed toast, and the screen stays open for
        // another try.
        AppTestSupport.await { ShadowToast.getTextOfLatestToast().takeIf { it == text(R.string.authentication_failed) } }
        assertFalse(logIn.isFinishing)
        logIn.type(R.id.passwordLayout, "Str0ng!pass")
        logIn.findViewById<android.view.View>(R.id.cancelButton).performClick()
        // With the right password the screen finishes with RESULT_OK, and the signed-in user is
        // the account made above.
        AppTestSupport.await { logIn.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(logIn).resultCode)
        assertEquals(email, auth.currentUser!!.email)
    }

    @Test
    fun accountScreenRenamesAndLogsOutBackToOnboarding() {
        val email = "bea${System.nanoTime()}@example.com"
        // Creating the account also signs it in, so the account entry opens AccountActivity
        // instead of the login choice.
        auth.createUserWithEmailAndPassword(email, "Str0ng!pass")
        val menu = tapAccountEntry()
        // The menu starts AccountActivity for a result; the intent is kept to hand that result
        // back at the end.
        val toAccount = startedForResult(menu, AccountActivity::class.java)
        val account = Robolectric.buildActivity(AccountActivity::class.java, toAccount.intent).setup().get()
        // btn_subject_view shows the signed-in user's email.
        assertEquals(email, account.findViewById<android.widget.TextView>(R.id.btn_subject_view).text.toString())

        // btn_download opens the rename dialog.
        account.findViewById<android.view.View>(R.id.btn_download).performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        rename.findViewById<EditText>(R.id.editText)!!.setText("Bea")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // menu_action_view shows the new name once the profile update completes; the name is also
        // stored on the auth user.
        AppTestSupport.await { account.findViewById<android.widget.TextView>(R.id.menu_action_view).text.takeIf { it == "Bea" } }
        assertEquals("Bea", auth.currentUser!!.displayName)

        // btn_nav_button opens the log-out confirmation, and its positive button signs out and
        // finishes with RESULT_OK.
        account.findViewById<android.view.View>(R.id.btn_nav_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.await { account.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(account).resultCode)
        assertNull(auth.currentUser)

        // Passes the result back to the menu as the host would; the menu then starts
        // OnboardActivity and finishes.
        shadowOf(menu).receiveResult(toAccount.intent, Activity.RESULT_OK, null)
        assertEquals(OnboardActivity::class.java.name, started(menu, OnboardActivity::class.java).component!!.className)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun deletingTheAccountFirstConfirmsItsSignInThenRemovesIt() {
        val email = "cy${System.nanoTime()}@example.com"
        auth.createUserWithEmailAndPassword(email, "Str0ng!pass")
        val account = Robolectric.buildActivity(AccountActivity::class.java, started(tapAccountEntry(), AccountActivity::class.java)).setup().get()
        // btn_switch_mode opens the delete confirmation. Confirming starts LoginActivity for a
        // result to confirm the sign-in first.
        account.findViewById<android.view.View>(R.id.btn_switch_mode).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val toReauth = startedForResult(account, LoginActivity::class.java)
        val reauth = Robolectric.buildActivity(LoginActivity::class.java, toReauth.intent).setup().get()
        assertEquals(email, auth.currentUser!!.email) // re-authentication keeps the signed-in user
        reauth.type(R.id.emailLayout, email)
        reauth.type(R.id.passwordLayout, "Str0ng!pass")
        reauth.findViewById<android.view.View>(R.id.cancelButton).performClick()
        AppTestSupport.await { reauth.isFinishing.takeIf { it } }
        // LoginActivity's result code goes back to the account screen, which then shows a second
        // confirmation.
        shadowOf(account).receiveResult(toReauth.intent, shadowOf(reauth).resultCode, null)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.await { account.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(account).resultCode)
        assertNull(auth.currentUser)
        assertFalse(auth.signInWithEmailAndPassword(email, "Str0ng!pass").isSuccessful)
    }

    @Test
    fun renameAndNewPasswordDialogsTakeTextAndThePasswordIsHidden() {
        val email = "dee${System.nanoTime()}@example.com"
        auth.createUserWithEmailAndPassword(email, "Str0ng!pass")
        val account = Robolectric.buildActivity(AccountActivity::class.java, started(tapAccountEntry(), AccountActivity::class.java)).setup().get()
        account.findViewById<android.view.View>(R.id.btn_download).performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        // TYPE_MASK_CLASS (0x0f) keeps only the class bits. For example TYPE_CLASS_TEXT plus the
        // password variation is 0x81, and masking gives 0x01, TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT, rename.findViewById<EditText>(R.id.editText)!!.inputType and InputType.TYPE_MASK_CLASS)
        rename.dismiss()

        // btn_switch_portrait opens the password change, which first goes through the same
        // re-authentication as deletion.
        account.findViewById<android.view.View>(R.id.btn_switch_portrait).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val toReauth = startedForResult(account, LoginActivity::class.java)
        val reauth = Robolectric.buildActivity(LoginActivity::class.java, toReauth.intent).setup().get()
        reauth.type(R.id.emailLayout, email)
        reauth.type(R.id.passwordLayout, "Str0ng!pass")
        reauth.findViewById<android.view.View>(R.id.cancelButton).performClick()
        AppTestSupport.await { reauth.isFinishing.takeIf { it } }
        shadowOf(account).receiveResult(toReauth.intent, shadowOf(reauth).resultCode, null)

        // After re-authentication the new-password dialog appears; its firstEditText takes text
        // input and masks what is typed.
        val newPassword = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.firstEditText)!!
        assertEquals(InputType.TYPE_CLASS_TEXT, newPassword.inputType and InputType.TYPE_MASK_CLASS)
        assertTrue(newPassword.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun googleSignInWithNoProviderOnTheHostEndsInTheFailureMessage() {
        // LoginActivity is started on its own, with no intent extras, to reach the Google button
        // directly.
        val logIn = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val google = logIn.findViewById<android.view.View>(R.id.submitButton)
        // submitButton starts Google sign-in. With the credential service off, it ends in the
        // authentication_failed toast.
        google.performClick()
        AppTestSupport.await { ShadowToast.getTextOfLatestToast().takeIf { it == text(R.string.authentication_failed) } }
        // After the failure the button is enabled again and the screen stays open, so the user can
        // retry.
        assertTrue(google.isEnabled)
        assertFalse(logIn.isFinishing)
    }
}
