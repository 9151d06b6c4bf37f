// Stand-in for Firebase KTX (com.google.firebase:firebase-common-ktx): the object that the
// Kotlin extensions of each Firebase library hang on (Firebase.auth, Firebase.firestore, ...).
package com.google.firebase.ktx

object Firebase
