// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): what a provider says
// about an account, handed to FirebaseAuth or FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;

public class AuthCredential {

    final String provider;
    /** The account id within the provider, or null when the provider's token could not be read. */
    final String id;
    final String password;
    final String email;
    final String displayName;
    final Uri photoUrl;

    AuthCredential(String provider, String id, String password, String email, String displayName, Uri photoUrl) {
        this.provider = provider;
        this.id = id;
        this.password = password;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }
}
