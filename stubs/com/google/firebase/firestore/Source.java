// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): where a read may answer
// from. The in-memory store is server and cache at once, so all of them read it.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
