// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): the Kotlin extension
// Firebase.firestore on com.google.firebase.Firebase.
package com.google.firebase.firestore

import com.google.firebase.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
