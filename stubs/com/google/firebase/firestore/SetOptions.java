// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): set() that merges into
// the existing document instead of replacing it.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
