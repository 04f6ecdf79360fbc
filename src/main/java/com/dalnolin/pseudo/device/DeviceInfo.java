package com.dalnolin.pseudo.device;

import android.content.Context;
import android.os.Build;

public final class DeviceInfo {
    /**
     * Model and Android release, e.g. "X1(13)".
     */
    public static String getLabel(Context context) {
        return Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
    }
}
