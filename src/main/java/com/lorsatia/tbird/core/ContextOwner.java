package com.lorsatia.tbird.core;

import android.content.Context;

/**
 * Gives access to a {@link Context} and lets the owner be enabled or disabled.
 */

public interface ContextOwner {
    Context getContext();

    void setEnabled(boolean isEnabled);
}
