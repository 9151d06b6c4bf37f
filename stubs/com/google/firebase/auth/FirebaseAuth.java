// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): the accounts live in
// memory for the life of the process, and every call answers at once through a completed Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** No sign-in flow runs outside the app here, so none is ever left pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /** Keeps a signed-in anonymous user, otherwise makes a new one. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.anonymous) {
            currentUser = addUser(true);
        }
        return Tasks.forResult(new AuthResult(null));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // No address format check runs here, while the real call fails with ERROR_INVALID_EMAIL
        // for a malformed address.
        if (findUser(EmailAuthProvider.PROVIDER_ID, email) != null) {
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return fail("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.");
        }
        FirebaseUser user = addUser(false);
        user.email = email;
        user.password = password;
        user.providers.put(EmailAuthProvider.PROVIDER_ID, email);
        currentUser = user;
        return Tasks.forResult(new AuthResult(EmailAuthProvider.getCredential(email, password)));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** A password credential must match a known account; any other provider makes its account on first use. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.id == null) {
            return fail("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.");
        }
        FirebaseUser user = findUser(credential.provider, credential.id);
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            if (user == null) {
                return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
            }
            if (!user.password.equals(credential.password)) {
                return fail("ERROR_WRONG_PASSWORD", "The password is invalid.");
            }
        } else if (user == null) {
            user = addUser(false);
            user.providers.put(credential.provider, credential.id);
            user.email = credential.email;
            user.displayName = credential.displayName;
            user.photoUrl = credential.photoUrl;
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(credential));
    }

    /** Succeeds for a known address; no mail leaves this machine. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (findUser(EmailAuthProvider.PROVIDER_ID, email) == null) {
            return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized FirebaseUser findUser(String provider, String id) {
        for (FirebaseUser user : users) {
            if (id != null && id.equals(user.providers.get(provider))) {
                return user;
            }
        }
        return null;
    }

    synchronized void removeUser(FirebaseUser user) {
        users.remove(user);
        if (currentUser == user) {
            currentUser = null;
        }
    }

    private FirebaseUser addUser(boolean anonymous) {
        FirebaseUser user = new FirebaseUser(this, anonymous);
        users.add(user);
        return user;
    }

    /**
     * Every failure here is a plain FirebaseAuthException, while the real library fails with its
     * subclasses, such as FirebaseAuthUserCollisionException for an address in use or
     * FirebaseAuthInvalidCredentialsException for a wrong password, so code that checks for a
     * subclass never matches here.
     */
    static <T> Task<T> fail(String errorCode, String message) {
        return Tasks.forException(new FirebaseAuthException(errorCode, message));
    }
}
