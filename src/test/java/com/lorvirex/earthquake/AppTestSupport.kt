package com.lorvirex.earthquake

import app.preferences.PreferenceStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorvirex.earthquake.core.ApplicationCore
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric builds a new Application for each test while the app's process-wide objects live on:
 * point them at this test's application and empty the in-memory stand-ins.
 */
object AppTestSupport {
    fun reset() {
        ApplicationCore.mainApplicationContext = RuntimeEnvironment.getApplication()
        PreferenceStore.openPreferences()
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore.getInstance().clearPersistence()
    }
}
