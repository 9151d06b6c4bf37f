// Stand-in for Cloud Firestore KTX (com.google.firebase:firebase-firestore-ktx): the Kotlin
// extension Firebase.firestore on com.google.firebase.ktx.Firebase.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
