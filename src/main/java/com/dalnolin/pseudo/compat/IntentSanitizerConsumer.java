package com.dalnolin.pseudo.compat;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Consumer;

// type selects which IntentSanitizer callback receives the value
public final class IntentSanitizerConsumer implements Consumer {
    public final int type;

    public IntentSanitizerConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object t) {
        // Only type 0 goes to b; every other value, negatives included, goes to a. A non-String
        // argument throws ClassCastException.
        switch (this.type) {
            case 0:
                IntentSanitizer.b((String) t);
                break;
            default:
                IntentSanitizer.a((String) t);

        }
    }
}
