/*
 * Static one-line wrappers that read an Icon's type, resource, URI and package, and a shortcut's
 * disabled reason.
 */
package com.dalnolin.pseudo.compat;

import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;

public final class IconHelper {
    public static int iconType(Icon icon) {
        return icon.getType();
    }

    public static int disabledReason(ShortcutInfo inf) {
        return inf.getDisabledReason();
    }

    /**
     * Valid only for resource icons; the platform getter throws IllegalStateException for other
     * types, so check iconType first.
     */
    public static int resourceId(Icon icon) {
        return icon.getResId();
    }

    public static Uri uri(Icon icon) {
        return icon.getUri();
    }

    public static String resPackage(Icon icon) {
        return icon.getResPackage();
    }
}
