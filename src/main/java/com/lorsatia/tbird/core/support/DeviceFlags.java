package com.lorsatia.tbird.core.support;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

public final class DeviceFlags {
    /**
     * The MCC (first three digits of MCC+MNC) of the network operator, else of the SIM. Null when
     * neither is known.
     */
    @Nullable
    public static String getMcc(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String operator = telephonyManager.getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            operator = telephonyManager.getSimOperator();
        }
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
    }
}
