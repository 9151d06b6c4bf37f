// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): an account kept in
// memory by FirebaseAuth, with the providers linked to it.
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser implements UserInfo {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseAuth auth;
    private final String uid;
    final boolean anonymous;
    /** Provider id to the account id within that provider (the address for "password"). */
    final Map<String, String> providers = new LinkedHashMap<>();
    String email;
    String password;
    String displayName;
    Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, boolean anonymous) {
        this.auth = auth;
        this.anonymous = anonymous;
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            id.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        this.uid = id.toString();
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    /** The "firebase" entry of the account itself, then one entry per linked provider. */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        for (String provider : providers.keySet()) {
            data.add(() -> provider);
        }
        return data;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayNameSet) {
            displayName = request.displayName;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        // Neither this nor updatePassword or delete ever asks for a recent sign-in, and no address
        // format is checked; the real calls can fail with FirebaseAuthRecentLoginRequiredException
        // when the last sign-in is too old.
        synchronized (auth) {
            FirebaseUser owner = auth.findUser(EmailAuthProvider.PROVIDER_ID, newEmail);
            if (owner != null && owner != this) {
                return FirebaseAuth.fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
            }
            email = newEmail;
            if (providers.containsKey(EmailAuthProvider.PROVIDER_ID)) {
                providers.put(EmailAuthProvider.PROVIDER_ID, newEmail);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword.length() < 6) {
            return FirebaseAuth.fail("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.");
        }
        password = newPassword;
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        auth.removeUser(this);
        return Tasks.forResult(null);
    }

    /** The credential must name this account, and for "password" carry its password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        String id = providers.get(credential.provider);
        if (id == null || !id.equals(credential.id)) {
            return FirebaseAuth.fail("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user.");
        }
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider) && !password.equals(credential.password)) {
            return FirebaseAuth.fail("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return Tasks.forResult(null);
    }

    public Task<AuthResult> unlink(String provider) {
        if (providers.remove(provider) == null) {
            return FirebaseAuth.fail("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
        }
        return Tasks.forResult(new AuthResult(null));
    }

    /** Linking through the provider's web page needs its server, which no run here reaches. */
    public Task<AuthResult> startActivityForLinkWithProvider(Activity activity, OAuthProvider provider) {
        return FirebaseAuth.fail("ERROR_WEB_INTERNAL_ERROR", "The web sign-in for " + provider.providerId + " cannot reach its server.");
    }
}
