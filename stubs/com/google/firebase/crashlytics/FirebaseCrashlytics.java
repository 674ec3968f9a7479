// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which needs a
// Google project configuration: messages and exceptions go to the Android log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }
}
