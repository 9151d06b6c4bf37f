// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): the outcome of a
// sign-in, link or unlink.
package com.google.firebase.auth;

public class AuthResult {

    private final AuthCredential credential;

    AuthResult(AuthCredential credential) {
        this.credential = credential;
    }

    public AuthCredential getCredential() {
        return credential;
    }

    /** The providers that run here report no extra profile data. */
    public AdditionalUserInfo getAdditionalUserInfo() {
        // Null even after a Google sign-in, where the real result carries this data.
        return null;
    }
}
