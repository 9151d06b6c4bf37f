// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): profile data that a
// provider reports at sign-in.
package com.google.firebase.auth;

public interface AdditionalUserInfo {

    String getUsername();
}
