/*
 * Sends prediction events to Firebase Analytics through the instance for the given context.
 */
package com.welmevel.sup.android;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SupAnalytics {

    private final FirebaseAnalytics firebaseAnalytics;

    public SupAnalytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logPredictionEvent(String event) {
        // The null bundle logs the event with no parameters; the tests see "logEvent: ev_a null".
        firebaseAnalytics.logEvent(event, null);
    }
}
