/*
 * Reads the current Firebase user for the account screens and makes nonces for Google sign-in.
 * Every query asks FirebaseAuth for the user at the moment of the call, so nothing is cached here.
 */
package login

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.lorvirex.earthquake.R
import java.security.SecureRandom
import java.util.Base64

/** The signed-in account as the menu, the login and the account screens see it. */
object LoginState {
    /**
     * One SecureRandom is shared by all nonce calls.
     */
    private val random = SecureRandom()

    /**
     * As the menu reads it: true while the session still needs a log-in (none, or the anonymous one
     * the app opens on start), so the account entry offers the login choice; false once an account
     * is signed in, which opens the account screen.
     */
    fun isLoggedIn(): Boolean = FirebaseAuth.getInstance().currentUser?.isAnonymous != false

    /** True when the account can sign in with e-mail and password, so both can be changed. */
    fun hasPasswordProvider(): Boolean =
        FirebaseAuth.getInstance().currentUser?.providerData?.any { it.providerId == "password" } == true

    /** The account's display name, or a plain word when it has none. */
    fun userName(context: Context): String =
        FirebaseAuth.getInstance().currentUser?.displayName?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.no_name)

    /** The account's e-mail address, null when it has none. */
    fun userEmail(): String? = FirebaseAuth.getInstance().currentUser?.email?.takeIf { it.isNotEmpty() }

    /** A fresh random value for one Google sign-in request. */
    fun nonce(): String {
        // 24 bytes are 192 bits, which encode to exactly 32 URL-safe Base64 characters with no
        // padding needed.
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
