// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): recorded
// exceptions are kept in memory and written to the log; no report leaves the machine.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final List<Throwable> recorded = new ArrayList<>();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        recorded.add(throwable);
        Log.w("FirebaseCrashlytics", "Recorded exception", throwable);
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        // The flag changes nothing here, since no report is sent whatever its value.
        collectionEnabled = enabled;
    }
}
