// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): the tokens an OAuth
// provider returns for a linked account.
package com.google.firebase.auth;

public class OAuthCredential extends AuthCredential {

    private final String accessToken;
    private final String secret;

    OAuthCredential(String provider, String id, String accessToken, String secret) {
        super(provider, id, null, null, null, null);
        this.accessToken = accessToken;
        this.secret = secret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSecret() {
        return secret;
    }
}
