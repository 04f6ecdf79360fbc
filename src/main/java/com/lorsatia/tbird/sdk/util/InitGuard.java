package com.lorsatia.tbird.sdk.util;

import android.content.Context;
import android.os.Build;

public final class InitGuard {
    // The SDK runs on JobScheduler, which needs API 21.
    public static boolean isAllowed(Context context) {
        return Build.VERSION.SDK_INT >= 21;
    }
}
