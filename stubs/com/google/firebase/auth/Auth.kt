// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): the Kotlin extension
// Firebase.auth on com.google.firebase.Firebase.
package com.google.firebase.auth

import com.google.firebase.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
