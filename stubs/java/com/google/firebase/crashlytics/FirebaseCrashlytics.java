// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (not served by any registry here).
// It only logs each call under the tag "CrashlyticsStub" and reports nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.i("CrashlyticsStub", "setCustomKey " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        Log.i("CrashlyticsStub", "recordException", throwable);
    }
}
