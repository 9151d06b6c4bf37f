// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): one provider entry of
// an account.
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
