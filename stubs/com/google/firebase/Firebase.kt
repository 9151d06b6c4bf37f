// Stand-in for the Firebase Kotlin entry point of com.google.firebase:firebase-common (20.4 and
// later; the served 20.0.0 lacks it): the object that the Kotlin extensions hang on.
package com.google.firebase

object Firebase
