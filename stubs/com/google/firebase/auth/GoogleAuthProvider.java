// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): a credential read
// from the claims of a Google ID token (the token is read, not checked with Google).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        try {
            // The access token is ignored, though the real provider also makes a credential from
            // an access token alone.
            byte[] payload = Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String picture = claims.optString("picture", null);
            return new AuthCredential("google.com", claims.optString("sub", null), null,
                    claims.optString("email", null), claims.optString("name", null),
                    picture == null ? null : Uri.parse(picture));
        } catch (Exception notAToken) {
            // A token that is not a readable JWT names no account: signing in with it fails.
            return new AuthCredential("google.com", null, null, null, null, null);
        }
    }
}
