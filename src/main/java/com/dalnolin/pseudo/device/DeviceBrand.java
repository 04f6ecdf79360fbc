package com.dalnolin.pseudo.device;

import android.os.Build;

public final class DeviceBrand {
    public static boolean isOppoDevice() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
