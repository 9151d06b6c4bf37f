// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): credentials for
// address and password accounts.
package com.google.firebase.auth;

public class EmailAuthProvider {

    static final String PROVIDER_ID = "password";

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(PROVIDER_ID, email, password, email, null, null);
    }
}
