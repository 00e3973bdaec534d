// Stand-in for Firebase Crashlytics: the real library sends reports only to Google's servers for a
// Firebase project, which can't be had here, so this logs each report instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recordException: " + throwable, throwable);
    }
}
