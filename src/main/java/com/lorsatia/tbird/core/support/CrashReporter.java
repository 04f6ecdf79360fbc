/*
 * Forwards a caught throwable to Firebase Crashlytics, first attaching an optional context string
 * as a custom key. Any failure inside reporting is swallowed, so callers never see it.
 */
package com.lorsatia.tbird.core.support;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashReporter {
    public static void recordException(Throwable t, String context) {
        t.getMessage();
        try {
            if (context != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("CustomParam", context);
            }
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (Error e) {
        } catch (Exception e2) {
        }
    }
}
