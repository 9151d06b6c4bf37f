/*
 * Resets the process-wide objects of the app before each Robolectric test and polls the main
 * looper for results that arrive later. reset is meant to run first, from each test class's
 * @Before. It points ApplicationCore at the new Application, reopens preferences, signs out of
 * Firebase Auth, clears Firestore persistence and marks the active network as having internet.
 * await is then used after an action whose effect is posted back to the main looper: it keeps
 * draining the looper until the lambda returns non-null.
 */
package com.lorvirex.earthquake

import app.preferences.PreferenceStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorvirex.earthquake.core.ApplicationCore
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowLooper

/**
 * Robolectric builds a new Application for each test while the app's process-wide objects live on:
 * point them at this test's application and empty the in-memory stand-ins.
 */
object AppTestSupport {
    fun reset() {
        ApplicationCore.mainApplicationContext = RuntimeEnvironment.getApplication()
        // A device's package manager names the app's process after its package; Robolectric leaves the name unset in the
        // app's own ApplicationInfo when the manifest's application holds meta-data, and WorkManager then runs no work here.
        RuntimeEnvironment.getApplication().applicationInfo.apply { processName = processName ?: packageName }
        // Preferences are reopened on every test, after the context above has been replaced.
        PreferenceStore.openPreferences()
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore.getInstance().clearPersistence()
        // The host is online: its active network reaches the internet.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are attached to whichever network is active, so code that asks for the
        // active network's capabilities sees internet access.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Runs the main looper until [value] gives something: work started on background threads posts back to it. */
    fun <T> await(value: () -> T?): T {
        // There are 100 rounds of idle, check and a 50 ms sleep, so the wait is bounded at roughly
        // the 5 s the failure message states. A lambda built with takeIf returns null until its
        // condition holds, so it keeps the loop going.
        repeat(100) {
            ShadowLooper.idleMainLooper()
            // The first non-null value returns at once from await, without waiting out the
            // remaining rounds.
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing came within 5 s")
    }
}
