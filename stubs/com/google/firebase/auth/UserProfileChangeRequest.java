// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): the profile fields to
// change with FirebaseUser.updateProfile.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final boolean displayNameSet;
    final String displayName;

    private UserProfileChangeRequest(boolean displayNameSet, String displayName) {
        this.displayNameSet = displayNameSet;
        this.displayName = displayName;
    }

    /**
     * Only setDisplayName exists here; the real builder also has setPhotoUri.
     */
    public static class Builder {

        private boolean displayNameSet;
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayNameSet = true;
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayNameSet, displayName);
        }
    }
}
