/*
 * Sets the accessibility content description and the tooltip text on a SupportMenuItem through the
 * platform MenuItem setters, returning the item for chaining.
 */
package com.dalnolin.pseudo.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemHelper {
    @NonNull
    public static MenuItem applyContentDescription(SupportMenuItem item, @Nullable CharSequence description) {
        return ((MenuItem) item).setContentDescription(description);
    }

    @NonNull
    public static MenuItem applyTooltipText(SupportMenuItem item, @Nullable CharSequence description) {
        // Null is passed through unchanged, as the @Nullable parameter permits.
        return ((MenuItem) item).setTooltipText(description);
    }
}
