package com.lorsatia.tbird.sdk.util;

import java.util.Locale;

public final class ConsentMccFormatter {
    // Three digits, e.g. 310 or 001; an unknown MCC (-1) gives "".
    public static String format(int mcc) {
        return mcc < 0 ? "" : String.format(Locale.US, "%03d", mcc);
    }
}
